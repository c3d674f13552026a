package com.lorlabex.privacy;

/**
 * Host callback for account deletion and restore; the argument is {"code":..,"msg":..}.
 */
public interface AccountCallback {
    /**
     * The result is a JSON string; read code and msg after parsing it.
     */
    void onResult(String result);
}

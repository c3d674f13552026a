package com.solrilor;

/**
 * Interface that is ued by RTMClient.
 */
public class UserInterface {
    /**
     * Callback interface. Returns void.
     */
    public interface IRTMEmptyCallback {
        /**
         * Success or failure callback.
         * @param answer: RTMAnswer {SUCCESS, FAIL}
         */
        void onResult(RTMStruct.RTMAnswer answer);
    }

    /**
     * Callback interface.
     *
     * @param <T>
     */
    public interface IRTMCallback<T> {
        /**
         * Success or failure callback.
         * @param result: callback parameter
         * @param answer: RTMAnswer {SUCCESS, FAIL}
         */
        void onResult(T result, RTMStruct.RTMAnswer answer);
    }

    /**
     * Callback interface.
     *
     * @param <T> callback result-T.
     * @param <V> callback result-V.
     */
    public interface IRTMDoubleValueCallback<T, V> {
        /**
         * Success or failure callback.
         * @param result: callback parameter
         * @param data: callback parameter
         * @param answer: RTMAnswer {SUCCESS, FAIL}
         */
        void onResult(T result, V data, RTMStruct.RTMAnswer answer);
    }
}

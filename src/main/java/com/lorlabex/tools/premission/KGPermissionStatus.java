/*
 * Integer status codes kept for each requested permission type.
 */
package com.lorlabex.tools.premission;

public @interface KGPermissionStatus {
    int GRANTED = 1;
    int DENIED = 2;
}

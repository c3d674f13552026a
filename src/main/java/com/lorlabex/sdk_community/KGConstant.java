/*
 * Holds the shared key name for the extend parameter.
 */
package com.lorlabex.sdk_community;

public class KGConstant {
    public static final String EXTEND            = "extend";
}

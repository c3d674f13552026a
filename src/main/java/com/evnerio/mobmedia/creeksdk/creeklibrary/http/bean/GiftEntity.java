/*
 * Declares an empty class with no fields, methods or annotations.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

public class GiftEntity {
}

/*
 * Generic click callback: the source, typed as T, plus untyped data.
 */
package com.obterex.sdk.role_management.interfaces;

/**
 * 点击回调, 带上发出点击的页面和附带的数据
 */
public interface FPClickListener<T> {
    void onClick(T view, Object data);
}

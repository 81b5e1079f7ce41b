/*
 * Offers a show(String) call whose body ignores the message.
 */
package com.brabevia.kmlib.kmcommon.common;

/**
 * 提示工具，当前不做任何显示
 */
public class KKToast {
    public static void show(String msg)
    {
    }
}

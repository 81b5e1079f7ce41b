/*
 * Receives one string from the image upload task: a response line, an exception message or
 * "cancelled".
 */
package com.brabevia.kmlib.kmcommon.net;

/**
 * 图片上传接口回调方法
 *
 */
public interface AsyncImageUploaderCallBack {
    void back(final String str);
}

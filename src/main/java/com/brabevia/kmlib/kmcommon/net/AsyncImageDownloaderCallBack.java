/*
 * Receives a downloaded Bitmap; AsyncImageDownloaderTask calls it only with a non-null image.
 */
package com.brabevia.kmlib.kmcommon.net;

import android.graphics.Bitmap;

public interface AsyncImageDownloaderCallBack {

	public void back(Bitmap bitmap);
}

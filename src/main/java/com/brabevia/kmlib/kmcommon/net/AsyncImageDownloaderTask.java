/*
 * Fetches one image by URL on an AsyncTask worker using AndroidHttpClient, buffers the whole body
 * in memory and decodes it to a Bitmap. A non-200 status or any exception is logged and yields
 * null, and the client is closed in every case. On the main thread the callback hears only about
 * success, so a failed download produces no call at all.
 */
package com.brabevia.kmlib.kmcommon.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;


import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

import app.imaging.Logger;

// Download an image from the network.
public class AsyncImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
    private final AsyncImageDownloaderCallBack m_callback;
    /**
     * Set from the first execute argument so that the catch blocks can log it.
     */
    private String url;
    private final static int IO_BUFFER_SIZE = 4 * 1024;

    public AsyncImageDownloaderTask(AsyncImageDownloaderCallBack callback) {
        m_callback = callback;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
        // execute must be given at least one URL, and only the first one is used.
        url = params[0];
        final HttpGet getRequest = new HttpGet(url);
        Bitmap bitmap = null;
        try {
            final HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            // Only 200 is accepted; for example 204 or 206 is logged and returns null.
            if (statusCode != HttpStatus.SC_OK) {
                Logger.logPlain("从" + url + "中下载文件出错!,应答码:" + statusCode);
                return null;
            }
            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    inputStream = entity.getContent();
                    final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                    outputStream = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
                    byte[] data = new byte[1024];
                    int i = 0;
                    while ((i = inputStream.read(data)) != -1) {
                        outputStream.write(data, 0, i);
                    }
                    outputStream.flush();
                    data = dataStream.toByteArray();
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    // Releases the entity's connection after the streams are closed.
                    entity.consumeContent();
                }
            }
            return bitmap;
        } catch (IOException e) {
            // Aborting releases the request's connection before the client is closed in finally.
            getRequest.abort();
            Logger.logPlain("I/O errorwhile retrieving bitmap from " + url + e.getMessage());
        } catch (IllegalStateException e) {
            getRequest.abort();
            Logger.logPlain("Incorrect URL:" + url);
        } catch (Exception e) {
            getRequest.abort();
            Logger.logPlain("Error whileretrieving bitmap from " + url + e.getMessage());
        } finally {
            if ((client != null)) {
                client.close();
            }
        }
        return bitmap;
    }

    /**
     * Passes the downloaded image to the callback
     */
    @Override
    protected void onPostExecute(Bitmap retBmp) {
        if (isCancelled()) {
            retBmp = null;
        }

        // A null result, from failure or from a decode that returns null, calls nothing.
        if (retBmp != null && m_callback != null) {
            m_callback.back(retBmp);
        }
    }
}

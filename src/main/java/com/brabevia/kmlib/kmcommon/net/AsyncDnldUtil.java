/*
 * Downloads over HTTP on OkHttp's background threads, either streaming a response body into a file
 * while reporting percentage progress, or buffering it in memory and decoding it into a Bitmap.
 * One lazily created instance holds a single OkHttpClient that both download methods share. Each
 * method returns as soon as the call is queued, and its listener methods then run on an OkHttp
 * callback thread, not the caller's thread.
 */
package com.brabevia.kmlib.kmcommon.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AsyncDnldUtil {
    private final OkHttpClient okHttpClient;
    /**
     * Used only as the size of the BufferedOutputStream in downloadBmp.
     */
    private final static int IO_BUFFER_SIZE = 4 * 1024;

    private static AsyncDnldUtil instance;

    /**
     * The first call creates the instance and later calls return the same one, so every download
     * goes through the same OkHttpClient.
     */
    public static AsyncDnldUtil get() {
        if (instance == null) {
            instance = new AsyncDnldUtil();
        }
        return instance;
    }

    private AsyncDnldUtil() {
        okHttpClient = new OkHttpClient();
    }

    /**
     * 异步下载文件
     *
     * @param url
     * @param destFileDir  本地文件存储的文件夹
     * @param destFileName 本地文件名称
     * @param listener     下载监听
     */
    public void downloadFile(final String url, final String destFileDir, final String destFileName, final OnDownloadListener listener) {
        final Request request = new Request.Builder().url(url).build();
        final Call call = okHttpClient.newCall(request);
        // enqueue returns at once; both callback methods below run later on an OkHttp worker
        // thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The listener is called here without a null check, so downloadFile needs a
                // non-null listener.
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                File dir = new File(destFileDir);
                // The result of mkdirs is ignored; if the directory still cannot be made, the
                // FileOutputStream below throws and the error reaches onDownloadFailed through the
                // catch.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, destFileName);
                try {
                    is = response.body().byteStream();
                    // A non-2xx status goes through the catch below, so the listener gets
                    // onDownloadFailed with text such as "Unexpected HTTP code 404" and no file is
                    // opened.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected HTTP code " + response.code());
                    }
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Float math keeps the ratio from truncating to 0: after 512000 of 1024000
                        // bytes, 512000 * 1.0f / 1024000 * 100 gives 50. This runs once per read
                        // chunk, so the same percentage can be reported several times.
                        int progress = (int) (sum * 1.0f / total * 100);
                        // 下载中
                        listener.onDownloading(progress);
                    }
                    fos.flush();
                    // 下载完成
                    listener.onDownloadSuccess(file);
                } catch (Exception e) {
                    // Catches exceptions thrown by the listener as well, so if onDownloading or
                    // onDownloadSuccess throws, onDownloadFailed is called afterwards.
                    listener.onDownloadFailed(e);
                } finally {
                    // Close errors are swallowed so that the listener, which has already been told
                    // the outcome, is not called a second time.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /**
     * 下载bitmap
     *
     * @param url
     */
    public void downloadBmp(final String url, final OnDownloadBmpListener listener) {
        // The listener may be null; in that case the bitmap or the error is dropped.
        final Request request = new Request.Builder().url(url).build();
        final Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onDownloadFailed(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream in = null;
                ByteArrayOutputStream dataStream = null;
                OutputStream out = null;
                // The HTTP status is not checked, so the body is read and decoded whatever the
                // response code.
                try {
                    in = response.body().byteStream();
                    response.body().contentLength();
                    dataStream = new ByteArrayOutputStream();
                    // The whole body is held in memory before decoding; the buffer only batches
                    // the 1 KB reads below.
                    out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
                    byte[] temp = new byte[1024];
                    int i = 0;
                    while ((i = in.read(temp)) != -1) {
                        out.write(temp, 0, i);
                    }
                    out.flush();
                    byte[] data = dataStream.toByteArray();
                    // decodeByteArray returns null for bytes it cannot decode, and that null is
                    // passed to onDownloadSuccess, not to onDownloadFailed.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (listener != null) {
                        listener.onDownloadSuccess(bitmap);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onDownloadFailed(e);
                    }
                } finally {
                    // Unlike downloadFile, close errors here are not caught and propagate out of
                    // onResponse.
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                }
            }
        });
    }

    /**
     * Gets onDownloading once per chunk read, then onDownloadSuccess or onDownloadFailed; if a
     * listener method throws, onDownloadFailed follows.
     */
    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess(File file);

        /**
         * @param progress 下载进度
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed(Exception e);
    }

    /**
     * onDownloadSuccess can receive a null Bitmap when the downloaded bytes cannot be decoded.
     */
    public interface OnDownloadBmpListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess(Bitmap bitmap);

        /**
         * 下载失败
         */
        void onDownloadFailed(Exception e);
    }
}

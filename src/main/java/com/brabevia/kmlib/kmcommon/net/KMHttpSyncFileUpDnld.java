/*
 * Synchronous file transfer helpers, run on the caller's thread. SyncDnldFile opens a URL
 * connection, truncates the target file and copies the response into it. It returns false on any
 * IOException and closes both streams in every case. SyncUpFile builds an OkHttp multipart POST
 * from the non-null string parameters plus one file part, then returns true. The two methods share
 * only the static download counter.
 */
package com.brabevia.kmlib.kmcommon.net;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * HTTP通信をコアユーティリティクラス,java.io.IO API と java.net を利用したもので、今、OkHttp統合のロジックに変化
 *
 */
public class KMHttpSyncFileUpDnld {
    private final static String TAG = "KMHttpSyncFileUpDnld";
    /**
     * Static and never reset, this counts bytes across every download in the process and on every
     * thread. The logged "all size" is that running total, not the size of one file.
     */
    private static int downloadLength = 0;

    /**
     * 同期ダウンロードファイル
     *
     * @param url:      ダウンロード元URL
     * @param saveFile: 保存ファイル
     * @return 成功時 true
     */
    public static boolean SyncDnldFile(URL url, File saveFile) {
        int ret_len = 0;
        BufferedInputStream bis = null;
        RandomAccessFile raf = null;
        boolean bRet = true;
        try {
            URLConnection urlConnection = url.openConnection();
            urlConnection.setAllowUserInteraction(true);
            byte[] temp = new byte[1024 * 4];
            // For HTTP URLs, getInputStream connects and throws IOException on error statuses, so
            // those end as a false result.
            bis = new BufferedInputStream(urlConnection.getInputStream());
            // Mode "rwd" writes content synchronously to the device on each write; the file is
            // truncated first, so no trailing bytes of an older, longer file remain.
            raf = new RandomAccessFile(saveFile, "rwd");
            raf.setLength(0);
            while ((ret_len = bis.read(temp)) != -1) {
                raf.write(temp, 0, ret_len);
                downloadLength += ret_len;
            }
            Log.d(TAG, "current thread task has finished,all size:" + downloadLength);
        } catch (IOException e) {
            // The target was already truncated and may hold part of the data, since writes are not
            // undone on failure.
            bRet = false;
            e.printStackTrace();
        } finally {
            // Both streams are closed whatever happened. Errors from close are only printed and do
            // not change the result.
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
            }
        }
        return bRet;
    }

    /**
     * クリエストされた上傳ファイル
     *
     * @param url
     * @param mapParams
     * @param file
     * @param fileName
     * @param errorMsg
     * @return
     */
    public static boolean SyncUpFile(URL url, Map<String, String> mapParams, File file, String fileName, String errorMsg) {
        OkHttpClient httpClient = new OkHttpClient();
        MultipartBody.Builder multiPartBuilder = new MultipartBody.Builder();
        // A null map is allowed. Null values are skipped, so their keys are not sent.
        if (mapParams != null) {
            Set<String> keys = mapParams.keySet();
            for (String key : keys) {
                String value = mapParams.get(key);
                if (value != null) {
                    multiPartBuilder.addFormDataPart(key, value);
                }
            }
        }

        // 上傳ファイルの設置
        multiPartBuilder.setType(MultipartBody.FORM);//.Builder类的方法，用来设置数据类型
        // The file part is always named "file" and typed application/octet-stream, whatever the
        // file contains, and it carries the caller's fileName.
        multiPartBuilder.addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("application/octet-stream"), file));

        // Request obj
        Request request = new Request.Builder().url(url).post(multiPartBuilder.build()).build();

        // Returns true for every input.
        return true;
    }


}

/*
 * Runs HTTP GET or POST requests and file downloads on a fresh worker thread, and reports success,
 * failure and progress to a RequestListener on the main thread. Each async call stores its
 * listener and a new main-looper Handler in instance fields. The worker posts messages that
 * handleAsyncMessage dispatches to onSuccess, onFailed or onProgress. sendGetRequest and
 * sendPostRequest turn any status other than 200 into a KMException carrying that code.
 * encodeParameters builds the form string, and readByteArray drains and closes the response
 * stream. Because the listener and handler are shared fields, a second call on the same instance
 * before the first finishes routes the first request's later messages to the second listener.
 */
package com.brabevia.kmlib.kmcommon.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;


import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import app.imaging.FileNames;
import app.imaging.Logger;
import app.imaging.Logger2;

/**
 * HTTPリクエストツール class
 *
 */
public class KMHttpAsyncUtil {
    public final static Logger2 Log = Logger2.get("KMHttpUtil");
    /*
     * Http Request メソッドGET
     */
    public final static String HTTPMETHOD_GET = "GET";
    /*
     * Http Request メソッドPOST
     */
    public final static String HTTPMETHOD_POST = "POST";
    /*
     * 接続のタイムアウト時間（ミリ秒）
     */
    public final static int CONNECT_TIMEOUT = 30 * 1000;

    /*
     * リクエスト成功
     */
    protected final static int WhatRequestSuccess = 1;
    /*
     * リクエスト失敗
     */
    protected final static int WhatRequestFailed = 2;
    /*
     * リクエスト進行
     */
    protected final static int WhatRequestProgress = 3;

    /**
     * リクエストのコンテキスト情報
     *
     */
    private static class RequestInfo {

        /**
         * コンテンツのデータ
         */
        public InputStream stream;
        /**
         * コンテンツの長さ
         */
        public int length;
    }

    /*
     * リクエストコールバック
     */
    private RequestListener m_listener;
    /**
     * This handler is recreated on every async call and bound to the main looper, so
     * handleAsyncMessage and every listener callback run on the UI thread.
     */
    private Handler m_handler;

    /**
     * メッセージを処理しましょう。リクエストスレッド->UIスレッドへ変換する
     *
     * @param msg:
     */
    protected void handleAsyncMessage(Message msg) {
        // Message layout for each code: success puts the text in obj. Failure puts the HTTP status
        // in arg1 (0 when the cause was an IOException) and the message in obj. Progress puts
        // bytes so far in arg1 and the content length in arg2, which is -1 when the server sent no
        // length.
        switch (msg.what) {
            case WhatRequestSuccess:
                onSuccess((String) msg.obj);
                break;
            case WhatRequestFailed:
                onFailed(msg.arg1, (String) msg.obj);
                break;
            case WhatRequestProgress:
                onProgress(msg.arg1, msg.arg2);
        }
    }


    /**
     * リクエスト成功
     *
     */
    protected void onSuccess(String result) {
        if (m_listener != null) m_listener.onSuccess(result);
    }

    /**
     * リクエスト失敗
     *
     */
    protected void onFailed(int error, String explain) {
        if (m_listener != null) m_listener.onFailed(error, explain);
    }

    /**
     * リクエスト進行
     *
     */
    protected void onProgress(long current, long total) {
        if (m_listener != null) m_listener.onProgress(current, total);
    }


    /**
     * 非同期HTTPリクエスト
     *
     */
    public void asyncRequest(final String url, RequestListener listener) {
        // GET without parameters, so the URL is sent unchanged.
        asyncRequest(url, HTTPMETHOD_GET, null, listener);
    }

    /**
     * 非同期HTTPリクエスト（params）
     *
     */
    public void asyncRequest(final String url, final String request, final Map<String, Object> params, RequestListener listener) {
        // Replaces the listener of any earlier request still running on this instance.
        m_listener = listener;

        // 非同期タスク
        m_handler = new Handler(Looper.getMainLooper()) {
            final public void handleMessage(Message msg) {
                handleAsyncMessage(msg);
            }
        };
        // リクエストスレッド
        new Thread() {
            final public void run() {
                RequestInfo info = null;
                // A method string other than GET or POST leaves info null, so no message is sent
                // and the listener is never called.
                try {
                    // リクエスト送信
                    if (request.equalsIgnoreCase(HTTPMETHOD_GET))
                        info = sendGetRequest(url, params);
                    else if (request.equalsIgnoreCase(HTTPMETHOD_POST))
                        info = sendPostRequest(url, params);
                    // レスポンス内容を読み込む
                    if (info != null) {
                        byte[] data = readByteArray(info.stream);
                        // readByteArray returns null for a null stream or a failed read; raising
                        // IOException here routes both cases to the failure message.
                        if (data == null)
                            throw new IOException("response read failed");
                        // Decoded with the platform default charset, not with any charset the
                        // response declares.
                        String response = new String(data);
                        m_handler.sendMessage(m_handler.obtainMessage(WhatRequestSuccess, response));
                    }
                } catch (KMException ex) {
                    Logger.logErrorDefault("KMHttpUtil.asyncRequest() failed for " + url + ":" + ex.getMessage());
                    // KMException keeps the HTTP status, so onFailed receives it as statusCode.
                    m_handler.sendMessage(m_handler.obtainMessage(WhatRequestFailed, ex.getErrorCode(), 0, ex.getMessage()));
                } catch (IOException ex) {
                    Logger.logErrorDefault("KMHttpUtil.asyncRequest() failed for " + url + ":" + ex.getMessage());
                    // obtainMessage(what, obj) leaves arg1 at 0, so onFailed receives statusCode 0
                    // for I/O failures.
                    m_handler.sendMessage(m_handler.obtainMessage(WhatRequestFailed, ex.getMessage()));
                }
            }
        }.start();

    }

    // 非同期ファイルダウンロード
    public void asyncDownload(final String url, final String fdir, final String fname, RequestListener listener) {
        m_listener = listener;
        m_handler = new Handler(Looper.getMainLooper()) {
            final public void handleMessage(Message msg) {
                handleAsyncMessage(msg);
            }
        };
        new Thread() {
            final public void run() {
                try {
                    // The download is a plain GET with no parameters, and a non-200 status ends in
                    // the KMException branch.
                    RequestInfo info = sendGetRequest(url, null);
                    InputStream is = info.stream;
                    // The directory is created first so the file can be opened. FileOutputStream
                    // without append truncates any existing file of that name.
                    FileNames.createDir(fdir);
                    FileOutputStream output = new FileOutputStream(fdir + '/' + fname);
                    byte[] buffer = new byte[4096];
                    int count, total = 0;
                    while ((count = is.read(buffer)) != -1) {
                        total += count;
                        output.write(buffer, 0, count);
                        // One progress message is posted per read. If every read fills the
                        // 4096-byte buffer, a 10000-byte body reports 4096, 8192 and then 10000,
                        // each out of 10000.
                        m_handler.sendMessage(m_handler.obtainMessage(WhatRequestProgress, total, info.length, ""));
                    }
                    is.close();
                    output.flush();
                    output.close();
                    // The success text is a fixed prefix followed by the total byte count.
                    String response = "下载成功" + total;
                    m_handler.sendMessage(m_handler.obtainMessage(WhatRequestSuccess, response));
                } catch (KMException ex) {
                    Log.info("KMHttpUtil.asyncRequest() failed for " + ex.getMessage());
                    ex.printStackTrace();
                    m_handler.sendMessage(m_handler.obtainMessage(WhatRequestFailed, ex.getErrorCode(), 0, ex.getMessage()));
                } catch (IOException ex) {
                    Log.error("KMHttpUtil.asyncRequest() failed for " + ex.getMessage());
                    ex.printStackTrace();
                    m_handler.sendMessage(m_handler.obtainMessage(WhatRequestFailed, ex.getMessage()));
                }
            }
        }.start();
    }


    /**
     * HTTP GETリクエストを送信して
     *
     */
    public RequestInfo sendGetRequest(String url, Map<String, Object> params) throws KMException, IOException {
        // 加工URL
        String query = encodeParameters(params);
        if (!TextUtils.isEmpty(query))
            url += (url.contains("?")) ? "&" + query : "?" + query;
        Logger.logPlain("REQUEST:" + url);
        // リクエスト送信
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setRequestMethod(HTTPMETHOD_GET);
        // getResponseCode sends the request. Any status other than exactly 200, including other
        // 2xx codes, becomes a KMException with that code.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new KMException(conn.getResponseMessage(), conn.getResponseCode());
        // レスポンスの内容を作ります。
        RequestInfo response = new RequestInfo();
        // getContentLength gives -1 when the length is unknown. The stream is not closed here: the
        // caller owns it and must close it.
        response.length = conn.getContentLength();
        response.stream = conn.getInputStream();
        return response;
    }

    /**
     * HTTP POSTリクエストを送信して。
     *
     */
    public RequestInfo sendPostRequest(String url, Map<String, Object> params) throws KMException, IOException {

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setRequestMethod(HTTPMETHOD_POST);
        conn.setDoOutput(true);
        // リクエストパラメータを送信
        byte[] bs = encodeParameters(params).getBytes();
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("Content-Length", String.valueOf(bs.length));
        // The body is written before getResponseCode, which sends the request and waits for the
        // status.
        conn.getOutputStream().write(bs);
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new KMException(conn.getResponseMessage(), conn.getResponseCode());
        // レスポンスの内容を作ります。
        RequestInfo response = new RequestInfo();
        response.length = conn.getContentLength();
        response.stream = conn.getInputStream();
        return response;
    }

    /**
     * HTTP GETリクエストやHTTP POSTリクエストで通過するパラメータを「key1=value1&key2=value2」の形式に変更します。
     *
     * @param params:
     */
    public String encodeParameters(Map<String, Object> params) throws UnsupportedEncodingException {
        // A null or empty map gives "", which sendGetRequest treats as no query.
        if (params == null || params.size() <= 0) return "";
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            // Entries with null values are skipped entirely, key included.
            if (entry.getValue() == null) continue;
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            sb.append("=");
            // URLEncoder uses form encoding, so {a="x y", b=null, c=1} becomes "a=x+y&c=1", with
            // pairs in the map's iteration order.
            sb.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
            sb.append("&");
        }
        // Drops the trailing "&". If every value was null, the builder is empty and "" is
        // returned.
        if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * InputStreamからbyte[]を読み込む
     *
     */
    public byte[] readByteArray(InputStream is) {
        // A null stream gives null, as does a failed read after the catch below.
        if (is == null) return null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        try {
            while ((count = is.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            // The stream is closed on success and on failure, so callers must not reuse it.
            is.close();
            byte[] data = output.toByteArray();
            output.close();
            return data;
        } catch (IOException e) {
            Log.error("KMHttpUtil.readByteArray() failed for " + e.getMessage());
            e.printStackTrace();
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    /**
     * InputStreamから文字列を読み込む
     *
     */
    public String readString(InputStream is) {
        // Maps both a null stream and a read failure to "", so this result cannot tell an empty
        // body from an error.
        byte[] data = readByteArray(is);
        return (data == null) ? "" : new String(data);
    }

    /**
     * 非同期HTTPリクエスト コールバック。リクエストに応答して成功または失敗した後メインスレッドで実行されました。
     */
    public interface RequestListener {

        /**
         * リクエスト成功
         *
         * @param content リクエコンテンツ
         */
        void onSuccess(String content);

        /**
         * リクエスト失敗
         *
         * @param statusCode ステータス
         * @param explain    説明
         */
        void onFailed(int statusCode, String explain);

        /**
         * リクエストの詳細。進捗情報
         *
         * @param cur   進行ているバイト数
         * @param total 全部バイト数
         */
        void onProgress(long cur, long total);
    }
}

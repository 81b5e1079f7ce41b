/*
 * Sends POST requests and returns the response text as a string. Form requests go through Apache
 * HttpClient, and raw XML bodies go through URLConnection. Each doRequest call first runs
 * initParams to build a new client with HTTP and HTTPS schemes, timeouts and cookies. It then
 * encodes the argument map as UTF-8 form fields and executes the request. A 200 response body is
 * returned directly, while any other status or an exception becomes a JSON string with "result"
 * and "reason". Cookies from a successful response stay in a field and are handed to the next
 * client, so one instance keeps its session across calls.
 */
package com.brabevia.kmlib.kmcommon.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.brabevia.kmlib.KMLibConfig;
import com.brabevia.kmlib.kmcommon.common.Ctm;
import com.brabevia.kmlib.kmcommon.common.KMString;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

import app.imaging.Logger;

public class KMHttpSyncUtil {
    /**
     * Only doRequest assigns this, so initParams and getApplicationName depend on doRequest having
     * set it first.
     */
    private Context m_ctx;
    private DefaultHttpClient m_httpClient;
    private InputStreamReader m_inputStreamReader;
    // 用于会话保持
    private CookieStore m_cookieStore;

    public KMHttpSyncUtil() {

    }

    /**
     * On status 200 the decoded body is returned as is. A 404 yields {"result":"404","reason":""}.
     * Any thrown exception, including a failed client setup, yields result "1001" with the
     * exception message as reason.
     */
    public String doRequest(Context ctx, String url, KMHttpArgs mapArgs) {
        m_ctx = ctx;
        initParams();

        url = KMLibConfig.normalUrl(url);
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("channel", getApplicationName());

        String strRes;
        String strErr = "";
        try {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            // Each value is turned into text with toString. A null value throws here, and the
            // catch below turns that into a "1001" result.
            Iterator it = mapArgs.entrySet().iterator();

            String strKey = "";
            String strValue = "";
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                strKey = (String) pairs.getKey();
                strValue = pairs.getValue().toString();

                nvps.add(new BasicNameValuePair(strKey, strValue));
            }

            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            Logger.logPlain("R" + url + "：" + nvps);

            HttpResponse httpResponse = m_httpClient.execute(httpPost);
            int stateCode = httpResponse.getStatusLine().getStatusCode();
            String resp = "";
            if (stateCode == HttpStatus.SC_OK) {

                // The store is captured only after a 200, so cookies set by failed responses are
                // not carried into the next call's client.
                m_cookieStore = m_httpClient.getCookieStore();
                resp = getResponse(httpResponse.getEntity());
                // Draining the entity after reading lets the connection manager release or reuse
                // the connection.
                httpResponse.getEntity().consumeContent();
                return resp;
            }
            strRes = String.valueOf(stateCode);
            // On a non-200 status the whole connection manager is closed. That is harmless because
            // the next call builds a new client.
            m_httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            strErr = e.getMessage();
            strRes = "1001";
            // Aborting releases the connection held by the failed request before the error JSON is
            // built.
            httpPost.abort();
        }

        // Errors from put are swallowed, so the method still returns a string, possibly missing
        // fields.
        JSONObject json_Result = new JSONObject();

        try {

            json_Result.put("result", strRes);
            json_Result.put("reason", strErr);

        } catch (Exception e) {
        }

        return json_Result.toString();

    }

    /**
     * Rebuilds m_httpClient on every call. Failures are only logged, leaving whatever client the
     * field already held.
     */
    private void initParams() {

        String strErr = "";
        try {

            // Loading with a null stream creates an empty store that satisfies the parent
            // factory's constructor. TLS sockets actually come from the inner SSLContext.
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            // 设置连接超时和 Socket 超时
            HttpConnectionParams.setConnectionTimeout(params, 5 * 1000);
            HttpConnectionParams.setSoTimeout(params, 60 * 1000);

            params.setParameter("connection", "keep-alive");
            params.setParameter("charset", "UTF-8");

            // Register standard protocols.
            SchemeRegistry schReg = new SchemeRegistry();
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schReg.register(new Scheme("https", sf, 443));

            // A thread-safe pool manager lets one client serve concurrent requests on both
            // registered schemes.
            ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
            m_httpClient = new DefaultHttpClient(conMgr, params);
            // Restoring the saved store carries session cookies from the last successful response
            // into this new client.
            if (m_cookieStore != null)
                m_httpClient.setCookieStore(m_cookieStore);


            Ctm.init(m_ctx);
            BasicClientCookie cookieTime = new BasicClientCookie("channel", "android");
            // This records the cookie being added, so a failure log shows what setup step had been
            // reached.
            strErr = "channel" + "-" + "android" + "\r\n";
            m_httpClient.getCookieStore().addCookie(cookieTime);


        } catch (Exception e) {
            Logger.logPlain(strErr + e.getMessage());
        }
    }

    /**
     * Returns the label of the package owning m_ctx. It is sent as the "channel" header value on
     * each doRequest.
     */
    public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = m_ctx.getApplicationContext().getPackageManager();

            applicationInfo = packageManager.getApplicationInfo(m_ctx.getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }

    protected String getResponse(HttpEntity entity) {
        String result = "";
        // The declared length sizes both the builder and the read buffer. For example, a 250-byte
        // body gives a 250-char buffer, and an unknown length (-1) falls back to 10000.
        int lenth = (int) entity.getContentLength();

        if (lenth < 0) {
            lenth = 10000;
        }

        final StringBuilder stringBuilder = new StringBuilder(lenth);
        try {
            m_inputStreamReader = new InputStreamReader(entity.getContent(), StandardCharsets.UTF_8);

            char[] buffer = new char[lenth];
            int count;
            // read returns -1 at end of stream, which ends the loop. Any exception is rethrown
            // unchecked, so no partial or error text is returned as the body.
            while ((count = m_inputStreamReader.read(buffer, 0, buffer.length)) > 0) {
                stringBuilder.append(buffer, 0, count);
            }
            result = stringBuilder.toString();
            // The joined text passes through KMString.decodeUnicode before being returned.
            result = KMString.decodeUnicode(result);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    /**
     * Writes xml as a UTF-8 request body and reads the reply. Each stage (open, write, read)
     * returns its own "prefix->message" string on failure instead of throwing.
     */
    public static String getSthByPostUrl(String postUrl,String xml){
        URL url = null;
        URLConnection con = null;
        BufferedReader buffer = null;
        String str = "";
        String errMsg = "";
        OutputStream out;
        try {
            url = new URL(postUrl);
            con = url.openConnection();
            con.setDoOutput(true);// URL链接可用于输入和/或输出
            out = con.getOutputStream();
            // This prefix marks whether the output stream came back null, for use in a write-stage
            // error.
            errMsg = out == null ? "null" : "";
        } catch (Exception e) {
            return str + "->" + e.getMessage();
        }
        try {
            OutputStreamWriter writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);

            writer.write(xml);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            return errMsg + "->" + e.getMessage();
        }
        try {
            // The reply is decoded with the platform default charset, unlike the UTF-8 request
            // body.
            buffer = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String tempStr;
            while ((tempStr = buffer.readLine()) != null) {
                // Lines are joined with no separator, so the returned text loses its line breaks.
                str += tempStr;
            }
            buffer.close();
            return str;
        } catch (Exception e) {
            errMsg = "错误:getInputStream";
            return errMsg + "->" + e.getMessage();
        }
    }
    void WriteCookie(HttpPost httpPost) {
    }
    // Creates sockets from a TLS context that uses the platform's default trust managers.
    public class SSLSocketFactoryEx extends SSLSocketFactory {

        /**
         * This initializer runs after the superclass constructor but before the constructor body,
         * so the context exists when init is called.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public SSLSocketFactoryEx(KeyStore truststore)
                throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // Null managers and random source make the context use the platform's default key
            // managers, trust managers and randomness.
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port,
                                   boolean autoClose) throws IOException {
            // Wraps an already-connected socket, such as a proxy tunnel, in TLS. The host name is
            // then checked and a mismatch throws.
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host,
                    port, autoClose);
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            // The returned socket is unconnected, and this path runs no host name check.
            return sslContext.getSocketFactory().createSocket();
        }
    }



}

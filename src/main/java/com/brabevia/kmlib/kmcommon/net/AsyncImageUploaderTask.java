/*
 * Uploads one local image file as a multipart/form-data POST on a background thread and hands a
 * single string to a callback on the UI thread. The constructor captures the five text values, the
 * file path and the callback, and it fixes the endpoint URL. doInBackground writes the text parts
 * and then the file bytes, and returns the first line of the response. onPostExecute, or
 * onCancelled if the task was cancelled, passes that string on. Failures are not thrown: the
 * exception message travels through the same callback as a server reply. Arguments given to
 * execute() are ignored.
 */
package com.brabevia.kmlib.kmcommon.net;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.imaging.KMApplication;
import app.imaging.Logger;

/**
 * 使用AsyncTask异步上传图片 传递相应的图片上传参数
 *
 */
public class AsyncImageUploaderTask extends AsyncTask<String, Void, String> {
    private final String picFile;
    private final String type;
    private final String id;
    private final String description;
    private final String fileName;
    private final String uuid;
    private final AsyncImageUploaderCallBack m_callback;
    private static final int IO_BUFFER_SIZE = 8 * 1024;
    private final String uploadUrl;

    public AsyncImageUploaderTask(final String picFile, final String type,
                                  final String id, final String description, final String fileName,
                                  final String uuid, final AsyncImageUploaderCallBack callback) {
        this.picFile = picFile;
        this.type = type;
        this.id = id;
        this.description = description;
        this.fileName = fileName;
        this.uuid = uuid;
        // The endpoint is resolved once, when the task is constructed, from the application's
        // network home plus the servlet path.
        this.uploadUrl = KMApplication.getInstance().getNetHome("/UploadServlet");
        m_callback = callback;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... params) {
        // Each part opens with "--" + BOUNDARY + CRLF, and the body ends with "--" + BOUNDARY +
        // "--" + CRLF. The boundary must not occur inside any field value or file bytes, or the
        // server would split the body at that point.
        final String BOUNDARY = "******"; // 分界线
        final String PREFIX = "--"; // 前缀
        final String MULTIPART_FORM_DATA = "multipart/form-data";
        final String END = "\r\n";
        InputStream is = null;
        DataOutputStream os = null;
        try {
            URL url = new URL(uploadUrl);
            HttpURLConnection conn = (HttpURLConnection) url
                    .openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA
                    + ";boundary=" + BOUNDARY);

            os = new DataOutputStream(conn.getOutputStream());

            // Every text part has the same shape: boundary line, Content-Disposition header, blank
            // line, value, CRLF. Fields t, i, d, b and u carry type, id, description, fileName and
            // uuid in that order.
            os.writeBytes(PREFIX + BOUNDARY + END);
            os.writeBytes("Content-Disposition: form-data; name=\"t\"" + END);
            os.writeBytes(END);
            // The values of these fields are written as UTF-8 bytes, so non-ASCII text is kept.
            os.write((type + END).getBytes(StandardCharsets.UTF_8));

            os.writeBytes(PREFIX + BOUNDARY + END);
            os
                    .writeBytes("Content-Disposition: form-data; name=\"i\"" + END);
            os.writeBytes(END);
            os.write((id + END).getBytes(StandardCharsets.UTF_8));

            os.writeBytes(PREFIX + BOUNDARY + END);
            os
                    .writeBytes("Content-Disposition: form-data; name=\"d\"" + END);
            os.writeBytes(END);
            os.write((description + END).getBytes(StandardCharsets.UTF_8));

            os.writeBytes(PREFIX + BOUNDARY + END);
            os
                    .writeBytes("Content-Disposition: form-data; name=\"b\"" + END);
            os.writeBytes(END);
            os.write((fileName + END).getBytes(StandardCharsets.UTF_8));

            os.writeBytes(PREFIX + BOUNDARY + END);
            os
                    .writeBytes("Content-Disposition: form-data; name=\"u\"" + END);
            os.writeBytes(END);
            os.write((uuid + END).getBytes(StandardCharsets.UTF_8));

            os.writeBytes(PREFIX + BOUNDARY + END);
            // DataOutputStream.writeBytes keeps only the low byte of each char, so this header is
            // encoded as UTF-8 instead, because it embeds fileName, which may be non-ASCII.
            os
                    .write(("Content-Disposition: form-data; name=\"file\"; filename=\""
                            + fileName + "\"" + END).getBytes(StandardCharsets.UTF_8));
            os.writeBytes(END);

            // The file is streamed in chunks of IO_BUFFER_SIZE (8 KB) straight into the request
            // body, so the whole image is never held in memory.
            FileInputStream fis = new FileInputStream(picFile);
            byte[] buffer = new byte[IO_BUFFER_SIZE];
            int count = 0;
            while ((count = fis.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }

            fis.close();
            // The CRLF ends the file part; the closing boundary with its trailing "--" tells the
            // server that no more parts follow.
            os.writeBytes(END);
            os.writeBytes(PREFIX + BOUNDARY + PREFIX + END);
            os.flush();

            is = conn.getInputStream();
            // Only the first line of the response body is read. readLine returns null when the
            // body is empty, so the callback can receive null.
            InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_8);
            BufferedReader br = new BufferedReader(isr);
            String line = br.readLine();
            os.close();
            is.close();
            return line;

        } catch (Exception e) {
            // Any exception, including the IOException that HttpURLConnection.getInputStream
            // raises for an error status, becomes its message as the result. That message may be
            // null.
            return e.getMessage();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // With no callback, a fixed success message is logged whatever the result was, and the
        // result itself is dropped.
        if (m_callback != null) {
            m_callback.back(result);
        } else {
            Logger.logPlain("上传成功");
        }
    }

    @Override
    protected void onCancelled() {
        // The framework calls onCancelled in place of onPostExecute after cancel(), so the
        // callback then receives the literal "cancelled".
        if (m_callback != null) {
            m_callback.back("cancelled");
        }
    }

}

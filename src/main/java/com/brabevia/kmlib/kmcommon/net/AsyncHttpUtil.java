/*
 * Sends form POSTs and multipart file uploads, each on a new Thread, after first checking
 * connectivity and broadcasting a no-network code when offline. Results go to an
 * AsyncHttpCallback. In the Handler variants they are packed instead into a Message whose what
 * field is an HttpResult ordinal and whose "res" string holds the body or the error text.
 * requestByPostCache looks up a response stored in KMini under a key derived from the URL and
 * arguments. MyRunnablePost writes the body and a timestamp under that key after the request.
 * Callbacks on the network path run on a worker or OkHttp thread.
 */
package com.brabevia.kmlib.kmcommon.net;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brabevia.kmlib.kmcommon.common.KMString;
import com.brabevia.kmlib.kmcommon.common.KMini;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.imaging.Logger;

@SuppressWarnings("unused")
public class AsyncHttpUtil {
	/**
	 * Receivers read the value from the "msg" extra, for example NoNet gives 1. A null context
	 * means nothing is sent.
	 */
	public static void sendBroadcastReceiverMessage(Context context, int value) {
		Intent intent = new Intent("com.brabevia.kmeditor.recvnetworkmsg");
		intent.putExtra("msg", value);
		if (context != null)
			context.sendBroadcast(intent);
	}
    // 通过post传输参数
	public static void requestByPostCache(final Context context, final String urlStr, final KMHttpArgs postParms, final AsyncHttpCallback callBack) {
		// postParms must be non-null here. Requests share a cache entry when the URL and the text
		// of postParms.toString() match, and the entry has two keys, one ending in _TIME and one
		// ending in _STR.
		String cacheKey = "CACHE" + KMString.stringToMD5(urlStr + postParms.toString());
		KMini ini = KMini.getInstance();
		String timeKey = cacheKey + "_TIME";
		String time = ini.getString(timeKey, "0");
		String cacheStr = cacheKey + "_STR";
		String cache = ini.getString(cacheStr, "");
		// A missing time key yields the string "0"; only a parsed time above zero counts as a hit.
		long cTime = KMString.parseStringToLong(time);
		// Any stored timestamp counts as a hit, and there is no expiry. On a hit callBack, if set,
		// runs on the caller's thread, not a worker.
		if (cTime > 0) {
			if (callBack != null) {
				callBack.onResponse(cache);
			}
		} else {
			// 判断网络
			if (!KMNetUtil.isNetAvailable(context)) {
				sendBroadcastReceiverMessage(context, HttpResult.NoNet.ordinal());
				if (callBack != null) {
					callBack.onFailure("无网络", HttpResult.NoNet);
				}
				return;
			}
			// Passing cacheKey makes run() store the body. A failed request stores nothing, so the
			// next call tries the network again.
			new Thread(new MyRunnablePost(urlStr, postParms, callBack, cacheKey)).start();
		}
	}

	// 通过post传输参数
	public static void requestByPost(final Context context, final String urlStr, final KMHttpArgs postParms, final AsyncHttpCallback callBack) {
		// 判断网络
		if (!KMNetUtil.isNetAvailable(context)) {
			sendBroadcastReceiverMessage(context, HttpResult.NoNet.ordinal());
			if (callBack != null) {
				callBack.onFailure("无网络", HttpResult.NoNet);
			}
			return;
		}
		// A null cache key means the response is not stored.
		new Thread(new MyRunnablePost(urlStr, postParms, callBack, null)).start();
	}

  // 通过post传输参数
	public static void requestByPost(final Context context, final String urlStr, final KMHttpArgs postParms, final Handler handler) {
		// 判断网络
		if (!KMNetUtil.isNetAvailable(context)) {
			// With no network the Handler gets no message at all; only the broadcast is sent.
			sendBroadcastReceiverMessage(context, HttpResult.NoNet.ordinal());
			return;
		}
		new Thread(new MyRunnablePost(urlStr, postParms, handler)).start();
	}

	// 通过post传输文件
	public static void requestByPostFile(final Context context, final String urlStr, final File file, final String filename,
			final Map<String, Object> postParms, final AsyncHttpCallback callBack) {
		// 判断网络
		if (!KMNetUtil.isNetAvailable(context)) {
			sendBroadcastReceiverMessage(context, HttpResult.NoNet.ordinal());
			if (callBack != null) {
				callBack.onFailure("无网络", HttpResult.NoNet);
			}
			return;
		}
		new Thread(new MyRunnablePostFile(urlStr, file, filename, postParms, callBack)).start();
	}

	/**
	 * Runs one form POST synchronously on its own thread. The Handler constructor wraps the
	 * Handler in an AsyncHttpCallback so that run() only ever deals with m_callBack.
	 */
	public static class MyRunnablePost implements Runnable {
		private final String m_Url;
		private final KMHttpArgs m_parms;
		private final AsyncHttpCallback m_callBack;
		private final String m_cache;
		private Handler m_handler;

		public MyRunnablePost(String url, KMHttpArgs parms, Handler handler) {
			m_Url = url;
			m_parms = parms;
			m_handler = handler;
			m_cache = null;
			// This adapter needs a non-null Handler. A success posts what = 0, the Success
			// ordinal, and a failure posts the retCode ordinal, for example 2 for Error, with
			// "res" holding the body or error text.
			m_callBack = new AsyncHttpCallback() {
				@Override
				public void onResponse(String responseStr) {
					try {
						Bundle bundle = new Bundle();
						bundle.putString("res", responseStr);
						Message msg = new Message();
						msg.setData(bundle);
						msg.what = HttpResult.Success.ordinal();
						m_handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String errStr, HttpResult retCode) {
					Bundle bundle = new Bundle();
					bundle.putString("res", errStr);
					Message msg = new Message();
					msg.setData(bundle);
					msg.what = retCode.ordinal();
					m_handler.sendMessage(msg);
				}
			};
		}

		public MyRunnablePost(String url, KMHttpArgs parms, AsyncHttpCallback callBack, String _cache) {
			m_Url = url;
			m_parms = parms;
			m_callBack = callBack;
			m_cache = _cache;
		}

		@Override
		public void run() {
			String log = "HTTP->" + m_Url;
			// 表单提交（模拟消息发送）
			FormBody.Builder formBuilder = new FormBody.Builder();

			if (m_parms != null) {
				log += ("->" + m_parms);
				// Entries with null values are left out of the form. Keys are cast to String, so
				// every key must be a String.
				for (Map.Entry<?, ?> e : m_parms.entrySet()) {
					Object o = e.getValue();
					if (o != null) {
						formBuilder.add((String) e.getKey(), o.toString());
					}
				}
			}
			Logger.logPlain(log);

			FormBody formBody = formBuilder.build();
			// 发送请求
			Request okRequest = new Request.Builder().url(m_Url).post(formBody).build();

			OkHttpClient okHttpClient = new OkHttpClient();
			Call call = okHttpClient.newCall(okRequest);

			try {
				// Blocks this worker thread. Any HTTP status counts as a response, so an error
				// page's body is cached and passed to onResponse.
				Response response = call.execute();
				ResponseBody body = response.body();
				String responseStr = body != null ? body.string() : "";
				// The cache is written before the callback runs, so the callback already sees the
				// updated entry.
				if (m_cache != null) {
					KMini ini = KMini.getInstance();
					ini.putStr(m_cache + "_TIME", KMString.getTimeStampStr());
					ini.putStr(m_cache + "_STR", responseStr);
					ini.commit();
				}
				Logger.logPlain("HTTP<-" + KMString.getShortStr(responseStr, 100));
				if (m_callBack != null) {
					m_callBack.onResponse(responseStr);
				}
			} catch (IOException e) {
				Logger.logPlain("HTTP<=" + e.getMessage());
				if (m_callBack != null) {
					m_callBack.onFailure(e.getMessage(), HttpResult.Error);
				}
			}
		}
	}

	/**
	 * Builds a multipart form with the parameters and one file part, then enqueues it, so run()
	 * returns before the upload ends and callbacks run on an OkHttp thread.
	 */
	static class MyRunnablePostFile implements Runnable {
		private final String m_Url;
		private final File m_file;
		private final Map<String, Object> m_map;
		private final AsyncHttpCallback m_callBack;
		private final String m_filename;
		private Handler m_handler;
		/**
		 * If m_callBack is null the body is never read. A failure while reading it reports the
		 * fixed text "ERROR" instead of the exception message.
		 */
		private final Callback myok3callback = new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				if (m_callBack != null) {
					m_callBack.onFailure(e.getMessage(), HttpResult.Error);
				}

			}

			@Override
			public void onResponse(Call call, Response response) {
				ResponseBody body = response.body();
				if (m_callBack != null) {
					try {
						String responseStr = body != null ? body.string() : "";
						m_callBack.onResponse(responseStr);
					} catch (IOException e) {
						m_callBack.onFailure("ERROR", HttpResult.Error);
					}
				}

			}
		};

		public MyRunnablePostFile(String url, File file, String filename, Map<String, Object> map, Handler handler) {
			m_map = map;
			m_Url = url;
			m_handler = handler;
			m_file = file;
			m_filename = filename;
			m_callBack = new AsyncHttpCallback() {
				@Override
				public void onResponse(String responseStr) {
					try {
						Bundle bundle = new Bundle();
						bundle.putString("res", responseStr);
						Message msg = new Message();
						msg.setData(bundle);
						msg.what = HttpResult.Success.ordinal();
						m_handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String errStr, HttpResult retCode) {
					Bundle bundle = new Bundle();
					bundle.putString("res", errStr);
					Message msg = new Message();
					msg.setData(bundle);
					msg.what = retCode.ordinal();
					m_handler.sendMessage(msg);
				}
			};
		}

		public MyRunnablePostFile(String url, File file, String filename, Map<String, Object> map, AsyncHttpCallback callBack) {
			m_map = map;
			m_callBack = callBack;
			m_Url = url;
			m_file = file;
			m_filename = filename;
		}

		@Override
		public void run() {
			String log = "HTTP->" + m_Url;
			Logger.logPlain(log);
			OkHttpClient client = new OkHttpClient();

			MultipartBody.Builder builder = new MultipartBody.Builder();

			if (m_map != null) {
				Set<String> set = m_map.keySet();
				for (String k : set) {
					Object o = m_map.get(k);
					// Null values are sent as empty strings here, whereas MyRunnablePost leaves
					// them out.
					if (o == null) {
						o = "";
					}
					builder.addFormDataPart(k, o.toString());
				}
			}
			RequestBody fileBody;
			builder.setType(MultipartBody.FORM);
			fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), m_file);
			// The file goes out as the "file" field with m_filename as its reported name, whatever
			// the file is called on disk.
			builder.addFormDataPart("file", m_filename, fileBody);

			RequestBody requestBody = builder.build();
			Request request = new Request.Builder().url(m_Url).post(requestBody).build();

			client.newCall(request).enqueue(myok3callback);
		}
	}

    /**
     * The ordinals 0, 1 and 2 serve as Message.what values and broadcast values, so reordering
     * these constants changes what receivers see.
     */
    public enum HttpResult {
		Success,
		NoNet,
		Error
	}
}

package com.telbelio.android.common.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.mask.MaskHelper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Asynchronous HTTP GET/POST. The body of each reply is delivered to the caller's Handler as
 * msg.getData().getString("response") with msg.what = the request's what; the request params go
 * along as JSON under "params". A failed request still delivers FAILED, a JSON reply with
 * success false and an empty msg.
 */
public class HttpUtils {

	public static String ENCODING = "UTF-8";

	/**
	 * Called before each request with (Integer method: 0 GET, 1 POST, HttpReq req).
	 */
	public static ICallback REQUEST_LISTENER;

	/**
	 * Called on the main thread with (org.json.JSONObject reply) for each reply that is a JSON object.
	 */
	public static ICallback RESPONSE_LISTENER;

	private static ICallback addParamsICallback;

	static final String FAILED = "{\"success\":false,\"msg\":\"\",\"result\":null,\"errorcode\":\"\"}";

	static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "http");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Called with (HttpReq req) before each request, after REQUEST_LISTENER.
	 */
	public static void setAddParamsICallback(ICallback callback) {
		addParamsICallback = callback;
	}

	public static void get(Context context, HttpReq req, Handler handler) {
		send(context, req, handler, 0);
	}

	public static void post(Context context, HttpReq req, Handler handler) {
		send(context, req, handler, 1);
	}

	private static void send(Context context, final HttpReq req, final Handler handler, final int method) {
		if (REQUEST_LISTENER != null) {
			REQUEST_LISTENER.onCallback(method, req);
		}
		if (addParamsICallback != null) {
			addParamsICallback.onCallback(req);
		}
		final Context maskContext = req.getMaskContext() != null ? req.getMaskContext() : context;
		if (req.isShowMask()) {
			MaskHelper.mask(maskContext, req.getMaskText());
		}
		POOL.execute(new Runnable() {
			public void run() {
				String body;
				try {
					String query = req.getParams() == null ? "" : encodeParameters(req.getParams(), ENCODING);
					String url = req.getUrl();
					if (method == 0 && query.length() > 0) {
						url += url.indexOf('?') == -1 ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&");
						url += query;
					}
					HttpURLConnection conn = open(url, req.getTimeout());
					conn.setUseCaches(req.isShouldCache());
					if (method != 0) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + ENCODING);
						OutputStream out = conn.getOutputStream();
						out.write(query.getBytes(ENCODING));
						out.close();
					}
					body = read(conn);
				} catch (Exception e) {
					e.printStackTrace();
					body = FAILED;
				}
				deliver(req.isShowMask() ? maskContext : null, handler, req.getWhat(), req.getParams(), body);
			}
		});
	}

	/**
	 * Synchronous GET.
	 *
	 * @return the reply body, or FAILED when the request fails
	 */
	public static String connect(String url, int timeout) {
		try {
			return read(open(url, timeout));
		} catch (Exception e) {
			e.printStackTrace();
			return FAILED;
		}
	}

	/**
	 * @return "k=v&k=v", names and values URL-encoded; entries with a null value are left out
	 */
	public static String encodeParameters(Map<String, String> params, String encoding) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), encoding)).append('=').append(URLEncoder.encode(e.getValue(), encoding));
			}
		} catch (IOException e) {
			throw new IllegalArgumentException(encoding, e);
		}
		return sb.toString();
	}

	static HttpURLConnection open(String url, int timeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		return conn;
	}

	static String read(HttpURLConnection conn) throws IOException {
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString(ENCODING);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * On the main thread: removes the mask (when maskContext is not null), hands a JSON object reply
	 * to RESPONSE_LISTENER, then sends the reply to the handler (when not null).
	 */
	static void deliver(final Context maskContext, final Handler handler, final int what,
			final Map<String, String> params, final String body) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (maskContext != null) {
					MaskHelper.unmask(maskContext);
				}
				if (RESPONSE_LISTENER != null) {
					JSONObject response = null;
					try {
						response = new JSONObject(body);
					} catch (Exception e) {
					}
					if (response != null) {
						RESPONSE_LISTENER.onCallback(response);
					}
				}
				if (handler != null) {
					Message msg = handler.obtainMessage(what);
					Bundle data = new Bundle();
					data.putString("response", body);
					data.putString("params", JSON.toJSONString(params));
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		});
	}
}

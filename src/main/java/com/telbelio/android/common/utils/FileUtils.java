/*
 * Runs transfers on HttpUtils' thread pool. download streams the url into savePath and posts
 * onStart, throttled onLoading, and then onSuccess or onFailure to a Handler. upload writes params
 * and files as multipart parts through writePart and readFile, reads the reply, and passes it to
 * HttpUtils.deliver, which unmasks and delivers it. Both call REQUEST_LISTENER first, on the
 * caller's thread.
 */
package com.telbelio.android.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.FileReq;
import com.telbelio.android.common.http.RequestCallBack;
import com.telbelio.android.common.mask.MaskHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * File downloads and multipart uploads.
 */
public class FileUtils {

	/**
	 * Called with (FileReq req) before each download or upload.
	 */
	public static ICallback REQUEST_LISTENER;

	private static final int TIMEOUT = 30000;

	private static FileUtils instance;

	public static synchronized FileUtils getInstance(Context context) {
		if (instance == null) {
			instance = new FileUtils();
		}
		return instance;
	}

	/**
	 * Saves the url to the request's savePath. Start, progress and result go to the request's
	 * RequestCallBack, on the thread of the handler (the main thread when it is null).
	 */
	public static void download(Context context, final FileReq req, Handler handler) {
		if (REQUEST_LISTENER != null) {
			REQUEST_LISTENER.onCallback(req);
		}
		// Falling back to the main looper means the callbacks always run on a looper thread.
		final Handler h = handler != null ? handler : new Handler(Looper.getMainLooper());
		// A no-op callback stands in for a missing one, so the later calls need no null checks.
		final RequestCallBack<File> cb = req.getRequestCallBack() != null ? req.getRequestCallBack() : new RequestCallBack<File>();
		h.post(new Runnable() {
			public void run() {
				cb.onStart();
			}
		});
		HttpUtils.POOL.execute(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = HttpUtils.open(req.getUrl(), TIMEOUT);
					// This is -1 when the server sends no length; the current == total test then
					// never holds, and only the rate paces progress.
					final long total = conn.getContentLength();
					final File file = new File(req.getSavePath());
					// A bare file name has no parent, so mkdirs is skipped for it.
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					long current = 0, last = 0;
					try {
						for (int n; (n = in.read(buf)) != -1;) {
							// Checked after each read, so a cancel stops within one buffer and
							// ends in onFailure through the catch below.
							if (req.isCancelled()) {
								throw new IOException("cancelled");
							}
							out.write(buf, 0, n);
							current += n;
							long now = System.currentTimeMillis();
							// The first chunk always reports because last starts at 0. With rate
							// 1000 and chunks at T, T+400 and T+1100, reports go out at T and
							// T+1100, plus the final chunk when the length is known.
							if (now - last >= cb.getRate() || current == total) {
								last = now;
								// The running total is copied because the posted runnable needs
								// the value at this moment.
								final long done = current;
								h.post(new Runnable() {
									public void run() {
										cb.onLoading(total, done, false);
									}
								});
							}
						}
					} finally {
						// Runs on success, cancel or error, so the streams and the connection are
						// always released.
						out.close();
						in.close();
						conn.disconnect();
					}
					// Posted only after the streams close, so the file is complete when onSuccess
					// runs.
					h.post(new Runnable() {
						public void run() {
							cb.onSuccess(new ResponseInfo<File>(file));
						}
					});
				} catch (final Exception e) {
					h.post(new Runnable() {
						public void run() {
							cb.onFailure(new HttpException(e), e.getMessage());
						}
					});
				}
			}
		});
	}

	/**
	 * Posts the request's params and files as multipart/form-data. The reply reaches the handler
	 * as with HttpUtils: msg.what = the request's what, data "response" = the reply body.
	 */
	public void upload(final Context context, final FileReq req, final Handler handler) {
		if (REQUEST_LISTENER != null) {
			REQUEST_LISTENER.onCallback(req);
		}
		if (req.isShowMask()) {
			MaskHelper.mask(context);
		}
		HttpUtils.POOL.execute(new Runnable() {
			public void run() {
				String body;
				try {
					// The boundary comes from the clock, so each upload gets its own marker.
					String boundary = "----" + System.currentTimeMillis();
					HttpURLConnection conn = HttpUtils.open(req.getUrl(), TIMEOUT);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					OutputStream out = conn.getOutputStream();
					if (req.getParams() != null) {
						for (Map.Entry<String, String> e : req.getParams().entrySet()) {
							// Null values are skipped, as encodeParameters also does for requests.
							if (e.getValue() != null)
								writePart(out, boundary, e.getKey(), null, e.getValue().getBytes(HttpUtils.ENCODING));
						}
					}
					for (Map.Entry<String, List<File>> e : req.getFiles().entrySet()) {
						for (File file : e.getValue()) {
							writePart(out, boundary, e.getKey(), file.getName(), readFile(file));
						}
					}
					// The trailing "--" closes the multipart body.
					out.write(("--" + boundary + "--\r\n").getBytes(HttpUtils.ENCODING));
					out.close();
					body = HttpUtils.read(conn);
				} catch (Exception e) {
					e.printStackTrace();
					body = HttpUtils.FAILED;
				}
				// The context is passed only when a mask was shown, so deliver removes that mask.
				HttpUtils.deliver(req.isShowMask() ? context : null, handler, req.getWhat(), req.getParams(), body);
			}
		});
	}

	private static void writePart(OutputStream out, String boundary, String name, String fileName, byte[] data)
			throws IOException {
		// For a field "img" and a file "a.jpg", this writes the boundary, then Content-Disposition
		// with name and filename, then the octet-stream type and a blank line.
		String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
				+ (fileName == null ? "" : "; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream")
				+ "\r\n\r\n";
		out.write(head.getBytes(HttpUtils.ENCODING));
		out.write(data);
		out.write("\r\n".getBytes(HttpUtils.ENCODING));
	}

	private static byte[] readFile(File file) throws IOException {
		// Sized from the file length; the loop below fills it until it is full or the stream ends.
		byte[] data = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			for (int off = 0, n; off < data.length && (n = in.read(data, off, data.length - off)) != -1;) {
				off += n;
			}
		} finally {
			in.close();
		}
		return data;
	}
}

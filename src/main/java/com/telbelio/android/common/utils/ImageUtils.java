/*
 * Loads remote images into ImageViews and turns drawables into bitmaps. get tags the view with the
 * requested url and serves a cached bitmap at once when the request allows caching. Otherwise it
 * downloads and decodes the image on HttpUtils.POOL, then hands the result to the main thread.
 * There the result is cached and shown only if the view's tag still holds that url. All requests
 * share one static cache, sized by bitmap bytes.
 */
package com.telbelio.android.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.clw.android.common.R;
import com.telbelio.android.common.http.ImageReq;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class ImageUtils {

	/**
	 * The capacity is in bytes, because sizeOf counts each bitmap by getByteCount: 8 * 1024 * 1024
	 * = 8,388,608. A 500x500 ARGB_8888 bitmap costs 1,000,000 bytes, so about eight fit before the
	 * least recently used are evicted.
	 */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/**
	 * Loads the request's url into its ImageView in the background. When the view has been given
	 * another url in the meantime (a reused list row), the late image is dropped.
	 */
	public static void get(Context context, final ImageReq req) {
		final ImageView view = req.getImageView();
		final String url = req.getUrl();
		// The tag is set before the cache check, so a download already running for this view finds
		// a different tag and drops its image.
		view.setTag(R.id.lib_image_url, url);
		Bitmap cached = url == null ? null : CACHE.get(url);
		// A cached bitmap is used only when this request wants caching; otherwise the image is
		// fetched again.
		if (cached != null && req.isShouldCache()) {
			view.setImageBitmap(cached);
			return;
		}
		HttpUtils.POOL.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = HttpUtils.open(url, 15000);
					InputStream in = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
				} catch (Exception e) {
					// Any failure, whether connect, read or decode, leaves bitmap null and only
					// prints the trace.
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				// The cache write and the view update run on the main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (result != null && req.isShouldCache()) {
							CACHE.put(url, result);
						}
						// Compares the very String object stored as the tag. When a later get has
						// re-tagged the view, this image is only cached, not shown.
						if (url != view.getTag(R.id.lib_image_url)) {
							return;
						}
						if (result != null) {
							view.setImageBitmap(result);
						} else if (req.getFailedBitmap() != 0) {
							view.setImageResource(req.getFailedBitmap());
						}
					}
				});
			}
		});
	}

	/**
	 * A BitmapDrawable gives back its own bitmap. Any other drawable is drawn into a new ARGB_8888
	 * bitmap at its intrinsic size. An intrinsic size of -1 (no size) becomes 1 through Math.max,
	 * so such a drawable yields a 1x1 bitmap.
	 */
	public static Bitmap drawable2Bitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// This changes the drawable's own bounds as a side effect.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}

package com.telbelio.android.common.http;

import android.widget.ImageView;

/**
 * Loads the image at url into the view (ImageUtils.get). Loaded images are kept in memory unless
 * shouldCache is off.
 */
public class ImageReq {

	private final ImageView imageView;

	private final String url;

	private boolean shouldCache = true;

	private int failedBitmap;

	public ImageReq(ImageView imageView, String url) {
		this.imageView = imageView;
		this.url = url;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public String getUrl() {
		return url;
	}

	public boolean isShouldCache() {
		return shouldCache;
	}

	public void setShouldCache(boolean shouldCache) {
		this.shouldCache = shouldCache;
	}

	public int getFailedBitmap() {
		return failedBitmap;
	}

	/**
	 * @param failedBitmap drawable shown when loading fails (0: none)
	 */
	public void setFailedBitmap(int failedBitmap) {
		this.failedBitmap = failedBitmap;
	}
}

/*
 * Wraps a URL, title and description in a WeChat webpage message and sends it to a chat or the
 * timeline through one API object, made when first needed. The variants with an image URL first
 * download and shrink the picture on a worker thread, then send from the main thread. SMS sharing
 * opens the system composer with the text filled in.
 */
package com.telbelio.app.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.telbelio.android.common.manager.BaseMgr;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Shares a web page to a WeChat friend or the WeChat circle, or a text by SMS. WeChat's answer
 * reaches the callback set with MainApp.setShareCalback through the wxapi entry screen.
 */
public class ShareMgr extends BaseMgr {
	/**
	 * Thumbnail edge in pixels; every picture is squeezed into this square whatever its aspect
	 * ratio.
	 */
	private static final int THUMB_SIZE = 100;

	/**
	 * Made on the first send and reused for every later one.
	 */
	private IWXAPI api;

	public ShareMgr(Context context) {
		super(context);
	}

	public boolean sentWXFriend(Context context, String url, String title, String desc) {
		return send(context, url, title, desc, null, SendMessageToWX.Req.WXSceneSession);
	}

	public boolean sentWXFriend(Context context, String url, String title, String desc, String imgUrl) {
		return sendWithThumb(context, url, title, desc, imgUrl, SendMessageToWX.Req.WXSceneSession);
	}

	public boolean sendWXCircle(Context context, String url, String title, String desc) {
		return send(context, url, title, desc, null, SendMessageToWX.Req.WXSceneTimeline);
	}

	public boolean sendWXCircle(Context context, String url, String title, String desc, String imgUrl) {
		return sendWithThumb(context, url, title, desc, imgUrl, SendMessageToWX.Req.WXSceneTimeline);
	}

	public void shareSms(Context context, String content) {
		// smsto: with no number opens the composer with the recipient left empty, and sms_body
		// fills in the message text.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", content);
		// NEW_TASK lets a context that is not an Activity start the composer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private IWXAPI getApi(Context context) {
		if (api == null) {
			String appId = EnvMgr.getEnvProp("weixin.key", "");
			// The application context is kept, so the cached API does not hold on to the first
			// caller's screen; the app id is empty when weixin.key is unset.
			api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
			api.registerApp(appId);
		}
		return api;
	}

	private boolean send(Context context, String url, String title, String desc, byte[] thumb, int scene) {
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(page);
		msg.title = title;
		msg.description = desc;
		msg.thumbData = thumb;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds labels each request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene;
		return getApi(context).sendReq(req);
	}

	/**
	 * The picture is fetched off the main thread as the thumbnail, then the page is shared.
	 */
	private boolean sendWithThumb(final Context context, final String url, final String title, final String desc,
			final String imgUrl, final int scene) {
		new Thread(new Runnable() {
			public void run() {
				// The download runs here, off the main thread; a failed download gives null, and
				// the page is then sent without a thumbnail.
				final byte[] thumb = getThumb(imgUrl);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						send(context, url, title, desc, thumb, scene);
					}
				});
			}
		}).start();
		// Returns at once, before the picture is fetched; the result of the later send is not
		// passed back.
		return true;
	}

	private byte[] getThumb(String imgUrl) {
		try {
			InputStream in = new URL(imgUrl).openStream();
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// For example, a 400 by 300 picture becomes 100 by 100 here and is then stored as JPEG
			// at quality 80.
			Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true).compress(Bitmap.CompressFormat.JPEG, 80, out);
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure gives null: a bad URL, a network error, or an image that cannot be
			// decoded, which makes the scaling step throw.
			return null;
		}
	}
}

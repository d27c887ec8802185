/*
 * Static helpers for Android chores and checks: clipboard, saving a downloaded image to the
 * gallery, dialling, toasts, BigDecimal arithmetic on doubles, phone and ID number checks, and a
 * camera-or-gallery picker. The picker stores the camera's target in the static
 * imageUriFromCamera, so the code handling request 5001 must read it before another pick
 * overwrites it.
 */
package com.telbelio.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 系统工具：剪贴板、存图、打电话、提示、精确金额计算、手机号与身份证校验、拍照/相册选图。
 */
public class SystemUtils {

	/** 拍照时照片的保存位置 */
	public static Uri imageUriFromCamera;

	/**
	 * Digits kept after the point by divide, rounded half up.
	 */
	private static final int DIVIDE_SCALE = 10;
	/**
	 * Weight of each of the first 17 body digits in the check sum; the same index i selects both
	 * the digit and its weight.
	 */
	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String ID_CHECK_CODES = "10X98765432";
	/**
	 * Allowed two-digit prefixes, each wrapped in commas so that contains(",NN,") matches a whole
	 * entry and never a digit pair straddling two entries.
	 */
	private static final String ID_AREAS = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,50,51,52,53,54,61,62,63,64,65,71,81,82,91,";

	public static void copyToSystem(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/** 后台下载图片存入系统相册，完成后提示 */
	public static void saveImageToLocal(final Context context, final String imgUrl) {
		// Download and decode run on a new thread because network access throws on the main
		// thread; the toast is then posted back to the main looper, since a Toast needs a looper
		// thread.
		new Thread() {
			@Override
			public void run() {
				String msg;
				try {
					InputStream in = new URL(imgUrl).openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
							"img" + System.currentTimeMillis(), null);
					msg = "图片已保存到相册";
				} catch (Exception e) {
					e.printStackTrace();
					msg = "图片保存失败";
				}
				final String text = msg;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						showMsg(context, text);
					}
				});
			}
		}.start();
	}

	/** 打开拨号界面 */
	public static void callPhone(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		// Starting an activity from a non-Activity context such as the Application needs
		// FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void showMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 非负整数或小数 */
	public static boolean isNumber(String str) {
		// Digits with an optional fraction: "12" and "0.5" pass, while "-1", ".5" and "1." fail.
		return str != null && str.matches("\\d+(\\.\\d+)?");
	}

	/** v1 / v2，保留10位小数（四舍五入） */
	public static double divide(double v1, double v2) {
		// BigDecimal.valueOf goes through Double.toString, so 0.1 stays 0.1 instead of its binary
		// expansion; 1 / 3 gives 0.3333333333. A zero v2 makes BigDecimal throw
		// ArithmeticException.
		return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static double multiply(double v1, double v2) {
		// The exact product is formed before converting back: 0.1 * 3 gives 0.3, where plain
		// double math gives 0.30000000000000004.
		return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
	}

	public static double subtract(double v1, double v2) {
		return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
	}

	/** 11位手机号，13x-19x 号段 */
	public static boolean isMobileNO(String mobile) {
		// A 1, then a digit 3-9, then nine more digits: "13812345678" passes and "12812345678"
		// fails.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/**
	 * 身份证校验（15位或18位）：数字、地区码、出生日期与18位的校验码。
	 * 
	 * @return 有效返回 null，否则返回错误提示
	 */
	public static String IDCardValidate(String idCard) {
		String id = idCard == null ? "" : idCard.trim().toUpperCase();
		if (id.length() != 15 && id.length() != 18) {
			return "身份证号码长度应该为15位或18位";
		}
		// A 15-digit number is widened to a 17-digit body by inserting "19" after its six-digit
		// prefix, so both lengths share the checks below; for 18 digits the last character is kept
		// aside for the check code.
		String body = id.length() == 18 ? id.substring(0, 17) : id.substring(0, 6) + "19" + id.substring(6);
		if (!body.matches("\\d{17}")) {
			return "身份证15位号码都应为数字，18位号码除最后一位外都应为数字";
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient parsing rejects dates such as 19990230 instead of rolling them into March.
		df.setLenient(false);
		try {
			Date birth = df.parse(body.substring(6, 14));
			// Characters 6-13 of the body are yyyyMMdd; a year before 1900 or a date after now
			// fails. A plain string compare works because the year always has four digits.
			if (birth.after(new Date()) || body.substring(6, 10).compareTo("1900") < 0) {
				return "身份证生日不在有效范围";
			}
		} catch (ParseException e) {
			return "身份证生日无效";
		}
		if (!ID_AREAS.contains("," + body.substring(0, 2) + ",")) {
			return "身份证地区编码错误";
		}
		// Only 18-digit numbers carry a check code: the weighted digit sum mod 11 indexes
		// ID_CHECK_CODES, so a remainder of 2 requires a final 'X', and the toUpperCase above lets
		// 'x' pass too.
		if (id.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (body.charAt(i) - '0') * ID_WEIGHTS[i];
			}
			if (id.charAt(17) != ID_CHECK_CODES.charAt(sum % 11)) {
				return "身份证无效，不是合法的身份证号码";
			}
		}
		return null;
	}

	/**
	 * 选择拍照（请求码5001，照片存到 imageUriFromCamera）或相册（5002），结果回到 fragment。
	 */
	public static void showImagePickDialog(final Activity activity, final Fragment fragment) {
		new AlertDialog.Builder(activity).setItems(new String[] { "拍照", "从相册选择" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// An empty MediaStore row is created first to obtain a Uri for the
							// camera app to write into; deleteImageUri can remove such a row
							// later.
							imageUriFromCamera = activity.getContentResolver().insert(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromCamera);
							fragment.startActivityForResult(intent, 5001);
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							fragment.startActivityForResult(intent, 5002);
						}
					}
				}).show();
	}

	public static void deleteImageUri(Context context, Uri uri) {
		context.getContentResolver().delete(uri, null, null);
	}
}

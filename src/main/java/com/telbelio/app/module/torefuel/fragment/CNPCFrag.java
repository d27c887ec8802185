/*
 * Collects an applicant's name, phone number, ID number and photos of both sides of the ID card,
 * validates them, uploads each photo, and then hands all values to CNPCAct and switches it to page
 * 1. ivClick records which side is being set in currentIvType and opens the image pick dialog.
 * onActivityResult sends a camera or gallery result to the crop activity, which writes into the
 * shared imgUri, and the crop result is decoded into the view for that side. nextBtnClick scales,
 * saves and uploads each photo, and uploadHandler stores each returned URL and proceeds once both
 * sides are present.
 */
package com.telbelio.app.module.torefuel.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.FileReq;
import com.telbelio.android.common.utils.FileUtils;
import com.telbelio.android.common.utils.ImageUtils;
import com.telbelio.app.R;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.fragement.BaseFragment;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.torefuel.activity.CNPCAct;
import com.telbelio.app.util.SystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/*
 * 中石油加气应用
 */
@SuppressLint("HandlerLeak")
public class CNPCFrag extends BaseFragment implements ICallback {

	/**
	 * Filled by the generated ViewBinder in onCreateView and set back to null by
	 * ButterKnife.unbind in onDestroyView.
	 */
	@Bind(R.id.new_card_back_iv) ImageView back_iv;
	@Bind(R.id.new_card_front_iv) ImageView front_iv;
	@Bind(R.id.cnpc_apply_new_card_name_et) EditText nameEt;
	@Bind(R.id.cnpc_apply_new_card_telephone_et) EditText phoneEt;
	@Bind(R.id.cnpc_apply_new_card_userid_et) EditText userIdEt;
	/**
	 * Request code for the crop activity started by startPhotoZoom; onActivityResult reads the
	 * cropped image from imgUri when it sees this code.
	 */
	public static final int REQUEST_CODE_ZOOM = 0x21;
	private Uri imgUri = null;
	private int currentIvType = 0;  //0:身份证正面，1：身份证反面
	/**
	 * Becomes true only when the last crop for that side decoded to a non-null bitmap;
	 * nextBtnClick refuses to continue until both flags are true.
	 */
	private boolean isSetFrontIv = false;
	private boolean isSetBackIv = false;
	/**
	 * Null means the current front photo has not been uploaded yet; onActivityResult resets it
	 * whenever a new photo is set, so the new photo is uploaded again.
	 */
	private String frontPicPath;  //正面图片上传服务器成功后的url
	private String backPicPath = null;;  //背面
	/**
	 * These codes are passed to FileReq.setWhat and come back as msg.what in uploadHandler, which
	 * is how a response is matched to the front or the back photo.
	 */
	private static final int WHAT_FRONTPIC = 22;
	private static final int WHAT_BACKNAME = 0x0B;


	public static CNPCFrag newInstance(String type) {
		CNPCFrag f = new CNPCFrag();
		Bundle bdl = new Bundle();
		bdl.putString("type", type);
		f.setArguments(bdl);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cnpc_apply_new_card,
				container, false);
		ButterKnife.bind(this, view);
		// Creates the telbelio folder at the external storage root when it does not exist yet; the
		// result of mkdirs is not checked.
		File newFile = new File (Environment.getExternalStorageDirectory().getPath()+"/telbelio");
		if (!newFile.exists()) {
			newFile.mkdirs();
		}
		// One MediaStore entry is created per view creation and reused as the crop output for both
		// sides, so a second crop overwrites the first image at this URI. It is null if the insert
		// threw.
		imgUri = createImagePathUri();  //创建图片任务人路径
		//回显手机号码
		String telephone = MainApp.getUserMgr().getUserInfo().getTelephone();
		if (!(TextUtils.isEmpty(telephone))) {
			phoneEt.setText(telephone);
		}
		return getView(view);
	}

	@OnClick({R.id.new_card_front_iv, R.id.new_card_back_iv})
	void ivClick(View v) {
		// currentIvType must be set before the picker opens, because the crop result only says
		// that a crop finished, not which side it was for.
		switch (v.getId()) {
		case R.id.new_card_front_iv:
			//身份证正面
			currentIvType = 0;
			SystemUtils.showImagePickDialog(getActivity(),this);
			break;
		case R.id.new_card_back_iv:
			currentIvType =1;
			SystemUtils.showImagePickDialog(getActivity(),this);
			break;
		}
	}

	/**
	 * Casts the host activity to CNPCAct, so this fragment must be hosted there. Both picture
	 * paths are the server URLs stored by uploadHandler.
	 */
	private void goNext() {
		//页面间传递参数
		CNPCAct cnpcAct = (CNPCAct) getActivity();
		cnpcAct.putParam("username", nameEt.getText().toString());
		cnpcAct.putParam("telephone", phoneEt.getText().toString());
		cnpcAct.putParam("idcard", userIdEt.getText().toString());
		cnpcAct.putParam("frontPicPath", frontPicPath);
		cnpcAct.putParam("backPicPath", backPicPath);

		// 跳转
		cnpcAct.changePage(1);
	}

	@OnClick(R.id.apply_newcard_next_btn)
	void nextBtnClick() {
		// Checks run in order: name, phone format, ID number present, ID number valid, front
		// photo, back photo. The first failure shows a toast and stops.
		if (TextUtils.isEmpty(nameEt.getText())) {
			Toast.makeText(getActivity(),"请填写您的真实姓名",Toast.LENGTH_SHORT).show();
			return;
		}
		if (!SystemUtils.isMobileNO(phoneEt.getText().toString())) {
			Toast.makeText(getActivity(),"无效的手机号码",Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(userIdEt.getText())) {
			Toast.makeText(getActivity(),"请填写您的身份证号",Toast.LENGTH_SHORT).show();
			return;
		}
		//身份证验证
		String errInfo = SystemUtils.IDCardValidate(userIdEt.getText().toString());
		if (errInfo != null) {
			Toast.makeText(getActivity(),errInfo,Toast.LENGTH_SHORT).show();
			return;
		}
		if (!isSetFrontIv) {
			Toast.makeText(getActivity(),"请上传身份证正面照片",Toast.LENGTH_SHORT).show();
			return;
		}
		if (!isSetBackIv) {
			Toast.makeText(getActivity(),"请上传身份证反面照片",Toast.LENGTH_SHORT).show();
			return;
		}
		//压缩图片
		String fileName1 = userIdEt.getText().toString()+"_front.jpg";
		// A side is uploaded only while its URL is still null. For example, if the front upload
		// succeeded and the back one failed, the next tap uploads only the back photo.
		if (frontPicPath == null)  //第一次点击的时候上传
			compressAndUpload(front_iv,fileName1);
		String fileName2 = userIdEt.getText().toString()+"_back.jpg";
		if (backPicPath == null) {
			compressAndUpload(back_iv, fileName2);
		}
		//图片上传合格，在回调里跳转
		if (frontPicPath != null && backPicPath != null) {
			goNext();
		}
	}

	@Override
	public void onCallback(Object... param) {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.unbind(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera leaves its empty image entry behind, which is deleted here.
		if (requestCode == 5001 && resultCode == Activity.RESULT_CANCELED) {
			SystemUtils.deleteImageUri(getActivity(), SystemUtils.imageUriFromCamera);
		}
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// A null bitmap leaves the side's flag false. The URL is cleared so that the newly
			// cropped photo replaces any earlier upload on the next tap.
			case REQUEST_CODE_ZOOM:
				if(currentIvType == 0){
					Bitmap photo = decodeUriAsBitmap(imgUri);
					front_iv.setImageBitmap(photo);
					isSetFrontIv = photo != null;
					frontPicPath = null;
				}else if (currentIvType == 1) {
					Bitmap photo = decodeUriAsBitmap(imgUri);
					back_iv.setImageBitmap(photo);
					isSetBackIv = photo != null;
					backPicPath = null;
				}
				break;
			// Request code 5001 carries the camera capture, whose image is at
			// SystemUtils.imageUriFromCamera; that URI is passed on to the crop step.
			case 5001:
				// 照相返回
				if (resultCode == Activity.RESULT_CANCELED) {
					SystemUtils.deleteImageUri(getActivity(), SystemUtils.imageUriFromCamera);
				} else {
					startPhotoZoom(SystemUtils.imageUriFromCamera);
				}
				break;
			// Request code 5002 carries an image chosen from local storage; its content URI from
			// the result intent is passed on to the crop step.
			case 5002:// 本地
				if (resultCode != Activity.RESULT_CANCELED) {
					startPhotoZoom(data.getData());
				}
				break;
			}
		}
	}


	/**
	 * The what code comes from comparing iv by identity with front_iv, so any view other than
	 * front_iv is handled as the back side. Any exception while scaling or writing is printed, and
	 * no upload starts for that side.
	 */
	private void compressAndUpload(ImageView iv,String fileName){
		try {
			int what;
			if (iv == front_iv) {
				what = WHAT_FRONTPIC;
			}else {
				what = WHAT_BACKNAME;
			}
			Bitmap scaledBitmap = ImageUtils.drawable2Bitmap(iv.getDrawable());
			// Scales the displayed image to a width of 720 pixels while keeping its aspect ratio.
			// For example, a width of 1440 gives a ratio of 0.5 and a 720-wide result, and a width
			// of 360 gives a ratio of 2.0, which enlarges it.
			float ratio = 720 / (float)scaledBitmap.getWidth();//定义缩小比例
		    Matrix matrix = new Matrix();
		    matrix.postScale(ratio, ratio);
		    scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
			String imgDir = MainApp.getCLWPath() + "Camera/";
			// The file name is built from the ID number, so a later upload for the same number and
			// side overwrites this file.
			String imgPath = imgDir + fileName;
			File fileDir = new File(imgDir);
			File imgFile = new File(imgPath);
			if (!fileDir.exists())
				fileDir.mkdirs();
	    	FileOutputStream fosLeft = new FileOutputStream(imgFile);
			scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fosLeft);  //写入文件
			fosLeft.flush();
			fosLeft.close();
			// The upload starts only after the JPEG has been flushed and closed, so the full file
			// is what gets sent.
			imageUpload(imgPath,fileName,what);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Sends one file, under the key fileName, to the uploadIdcardPic endpoint with a loading mask
	 * shown. The server response is delivered to uploadHandler, tagged with what. An exception
	 * while building the request shows a failure toast.
	 */
	private void imageUpload(String imgPath,String fileName,int what) {
		try {
			String url =  EnvMgr.getAppCtx() + "/GasStationAction/uploadIdcardPic.do";
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("fileName", fileName);
			List<File> imgList = new ArrayList<File>();// 上传的list

			imgList.add(new File(imgPath));
			FileReq fr = new FileReq(url);
			fr.setParams(paramsMap);
			fr.addFile(fileName, imgList);
			fr.setShowMask(true);
			fr.setWhat(what); 
			FileUtils.getInstance(getActivity()).upload(CNPCFrag.this.getActivity(), fr,
					uploadHandler);
		} catch (Exception e) {
			Toast.makeText(getActivity(),"照片上传失败",Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unused")
	Handler uploadHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String rp = bundle.getString("response");
			JSONObject jo = JSONObject.parseObject(rp);
			switch (msg.what) {
			case WHAT_FRONTPIC:
				//图片上传
				if(jo.getBooleanValue("success")) {
					frontPicPath = jo.getString("result");
					if (backPicPath != null) {  //正面和反面都成功后跳转
						goNext();
					}
				}else {
					Toast.makeText(getActivity(),"照片上传失败，请稍后再试",Toast.LENGTH_SHORT).show();
				}
				break;
				case WHAT_BACKNAME:
					if (jo.getBooleanValue("success")) {
						backPicPath = jo.getString("result");
						if (frontPicPath != null) {
							goNext();
						}
					}else {
						Toast.makeText(getActivity(),"照片上传失败，请稍后再试",Toast.LENGTH_SHORT).show();
					}
					break;
			}
		};
	};
	
	//开始图像剪裁
		public void startPhotoZoom(Uri uri) {
			Intent intent = new Intent("com.android.camera.action.CROP");
		    intent.setDataAndType(uri, "image/*");
		    // crop为true是设置在开启的intent中设置显示的view可以剪裁
		    intent.putExtra("crop", "true");
		    intent.putExtra("scale", true);
		    intent.putExtra("return-data", false);  
		    intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);  
		    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());  
		    intent.putExtra("noFaceDetection", true); // no face detection
		    startActivityForResult(intent, REQUEST_CODE_ZOOM);
		}
		


	
	/** 
     * 从uri读取图片，读取失败时返回null。 
     */  
	
	     private Bitmap decodeUriAsBitmap(Uri uri){  
	         // try-with-resources closes the stream. decodeStream also returns null when the data
	         // cannot be decoded, so null means either a read failure or content that is not an
	         // image.
	         Bitmap bitmap = null;  
	         try (InputStream in = this.getActivity().getContentResolver().openInputStream(uri)) {
	             bitmap = BitmapFactory.decodeStream(in);
	         } catch (IOException e) {  
	             e.printStackTrace();  
	             return null;  
	         }  
	         return bitmap;  
	     }
	
	
	//创建图片
    private Uri createImagePathUri() {
    	Context mContext = getActivity();
		Uri imageFilePath = null;
		try {
			String status = Environment.getExternalStorageState();
			SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
            long time = System.currentTimeMillis();
            String imageName = timeFormatter.format(new Date(time));
            // 使用ContentValues对象，准备好这些属性值信息
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, imageName);
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, time);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
			
			// 判断是否存在SD卡
			if (status.equals(Environment.MEDIA_MOUNTED)) {
				imageFilePath = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				imageFilePath = mContext.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageFilePath;
	}
    
    //读取uri对应的图片，并按EXIF信息旋转
    private Bitmap setImage(Uri mImageCaptureUri){
    	ContentResolver cr = getActivity().getContentResolver();
    	 Cursor cursor = cr.query(mImageCaptureUri, null, null, null, null);
         if (cursor == null) {
        	 return null;
         }
         cursor.moveToFirst();
         String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
         cursor.close();
         if (path != null) {
        	 Bitmap  bitmap = BitmapFactory.decodeFile(path);
        	 int degree = getBitmapDegree(path);
     		//判断存在旋转角度，则旋转
     		if (degree != 0) {
     			Matrix m = new Matrix();
     			int width = bitmap.getWidth();
     			int height = bitmap.getHeight();
     			m.setRotate(degree); // 旋转degree度
     			bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);// 从新生成图片
     		}
     		 return bitmap;
		}else {
			return null;
		}
    }
    
    
    // 旋转bitmap
   	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
   		Bitmap returnBm = null;

   		// 根据旋转角度，生成旋转矩阵
   		Matrix matrix = new Matrix();
   		matrix.postRotate(degree);
   		try {
   			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
   			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
   		} catch (OutOfMemoryError e) {
   		}
   		if (returnBm == null) {
   			returnBm = bm;
   		}
   		if (bm != returnBm) {
   			bm.recycle();
   		}
   		return returnBm;
   	}
   	
   	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	private int getBitmapDegree(String path) {
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
    
   
}

/*
 * Full-screen screen that downloads the file named in its extras and offers to install it.
 * onCreate reads url and fileName, builds a FileReq, and attaches a callback that drives the
 * progress bar and percentage text; FileUtils then starts the download. On success the screen
 * finishes itself and shows an install dialog on whatever activity ActivityMgr reports as current.
 * Accepting launches the package installer for fileName, records that with UpdateMgr and exits the
 * app. onDestroy cancels the request.
 */
package com.telbelio.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telbelio.android.common.http.FileReq;
import com.telbelio.android.common.http.RequestCallBack;
import com.telbelio.android.common.manager.ActivityMgr;
import com.telbelio.android.common.request.DialogReq;
import com.telbelio.android.common.utils.DialogUtils;
import com.telbelio.android.common.utils.FileUtils;
import com.telbelio.app.R;
import com.telbelio.app.manager.UpdateMgr;
import com.telbelio.app.view.dialog.MyDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;

public class DownLoadAct extends Activity {

	private final int count = 1;

	private ProgressBar progressBar;

	private TextView loadText;

	private ImageView imageView;

	private String url;

	private String fileName;

	private RequestCallBack<File> requestCallBack;

	private FileReq fileReq;
	

	private static final int UPDATE_MESSAGE = 111;

	private MyDialog dialog;

	private DialogReq dialogReq;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature and fullscreen flag are set before super.onCreate and before any
		// content view exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// Without extras there is no URL, so the screen finishes, and the return keeps FileReq
		// from being built with null values.
		if (bundle == null) {
			Toast.makeText(this, "缺少参数", Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}
		this.url = bundle.getString("url");
		// fileName is both the download target given to FileReq and, later, the file path handed
		// to the installer.
		this.fileName = bundle.getString("fileName");
		fileReq = new FileReq(url, this.fileName);
		initAct();
		initDownload();
	}

	private void initDownload() {
		requestCallBack = getRequestCallBack();
		requestCallBack.setRate(2);
		fileReq.setRequestCallBack(requestCallBack);
		startDownload();
	}

	private void initAct() {
		this.setContentView(R.layout.down_load_act);
		this.setTitle("非马网更新下载");
		progressBar = (ProgressBar) findViewById(R.id.down_load_progerss);
		loadText = (TextView) findViewById(R.id.down_load_text);
		imageView = (ImageView) findViewById(R.id.progress_image);
		imageView.setVisibility(View.GONE);
	}

	

	private void startDownload() {
		this.loadText.setText("正在启动下载更新.....");
		// The Handler has no handleMessage override; progress and completion reach this screen
		// through the callback set in initDownload.
		FileUtils.download(DownLoadAct.this,fileReq, new Handler() {
		});
	}

	private void stopDownload() {
		if (fileReq != null) {
			fileReq.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		// Leaving the screen ends a download still running, so it no longer updates these views.
		stopDownload();
		super.onDestroy();
	}

	private void isInstanll() {
		try {
			// The dialog and its DialogReq are built once and reused if success is reported again.
			if (dialog == null) {
				// The dialog is attached to ActivityMgr's current activity rather than this one,
				// because this screen finishes just before showing it.
				dialog = new MyDialog(ActivityMgr.getInstance()
						.currentActivity());
				dialog.setTitle("下载完成");
				dialog.setBody("下载完成，是否开始安装?");
				dialog.setLeftButtonText("下次再说", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// dialogReq is already set when this runs, since it is assigned below
						// before the dialog is shown.
						dialogReq.dismiss();
					}
				});
				dialog.setRightButtonText("马上更新", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						instanllApplication();
						if (dialogReq != null) {
							dialogReq.dismiss();
						}
					}
				});
			}
			if (dialogReq == null) {
				dialogReq = new DialogReq(dialog);
			}
			// Finishing triggers onDestroy and so stopDownload, but the download has already
			// succeeded by this point.
			this.finish();
			DialogUtils.showDialog(ActivityMgr.getInstance()
					.currentActivity(), dialogReq);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void instanllApplication() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// This MIME type makes ACTION_VIEW open the system package installer for the downloaded
		// file.
		intent.setDataAndType(Uri.fromFile(new File(fileName)),
				"application/vnd.android.package-archive");
		// NEW_TASK lets the installer start on its own, since the app exits right afterwards.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		UpdateMgr.getInstance(DownLoadAct.this).saveIsInstall(DownLoadAct.this,
				fileName);
		// Closes the app's tracked activities, so the app is gone while the installer runs.
		ActivityMgr.getInstance().AppExit();
	}

	private RequestCallBack<File> getRequestCallBack() {
		// Built once; a second call returns the same callback.
		if (requestCallBack == null) {
			requestCallBack = new RequestCallBack<File>() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					super.onLoading(total, current, isUploading);
					// The float cast avoids integer division. For example, current 512 and total
					// 2048 give 0.25 * 100 = 25, whereas int division would give 0.
					progressBar
							.setProgress((int) (((float) current / total) * 100));
					loadText.setText("非马网更新进度"
							+ (int) (((float) current / total) * 100) + "%");
				}

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					super.onSuccess(responseInfo);
					// INVISIBLE, unlike GONE, hides the bar but keeps its layout space.
					progressBar.setVisibility(View.INVISIBLE);
					isInstanll();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					super.onFailure(error, msg);
					// On failure the message is shown in the status text; nothing restarts the
					// download.
					loadText.setText(msg);
				}

			};
		}
		return requestCallBack;
	}

	

}

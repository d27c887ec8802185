/*
 * Shows an about screen whose version label is filled from the versionName of the installed
 * package, looked up by the app's own package name.
 */
package com.telbelio.app.module.mine.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.telbelio.app.R;
import com.telbelio.app.activity.BaseActionBarReturnAct;

public class MineAboutUsAct extends BaseActionBarReturnAct{
	private TextView about;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_about_us);
		setTitle("关于示例网");
		about = (TextView) this.findViewById(R.id.versionView);
		try {
			// Flags 0 asks for no extra package details; if the lookup throws
			// NameNotFoundException the label keeps its layout text.
			PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			String versionName = info.versionName;
			about.setText("示例网 "+versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}
	
}

/*
 * Builds the settings menu from HomeMenuDB rows with the shared MineHomeFrag row factory and
 * dispatches each click by its TYPE and PATH. Rows whose TYPE is not click go to JSMgr. Click rows
 * run local actions, and an unknown PATH does nothing.
 */
package com.telbelio.app.module.mine.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.app.R;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.db.HomeMenuDB;
import com.telbelio.app.manager.JSMgr;
import com.telbelio.app.manager.UpdateVersionMgr;
import com.telbelio.app.module.mine.fragment.MineHomeFrag;
import com.telbelio.app.util.SystemUtils;

import java.io.File;

/**
 * 用户设置：页面入口交给 JSMgr，TYPE 为 click 的项在这里处理（客服电话、检测更新、清除缓存）
 */
public class MineUserSettingAct extends BaseActionBarReturnAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("用户设置");
		setContentView(R.layout.mine_user_setting);
		LinearLayout menu = (LinearLayout) findViewById(R.id.mine_setting_menu);
		final JSMgr jsMgr = new JSMgr(this);
		for (final JSONObject item : HomeMenuDB.getInstance().getUserSettingMenu(this)) {
			menu.addView(MineHomeFrag.createMenuItem(LayoutInflater.from(this), menu, item, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String path = item.getString("PATH");
					if (!"click".equals(item.getString("TYPE"))) {
						jsMgr.toAct(path, item);
					} else if ("call".equals(path)) {
						// The phone number comes from the row's PARAMS value.
						SystemUtils.callPhone(MineUserSettingAct.this, item.getString("PARAMS"));
					} else if ("update".equals(path)) {
						UpdateVersionMgr.getInstance(MineUserSettingAct.this).checkVersion(true);
					} else if ("clean".equals(path)) {
						long size = clean(getCacheDir());
						// Example: 1500 bytes of cache shows as 1KB, since the division is
						// integer.
						Toast.makeText(MineUserSettingAct.this, "已清除缓存 " + size / 1024 + "KB", Toast.LENGTH_SHORT).show();
					}
				}
			}));
		}
	}

	/**
	 * 删除目录下的所有文件，返回删除的字节数
	 */
	private long clean(File dir) {
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				// A directory is emptied first and adds its contents' size; it must be empty
				// before the delete, because File.delete does not remove a directory that still
				// holds files.
				size += f.isDirectory() ? clean(f) : f.length();
				f.delete();
			}
		}
		return size;
	}
}

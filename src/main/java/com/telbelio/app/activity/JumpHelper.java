package com.telbelio.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telbelio.android.common.manager.ActivityMgr;

public class JumpHelper {
	
	/**
	 * 跳转到另一个activity
	 * @param curAct
	 * @param toAct
	 * @param bundle 需要传递的数据
	 */
	public static <T> void toAct(Activity curAct,Class<T> toAct, Bundle bundle){
		intentAct(curAct,toAct,null,bundle,false);
	}
	
	
	/**
	 * 跳转到另一个activity
	 * @param curAct
	 * @param toAct
	 * @param bundle 需要传递的数据
	 */
	public static <T> void toActForResult(Activity curAct,Class<T> toAct,Bundle bundle,int requestCode){
		intentResultAct(curAct, toAct, null, bundle, requestCode);
	}
	
	public static <T> void replaceAct(Activity oldAct,Class<T> newAct,Bundle bundle){
		intentAct(oldAct,newAct,null,bundle,true);
	}
	
	public static <T> void replaceAct2Top(Activity oldAct,Class<T> topAct,Bundle bundle){
		intentAct(oldAct,topAct,Intent.FLAG_ACTIVITY_CLEAR_TOP,bundle,true);
	}
	
	/**
	 * 总跳转方法，控制跳转逻辑
	 * @param oldAct
	 * @param newAct
	 * @param flag
	 * @param bundle
	 * @param isFinish
	 */
	public static <T> void intentAct(Activity oldAct,Class<T> newAct,Integer flag,Bundle bundle,boolean isFinish){
		Intent intent = new Intent(oldAct,newAct);
		if(flag!=null){
			intent.setFlags(flag);
		}
		if(bundle!=null){
			intent.putExtras(bundle);	
		}
		if(isFinish){
			finish(oldAct);
		}
		oldAct.startActivity(intent);
	}
	
	/**
	 * 总跳转方法，控制跳转逻辑
	 * @param oldAct
	 * @param newAct
	 * @param flag
	 * @param bundle
	 * @param requestCode
	 */
	private static <T> void intentResultAct(Activity oldAct,Class<T> newAct,Integer flag,Bundle bundle,int requestCode){
		Intent intent = new Intent(oldAct,newAct);
		if(flag!=null){
			intent.setFlags(flag);
		}
		if(bundle!=null){
			intent.putExtras(bundle);	
		}
		oldAct.startActivityForResult(intent,requestCode);
	}
	
	/**
	 * 结束该activity
	 * @param act
	 */
	public static void finish(Activity act){
		if(act!=null){
			ActivityMgr.getInstance().finishActivity(act);
		}
	}
}

/*
 * Manages one shared Bluetooth receipt-printer session, from finding a printer to printing and
 * logging the receipt. isConnected stores the context and, unless the printer object already
 * reports state 3, replaces it with one wired to two handlers. checkAndconnected then opens it,
 * scans, and lists the devices in a dialog whose rows connect to the chosen address. When the
 * status handler gets arg1 6, printerText prints the text stored earlier, closes the printer,
 * posts a log and shows a dialog that finishes the activity. A two-second timer may rescan and
 * post to mHandler, which refreshes the list and stops the timer once tvFlag is false.
 */
package com.telbelio.app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.mask.MaskHelper;
import com.telbelio.android.common.request.DialogReq;
import com.telbelio.android.common.utils.DialogUtils;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.view.dialog.ListDialog;
import com.telbelio.app.view.dialog.MyDialog;
import com.zkc.helper.printer.Device;
import com.zkc.helper.printer.PrintService;
import com.zkc.helper.printer.PrinterClass;
import com.zkc.helper.printer.PrinterClassFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PrinterUtil {

	protected static final String TAG = "PrinterUtil";
	private static PrinterUtil instance_ = null;

	private PrinterClass pl = null;
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	private View view;
	private Context context;
	/**
	 * Stays true while the retry timer should keep ticking; mHandler cancels the timer on the
	 * first tick after it turns false.
	 */
	private boolean tvFlag = true;
	private Timer timer;
	private List<Device> deviceList = null;
	private Thread tv_update;
	private String msg = null;
	/**
	 * True only when checkAndconnected had to open the printer itself; only then does the timer
	 * start or rescan.
	 */
	private boolean isNotOpen = false;
	private DialogReq dialogReq;
	/**
	 * Rescans done by the timer task; reset to 0 by each checkAndconnected and capped at 4.
	 */
	private int count = 0;
	private String orderId;
	private int stationId;

	/**
	 * 管理类实例化
	 * 
	 * @return
	 */
	public static PrinterUtil getInstance() {
		if (instance_ == null) {
			instance_ = new PrinterUtil();
		}
		return instance_;
	}

	/**
	 * Only stores the text and ids; printing starts later from the status handler, and printerLog
	 * sends the ids.
	 */
	public void setMsg(String msg,String orderId,int stationId){
		this.msg=msg;
		this.orderId=orderId;
		this.stationId=stationId;
	}
	
	
	public PrinterClass getPl() {
		return pl;
	}

	/**
	 * 按照传递的内容进行打印
	 * 
	 * @param msg
	 */
	public void printerText(String msg) {
		this.msg = msg;
		printerText();
	}

	/**
	 * Null or empty text does nothing; pl and context must have been set by isConnected. The
	 * printer is closed right after printing, so each receipt needs a new connection.
	 */
	public void printerText() {
		if (msg != null && msg.length() > 0) {
			// 打印内容

			pl.printText(msg);
			// 关闭打印工具类对象
			closePl(context);
			try {
				// Must run before msg, orderId or stationId change, since printerLog reads all
				// three.
				printerLog();
				final MyDialog dialog = new MyDialog(context);
				final DialogReq req = new DialogReq(dialog);
				dialog.setTitle("温馨提示");
				dialog.setBody("小票已打印请妥善保存！");
				dialog.setCentextButtonText("我知道了",
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Finishing the activity casts context, so isConnected must have
								// been given an Activity.
								req.dismiss();
								((Activity) context).finish();
							}
						});
				// Outside taps don't close the dialog, so only the button dismisses it and
				// finishes the activity.
				req.setClickBackgroundClose(false);
				DialogUtils.showDialog(context, req);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isConnected(Context context) {
		// 保存上下文句柄
		this.context = context;
		// 是否连接打印机（尝试连接打印机）
		boolean bRet = false;
		// 判断打印机是否为空并且判断是否为连接状态
		if (pl != null && pl.getState() == 3) {
			bRet = true;
		} else {
			Handler mhandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MESSAGE_STATE_CHANGE:
						switch (msg.arg1) {
						case 2:// 连接状态
							Toast.makeText(context, "设备连接中", Toast.LENGTH_SHORT)
									.show();
							break;
						case 3:// 连接成功
							Toast.makeText(context, "连接成功", Toast.LENGTH_SHORT)
									.show();
							break;
						case 4:// 失去连接
							Toast.makeText(context, "连接已断开", Toast.LENGTH_SHORT)
									.show();
							break;
						case 5:// 连接失败
							Toast.makeText(context, "连接打印机失败！", Toast.LENGTH_SHORT)
									.show();
							break;
						// The only status that moves the flow on: printing the stored text happens
						// here, after a device row was tapped and connected.
						case 6:// 设备连接成功
							Toast.makeText(context, "设备连接成功",
									Toast.LENGTH_SHORT).show();
							// 连接成功后，处理下一步工作
							printerText();

							break;
						}
						break;
					case MESSAGE_READ:
						byte[] readBuf = (byte[]) msg.obj;
						Log.i(TAG, "readBuf:" + readBuf[0]);
						// The first byte 0x13 sets PrintService.isFUll and 0x11 clears it; 0x01,
						// 0x02, 0x04 and 0x08 are ignored; anything else is read as text of arg1
						// bytes.
						if (readBuf[0] == 0x13) {
							PrintService.isFUll = true;
						} else if (readBuf[0] == 0x11) {
							PrintService.isFUll = false;
						} else if (readBuf[0] == 0x08 || readBuf[0] == 0x01
								|| readBuf[0] == 0x04 || readBuf[0] == 0x02) {
							// 状态字节，不做处理
						} else {
							String readMessage = new String(readBuf, 0,
									msg.arg1);
							// A reply containing "800" sets the image width to 72 and shows
							// "80mm"; one containing "580" sets 48.
							if (readMessage.contains("800")) {
								PrintService.imageWidth = 72;
								Toast.makeText(context, "80mm", Toast.LENGTH_SHORT)
										.show();
							} else if (readMessage.contains("580")) {
								PrintService.imageWidth = 48;
								Toast.makeText(context, "58mm", Toast.LENGTH_SHORT)
										.show();
							}
						}
						break;
					}

					super.handleMessage(msg);
				}
			};
			Handler handler = new Handler() { // 接收指令处理返回状态。

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 1: // 扫描到蓝牙设备
						Device d = (Device) msg.obj;
						if (d != null) {
							if (deviceList == null) {
								deviceList = new ArrayList<Device>();
							}
							// Devices are matched by address, so repeated scan reports of one
							// printer add one row.
							if (!checkData(deviceList, d)) {
								deviceList.add(d);
								refreshDevices(context);
							}
						}
						break;
					}
				}
			};

			// Replaces any earlier printer object, closed first. dialogReq is cleared so the next
			// refresh opens a new list dialog.
			closePl(context);
			pl = PrinterClassFactory.create(0, // 0为蓝牙外设
					context, mhandler, handler);
			dialogReq = null;
		}
		// True only when already connected; false means a new printer object was made and
		// checkAndconnected must follow.
		return bRet;
	}

	/**
	 * 停止打印或者关闭打印工具类
	 * 
	 * @param context
	 */
	public void closePl(Context context) {
		try {
			// Does nothing when no printer is open; any exception is swallowed so closing never
			// fails the caller.
			if (pl != null && pl.IsOpen()) {
				pl.disconnect();
				pl.close(context);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 是否设备连接
	 * 
	 * @param context
	 * @return
	 */
	public boolean checkAndconnected(Context context) {
		try {
			// pl must already be set by isConnected.
			if (!pl.IsOpen()) {
				pl.open(context);
				this.isNotOpen = true;
				tvFlag = true;
			} else {
				this.isNotOpen = false;
			}
			if (deviceList != null) {
				deviceList.clear();
			}
			count = 0;
			pl.scan(); // 尝试获取蓝牙设备列表
			MaskHelper.mask(context, "设备扫描中...");
			deviceList = pl.getDeviceList();
			// Shows nothing for an empty list, so the mask stays until refreshDevices gets a
			// device.
			show(context, deviceList);
			// The timer runs only if this call opened the printer and the first lookup found
			// nothing; it first fires after 2000 ms, then every 2000 ms.
			if (isNotOpen && (deviceList == null || (deviceList.size() == 0))) {
				timer = new Timer();
				timer.schedule(new myTask(), 2000, 2000);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println(ex.getMessage());
		}
		// Always false; the outcome of connecting arrives through the handlers.
		return false;
	}

	private boolean checkData(List<Device> deviceList, Device d) {
		boolean rel = false;
		for (Device d1 : deviceList) {
			if (d1.deviceAddress.equals(d.deviceAddress)) {
				rel = true;
				break;
			}
		}
		return rel;
	}

	public void refreshDevices(Context context) {
		try {
			if (deviceList == null || deviceList.size() == 0) {
				return;
			}
			MaskHelper.unmask(context);
			// A list dialog still on screen gets its rows replaced in place; otherwise a new
			// dialog is opened.
			if (dialogReq != null && dialogReq.getPw().isShowing()) {
				ListDialog listView = (ListDialog) dialogReq.getShowView();
				listView.setData(createAry(context));
			} else {
				show(context, deviceList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call builds a new ListDialog and replaces dialogReq, which the device rows dismiss.
	 */
	public void show(Context context, List<Device> deviceList) throws Exception {
		if (deviceList != null && deviceList.size() != 0) {
			MaskHelper.unmask(context);
			ListDialog listView = new ListDialog(context);
			listView.setData(createAry(context));
			dialogReq = new DialogReq(listView);
			dialogReq.setClickBackgroundClose(true);
			DialogUtils.showDialog(context, dialogReq);
		}
	}

	/**
	 * 循环连接，进行尝试
	 */
	private class myTask extends TimerTask {
		@Override
		public void run() {
			// Connected (state 3) stops scanning and ends the timer; state 7 changes no flag, so
			// the timer keeps ticking.
			if (pl.getState() == 3) {
				tvFlag = false;
				pl.stopScan();
			} else if (pl.getState() == 7) {
				// 等待中，不做处理
			} else if (pl.getState() == 8
					|| pl.getState() == 0) {
				if (deviceList != null && deviceList.size() > 0) {
					tvFlag = false;
				}

				if (deviceList == null || deviceList.size() == 0) {
					// With an empty list, at most four rescans run (count 0 to 3); the next empty
					// tick sets tvFlag false and ends the timer.
					if (isNotOpen && count < 4) {
						count++;
						pl.scan(); // 尝试获取蓝牙设备列表
						deviceList = pl.getDeviceList();
						if (deviceList.size() > 0) {
							tvFlag = false;
						}
					} else {
						tvFlag = false;
					}
				} else {
					tvFlag = false;
				}
			}
			// This runs on the timer thread, so list updates are handed to mHandler.
			Message msg = new Message();
			msg.what = MESSAGE_STATE_CHANGE;
			mHandler.sendMessage(msg);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE: // 刷新蓝牙状态
				// A list the user already closed, by picking a device or not, is not opened again.
				if (dialogReq == null || dialogReq.getPw().isShowing()) {
					refreshDevices(context);
				}
				if (!tvFlag) {
					timer.cancel();
				}
				break;
			}
		}
	};

	/**
	 * The first row is a header whose click does nothing; each device row is orange; an empty list
	 * gives the header plus one blank row.
	 */
	private JSONArray createAry(Context context) {
		JSONArray ja = new JSONArray();

		JSONObject header = new JSONObject();
		header.put("content", "请选择匹配设备");
		header.put("color", "#000000");
		header.put("clickListener", new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		ja.add(header);
		if (deviceList == null || deviceList.size() == 0) {
			JSONObject row = new JSONObject();
			row.put("content", "");
			ja.add(row);
		} else {
			for (Device device : deviceList) {
				JSONObject row = new JSONObject();
				row.put("content", device.deviceName);
				final String address = device.deviceAddress;
				row.put("color", "#FF4A00");
				row.put("clickListener", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The connection result reaches the status handler, where arg1 6 prints
						// the stored text.
						pl.connect(address);
						dialogReq.dismiss();
					}
				});
				ja.add(row);
			}
		}
		return ja;
	}
	
	/**
	 * Posts orderId, stationId and the printed text to the server; failures are only logged.
	 */
	private void printerLog() {
			try {
				final String url = EnvMgr.getAppCtx()
						+ "/GasStationAction/printerLog.do";
				Map<String, String> params = new HashMap<String, String>();
				params.put("orderId", orderId+"");
				params.put("stationId", stationId+"");
				// Carriage returns and line feeds each become a space, so "A\r\nB" is sent as "A
				// B".
				params.put("msg", msg.replaceAll("\\r", " ").replaceAll("\\n", " "));
				HttpReq req = new HttpReq(url);
				req.setParams(params);
				HttpUtils.post(context, req,new Handler());
			}catch (Exception e) {
				e.printStackTrace();
			}
	}

}

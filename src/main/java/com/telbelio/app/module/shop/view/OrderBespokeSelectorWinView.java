/*
 * Dialog content for booking a time slot on an order: one wheel of dates and one wheel of hours,
 * with OK and Cancel buttons. initView fills the date wheel from DateWheelAdapter and the hour
 * wheel from a fixed table of hour names and HH:mm:ss values, and starts both wheels at their
 * first item. OK reads both wheels and sends the joined text to onOkListener, and Cancel forwards
 * to onCancelListener. Either callback is skipped while the host has not set it.
 */
package com.telbelio.app.module.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.utils.DateUtils;
import com.telbelio.android.common.widget.wheel.WheelVerticalView;
import com.telbelio.android.common.widget.wheel.adapters.DateWheelAdapter;
import com.telbelio.android.common.widget.wheel.adapters.NameValueWheelAdapter;
import com.telbelio.app.R;

public class OrderBespokeSelectorWinView extends FrameLayout implements View.OnClickListener {
  private DateWheelAdapter dateAdapter;
  private WheelVerticalView  dateView;
  private NameValueWheelAdapter datePartAdapter;
  private WheelVerticalView    datePartView;
  private Button             okBtn;
  private Button             cancelBtn;
  private ICallback          onOkListener;
  private ICallback          onCancelListener;
  public OrderBespokeSelectorWinView(Context context) {
    super(context);
    initView();
  }
  public OrderBespokeSelectorWinView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }
  private void initView(){
    LayoutInflater.from(getContext()).inflate(R.layout.order_bespoke_selector_win, this,true);
    dateView = (WheelVerticalView)findViewById(R.id.shop_order_bespoke_selector_date);
    String[] week = new String[]{"(日)","(一)","(二)","(三)","(四)","(五)","(六)"};
    // The adapter is given 30, the pattern yyyy-MM-dd and the seven weekday labels; the wheel does
    // not wrap around, so the first item is the start of the range.
    dateAdapter = new DateWheelAdapter(getContext(),30, "yyyy-MM-dd",week);
    dateView.setViewAdapter(dateAdapter);
    dateView.setCyclic(false);
    dateView.setCurrentItem(0);
    datePartView = (WheelVerticalView)findViewById(R.id.shop_order_bespoke_selector_date_part);
    // Each pair holds a displayed hour and a full time value; the table has no 12 entry, so that
    // hour cannot be chosen.
    String[][] nameValueArray = new String[][]{{"09","09:00:00"},{"10","10:00:00"},{"11","11:00:00"},{"13","13:00:00"},{"14","14:00:00"},{"15","15:00:00"},{"16","16:00:00"},{"17","17:00:00"}};
    datePartAdapter = new NameValueWheelAdapter(getContext(),nameValueArray);
    datePartView.setViewAdapter(datePartAdapter);
    datePartView.setCyclic(false);
    datePartView.setCurrentItem(0);
    okBtn = (Button)findViewById(R.id.ok);
    okBtn.setOnClickListener(this);
    cancelBtn = (Button)findViewById(R.id.cancel);
    cancelBtn.setOnClickListener(this);
  }
  
  @Override
  public void onClick(View v) {
   if(v==okBtn){
     this.toOk();
   }else if(v==cancelBtn){
     this.toCancel();
   }
  }
  /**
   * The date item and the time item are joined with one space, and that single string is the only
   * argument passed to onOkListener.
   */
  private void toOk(){
    int i = dateView.getCurrentItem();
    String date = dateAdapter.getItem(i);
    int j = datePartView.getCurrentItem();
    String time = datePartAdapter.getItem(j);
    
    DateUtils.getDate(date+" "+time, "yyyy-MM-dd HH:mm:ss");
    
    if(onOkListener!=null){
      onOkListener.onCallback(date+" "+time);
    }
  }
  private void toCancel(){
    if(onCancelListener!=null){
      onCancelListener.onCallback();
    }
  }
  public void setOnCancelListener(ICallback onCancelListener) {
    this.onCancelListener = onCancelListener;
  }
  public void setOnOkListener(ICallback onOkListener) {
    this.onOkListener = onOkListener;
  }
}

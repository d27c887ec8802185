/*
 * Dialog content for choosing an invoice type from a list supplied by the host. setDatas rebuilds
 * the radio group from a JSON array of strings, falls back to one default string resource when the
 * array is null or empty, and checks the entry equal to the given default. OK passes the checked
 * button's text to the confirm callback, and Cancel forwards to the cancel callback. The group has
 * no buttons until the host calls setDatas.
 */
package com.telbelio.app.module.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.app.R;

import java.util.ArrayList;
import java.util.List;

public class InvoiceTypeSelectView extends LinearLayout implements View.OnClickListener {
  private RadioGroup radioGroup;
  private Button     okBtn;
  private Button     cancelBtn;
  private ICallback  onConfirmListener;
  private ICallback  onCancelListener;

  public InvoiceTypeSelectView(Context context) {
    super(context);
    initView();
  }

  public InvoiceTypeSelectView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  private void initView() {
    LayoutInflater.from(getContext()).inflate(R.layout.shop_order_form_invoice_type, this, true);
    this.setOrientation(LinearLayout.VERTICAL);
    radioGroup = (RadioGroup) findViewById(R.id.shop_order_form_invoice_type_group);
    okBtn = (Button) findViewById(R.id.shop_order_form_invoice_type_ok);
    okBtn.setOnClickListener(this);
    cancelBtn = (Button) findViewById(R.id.shop_order_form_invoice_type_cancel);
    cancelBtn.setOnClickListener(this);
  }

  /**
   * Each call replaces all buttons. For example, datas [A, B] with defaultVal B shows two options
   * with B checked, while a null array shows only the default-type string.
   */
  public void setDatas(JSONArray datas,String defaultVal) {
    radioGroup.removeAllViews();
    List<String> typeList = new ArrayList<String>();
    if(datas==null||datas.isEmpty()){
      typeList.add(getResources().getString(R.string.shop_order_form_invoice_type_default));
    }else{
      for(int i=0;i<datas.size();i++){
        // Entries are read with getString, so non-string array items become their string form as
        // labels.
        String type = datas.getString(i);
        typeList.add(type);
      }
    }
    int checkId = -1;
    for (String type : typeList) {
      RadioButton button = new RadioButton(getContext());
      button.setText(type);
      radioGroup.addView(button);
      if(type.equals(defaultVal)){
        // The id is taken after addView, since RadioGroup assigns ids to children added without
        // one; if no entry equals defaultVal, nothing is checked.
        checkId = button.getId();
      }
    }
    if(checkId!=-1){
      radioGroup.check(checkId);
    }
  }

  @Override
  public void onClick(View v) {
    if (v == okBtn) {
      if (onConfirmListener != null) {
        int checkId = radioGroup.getCheckedRadioButtonId();
        RadioButton checked = (RadioButton) findViewById(checkId);
        // With no type chosen yet (no default matched) the dialog stays open.
        if (checked == null) return;
        // getText returns a CharSequence, not necessarily a String, so receivers convert it
        // themselves; InvoiceView does this by appending an empty string.
        onConfirmListener.onCallback(checked.getText());
      }
    } else if (v == cancelBtn) {
      if (onCancelListener != null) {
        onCancelListener.onCallback();
      }
    }
  }

  public void setOnConfirmListener(ICallback onConfirmListener) {
    this.onConfirmListener = onConfirmListener;
  }

  public void setOnCancelListener(ICallback onCancelListener) {
    this.onCancelListener = onCancelListener;
  }
}

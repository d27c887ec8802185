/*
 * Dialog content for choosing who an invoice is made out to: a radio group with the two fixed
 * options 个人 and 公司, an edit field for a company name, and OK and Cancel buttons. initView
 * inflates the layout, wires the listeners and then calls setDatas, which builds both buttons and
 * checks 个人. Checking 公司 shows the edit field through onCheckedChanged. On OK the confirm callback
 * receives 个人, or the typed company name when 公司 is checked. Cancel only forwards to the cancel
 * callback, and either callback is skipped while the host has not set it.
 */
package com.telbelio.app.module.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.telbelio.android.common.develop.ICallback;
import com.telbelio.app.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class InvoicePayeeSelectView extends LinearLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
  /**
   * The two constants are both the button labels and the values compared on check and on OK, so a
   * label change must keep them identical.
   */
  private final static String VAL_PERSON = "个人";
  private final static String VAL_COMPANY = "公司";
  private EditText             editText;
  private RadioGroup           radioGroup;
  private Button               okBtn;
  private Button               cancelBtn;
  private ICallback            onConfirmListener;
  private ICallback            onCancelListener;

  public InvoicePayeeSelectView(Context context) {
    super(context);
    initView();
  }

  public InvoicePayeeSelectView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  private void initView() {
    LayoutInflater.from(getContext()).inflate(R.layout.shop_order_form_invoice_payee, this, true);
    this.setOrientation(LinearLayout.VERTICAL);
    radioGroup = (RadioGroup) findViewById(R.id.shop_order_form_invoice_payee_group);
    // The listener and editText are set before setDatas runs, because the check made in setDatas
    // fires onCheckedChanged, which uses editText.
    radioGroup.setOnCheckedChangeListener(this);
    editText = (EditText) findViewById(R.id.shop_order_form_invoice_payee_edit);
    okBtn = (Button) findViewById(R.id.shop_order_form_invoice_payee_ok);
    okBtn.setOnClickListener(this);
    cancelBtn = (Button) findViewById(R.id.shop_order_form_invoice_payee_cancel);
    cancelBtn.setOnClickListener(this);
    this.setDatas(VAL_PERSON);
  }

  public void setDatas(String defaultVal) {
    // Old buttons are removed first so that repeated calls leave exactly the two options rather
    // than appending duplicates.
    radioGroup.removeAllViews();
    List<String> dataList = new ArrayList<String>();
    dataList.add(VAL_PERSON);
    dataList.add(VAL_COMPANY);
    int checkId = -1;
    for (String data : dataList) {
      RadioButton button = new RadioButton(getContext());
      button.setText(data);
      radioGroup.addView(button);
      if (data.equals(defaultVal)) {
        // The id is read after addView because RadioGroup gives a child without an id a generated
        // one when it is added. For example, defaultVal 公司 checks the second button, while a value
        // matching neither option leaves checkId at -1 and checks nothing.
        checkId = button.getId();
      }
    }
    if (checkId != -1) {
      radioGroup.check(checkId);
    }
  }

  @Override
  public void onClick(View v) {
    if (v == okBtn) {
      if (onConfirmListener != null) {
        int checkId = radioGroup.getCheckedRadioButtonId();
        RadioButton checked = (RadioButton) findViewById(checkId);
        String text = checked.getText().toString();
        // For 公司 the label is swapped for the typed name. A null, empty or whitespace-only name
        // shows a toast and returns before the callback, so the dialog stays open.
        if (VAL_COMPANY.equals(text)) {
          String val = null;
          if(editText.getText()!=null){
            val = editText.getText().toString();
          }
          if(StringUtils.isBlank(val)){
            Toast.makeText(getContext(), "请输入公司名称", Toast.LENGTH_LONG).show();
            return;
          }
          text = val;
        }
        // The callback gets a single String argument: 个人 or the company name.
        onConfirmListener.onCallback(text);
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

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    // The edit field is visible only while 公司 is the checked option; any other option hides it
    // with GONE, so it takes no layout space.
    RadioButton button = (RadioButton) findViewById(checkedId);
    if(VAL_COMPANY.equals(button.getText())){
      editText.setVisibility(View.VISIBLE);
    }else{
      editText.setVisibility(View.GONE);
    }
  }
}

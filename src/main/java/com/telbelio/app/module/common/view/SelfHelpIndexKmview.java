/*
 * Collects three values with the custom KeyboardView: a date in yyyyMMdd form, a total mileage and
 * a daily mileage. The shared field et tracks which EditText has focus, and onFocusChange
 * retargets the keyboard to it and recomputes the daily figure from the total and the days since
 * the date. The button is enabled only when that computation succeeds, and a press hands the
 * total, daily and date texts, in that order, to btnCallback.
 */
package com.telbelio.app.module.common.view;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.telbelio.android.common.develop.ICallback;
import com.telbelio.app.R;
import com.telbelio.app.view.KeyboardView;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SelfHelpIndexKmview extends FrameLayout implements View.OnClickListener, View.OnFocusChangeListener {
    private EditText selfhelpInkmEditDay;
    private EditText selfhelpInkmEditAll;
    private EditText selfhelpIndexCarData;
    private Button button;
    private EditText et;
    private KeyboardView keyboard;
    private Context context;
    private ICallback btnCallback;

    public SelfHelpIndexKmview(Context context) {
        this(context, null);
    }

    /**
     * The km value goes into the total field, since init leaves et pointing at it; 0 is shown as
     * an empty field rather than "0".
     */
    public SelfHelpIndexKmview(Context context, AttributeSet attrs, int km) {
        super(context, attrs);
        this.context = context;
        init();
        // km=0时,edit为空
        if (km == 0) {
            et.setText("");
        } else {
            et.setText(km + "");
        }

        et.setSelection(et.getText().length());
    }

    public SelfHelpIndexKmview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.selfhelp_indexkm_view, this);
        keyboard = (KeyboardView) findViewById(R.id.KeyboardView);
        et = (EditText) findViewById(R.id.selfhelp_inkm_edit);

        selfhelpIndexCarData = (EditText) findViewById(R.id.selfhelp_index_car_data);
        selfhelpInkmEditAll = (EditText) findViewById(R.id.selfhelp_inkm_edit_all);
        selfhelpInkmEditDay = (EditText) findViewById(R.id.selfhelp_inkm_edit_day);
        selfhelpIndexCarData.setOnFocusChangeListener(this);
        selfhelpInkmEditDay.setOnFocusChangeListener(this);
        selfhelpInkmEditAll.setOnFocusChangeListener(this);
        // Overrides the lookup above, so the total field is the first keyboard target and gets
        // initial focus.
        et = selfhelpInkmEditAll;
        et.requestFocus();
        // No input type on API 10 and below; otherwise the window hides the soft input and
        // setShowSoftInputOnFocus(false) is called by reflection, falling back to no input type on
        // any exception.
        if (android.os.Build.VERSION.SDK_INT <= 10) {
            et.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(et, false);
            } catch (Exception e) {
                et.setInputType(InputType.TYPE_NULL);
            }
        }
        button = (Button) findViewById(R.id.selfhelp_inkm_btn);
        button.setOnClickListener(this);
        keyboard.setEt(et);

        // Clears a total of "0" coming from the layout so the field starts empty.
        if (selfhelpInkmEditAll.getText() != null) {
            if (selfhelpInkmEditAll.getText().toString().equals("0")) {
                selfhelpInkmEditAll.setText("");
            }
        }
    }

    /*
     * 切换当前输入框并计算日均里程
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only a field gaining focus changes the target; focus losses return before any
        // recalculation.
        if (v.getId() == R.id.selfhelp_index_car_data && hasFocus) {
            et = selfhelpIndexCarData;
        } else if (v.getId() == R.id.selfhelp_inkm_edit_all && hasFocus) {
            et = selfhelpInkmEditAll;
        } else if (v.getId() == R.id.selfhelp_inkm_edit_day && hasFocus) {
            et = selfhelpInkmEditDay;
        } else {
            return;
        }
        et.requestFocus();
        if (android.os.Build.VERSION.SDK_INT <= 10) {
            et.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(et, false);
            } catch (Exception e) {
                et.setInputType(InputType.TYPE_NULL);
            }
        }
        // The keyboard must be pointed at the new field, or keys would still go to the previous
        // one.
        keyboard.setEt(et);
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        try {
            Date pdate = df.parse(selfhelpIndexCarData.getText().toString());
            Date now = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(now);
            long time1 = cal.getTimeInMillis();
            cal.setTime(pdate);
            long time2 = cal.getTimeInMillis();
            // Whole days between now and the date, truncated, e.g. a date 20.5 days back gives 20.
            long days = (time1 - time2) / (1000 * 3600 * 24);
            // Needs a date at least one day back and a total of two or more characters; a total of
            // 3000 over 20 days writes 150 into the daily field by integer division.
            if (days > 0 && selfhelpInkmEditAll.getText().toString().length() > 1) {
                selfhelpInkmEditDay.setText(String.valueOf(Integer.parseInt(selfhelpInkmEditAll.getText().toString()) / days));
                button.setBackgroundResource(R.drawable.button_orange_gray);
                button.setEnabled(true);
            } else {
                button.setBackgroundResource(R.drawable.circle_gray_gray);
                button.setEnabled(false);

            }
        } catch (Exception e) {
            if (button != null) {
                button.setBackgroundResource(R.drawable.circle_gray_gray);
                button.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == button) {
            if (btnCallback != null) {
                btnCallback.onCallback(selfhelpInkmEditAll.getText().toString(), selfhelpInkmEditDay.getText().toString(), selfhelpIndexCarData
                        .getText().toString());
            }
        }

    }

    public ICallback getBtnCallback() {
        return btnCallback;
    }

    public void setBtnCallback(ICallback btnCallback) {
        this.btnCallback = btnCallback;
    }

}

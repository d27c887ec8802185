/*
 * Drives a three-stage phone registration screen. First a mobile number is checked locally and
 * sent for an SMS code, then the code is checked by the server, and finally a password is posted
 * to create the account. Only one of three panels is visible at a time, switched by updateOneView,
 * updateTwoView and updateThreeView, and the current step's label is darkened. The code request,
 * its resend and the code check share one Handler that tells them apart by the message what code,
 * while the voice-code and registration requests each bring their own Handler. On success the user
 * and token are stored and the screen closes or forwards to an activity named in the extras.
 */
package com.telbelio.app.module.common.activity;

import android.app.AlertDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.mask.MaskHelper;
import com.telbelio.android.common.request.DialogReq;
import com.telbelio.android.common.utils.DialogUtils;
import com.telbelio.android.common.utils.DisplayUtils;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.common.SecretInfo;
import com.telbelio.app.common.UserInfo;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.manager.JSMgr;
import com.telbelio.app.manager.LogMgr;
import com.telbelio.app.view.dialog.MyDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 注册流程:
 * 1. 步骤一：校验手机号合法，并获取其验证码，成功后updateTwoView()进入步骤二；
 *
 * 2. 步骤二：计时器回调onTick收到剩余时间不足100s时显示语音验证码的View，点击后
 *      获取一条语音验证码，成功后不再显示语音验证码View；
 *
 * 3. 步骤三：校验验证码
 *   合法进入updateThreeView();
 *   不合法作出提示（Toast）
 *
 * 4. 步骤四：提交注册
 *  成功执行closeThis()，不成功作出提示（Toast）
 */
public class RegisterAct extends BaseActionBarReturnAct implements View.OnClickListener {
    /**
     * Message what codes set on each HttpReq so the shared handler can tell which request a
     * response belongs to.
     */
    private static final int GET_SMS_CODE = 1;
    private static final int GET_SMS_CODE_AGAIN = 2;
    private static final int VAILD_SMS_CODE = 3;
    /**
     * Created in onCreate with 120000 ms and 1000 ms ticks. It is started on entering stage two
     * and again after each successful resend, and cancelled in onDestroy.
     */
    private TimeCount timeCount;//计时器
    /**
     * Set false on every countdown tick and true when the countdown ends.
     */
    private boolean isClickSend = false;
    private boolean isVoiceSent = false;//语音验证码已发送，不再显示其View

    private View view1;//第一步开始视图
    private View view2;//第二步收取验证码视图
    private View view3;//第三步输入密码视图

    /**
     * Raw text of the first password field, kept untrimmed and sent as-is at registration.
     */
    private String password;//密码

    private TextView txtView1;//第一步tag
    private TextView txtView2;//第二步tag
    private TextView txtView3;//第三步tag
    private TextView agreenMentTxt;//《用户协议》文本按钮

    private EditText mobile_edit;//输入手机号
    private EditText smscode_edit;//输入验证码
    private EditText invite_code_edit;//输入邀请码
    private EditText pwd_edit;//输入第一次密码框
    private EditText pwd_agagin_edit;//确认输入密码

    private Button btn_get_smscode;//点击获取验证码
    private Button btn_get_smscode_again;
    private Button btn_vaild_smscode;
    private Button btn_sumbit_pwd;

    private View helpView;
    private View voiceView;

    private DialogReq dialogReq;
    private MyDialog dialog;
    private String dialogBody;

    /**
     * Trimmed phone text. It stays null until the field is first edited, which verifySendCodo uses
     * to leave the send button alone.
     */
    private String mobileNum;//这里只验证手机号是否对，不对点击获取验证码没用；
    /**
     * Trimmed SMS code, sent both to the code check and to the final registration.
     */
    private String smsCode;
    /**
     * Optional activity class name from the launching intent's extras, read by closeThis.
     */
    private String toActName;

    /**
     * Agreement dialog, built on the first click and reused afterwards.
     */
    private AlertDialog dlg;
    private CheckBox checkBox;
    /**
     * Handles responses for the three requests tagged with the constants above. Each response
     * arrives as a JSON string under the bundle key response, with a boolean success and a msg.
     * The mask raised by the request method is removed first, whatever the outcome.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MaskHelper.unmask(RegisterAct.this);
            String rp = msg.getData().getString("response");
            JSONObject json = JSONObject.parseObject(rp);
            json.getString("msg");
            switch (msg.what) {
                // A sent code moves to stage two. A failure keeps the phone panel and shows the
                // server's msg.
                case GET_SMS_CODE:
                    boolean success = json.getBooleanValue("success");
                    if (success) {
                        updateTwoView();
                    } else {
                        Toast.makeText(RegisterAct.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case GET_SMS_CODE_AGAIN:
                    // A sent code restarts the countdown, so the resend button stays locked for
                    // another 120 s. A failure is shown and the button stays usable.
                    if (json.getBooleanValue("success")) {
                        timeCount.start();
                    } else {
                        Toast.makeText(RegisterAct.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // A valid code opens the password panel. Otherwise the user stays on the code
                // panel with the server's msg.
                case VAILD_SMS_CODE:
                    boolean checked = json.getBooleanValue("success");
                    if(checked){
                         updateThreeView();
                    }else{
                        Toast.makeText(RegisterAct.this,json.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.register);
        setContentView(R.layout.common_register);
        // 120000 ms with 1000 ms ticks makes the resend label count down from about 119 s. The
        // timer is only started once stage two opens.
        timeCount = new TimeCount(120000, 1000);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            toActName = bundle.getString("toActName");
        }
        LogMgr.getInstance(this).logClientInfo("RegisterAct");
        // Assigns every widget field, so it must run before any view is touched.
        initAct();
        // The fallback text is used when the string manager has no entry for this key. It becomes
        // the body of the voice-code dialog.
        dialogBody = MainApp.getStringMgr().get("RegisterAct_400call", "验证码将以示例网客服电话400-000-0000通知您，请注意接听。");
    }

    //初始化
    private void initAct(){
        txtView1 = (TextView) findViewById(R.id.txt1);
        txtView2 = (TextView) findViewById(R.id.txt2);
        txtView3 = (TextView) findViewById(R.id.txt3);
        agreenMentTxt = (TextView)findViewById(R.id.agreement);
        agreenMentTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        agreenMentTxt.setOnClickListener(this);

        // Only the phone panel starts visible. updateOneView at the end of initAct repeats this
        // and sets the label colours.
        view1 = findViewById(R.id.phone_enter_view);
        view1.setVisibility(View.VISIBLE);
        view2 = findViewById(R.id.smscode_vailed_view);
        view2.setVisibility(View.GONE);
        view3 = findViewById(R.id.register_password_view);
        view3.setVisibility(View.GONE);
        helpView =  findViewById(R.id.helpButton);
        helpView.setOnClickListener(this);
        voiceView = findViewById(R.id.smscode_voice_view);
        // The voice-code entry stays hidden until the countdown drops below 100 s.
        voiceView.setVisibility(View.GONE);
        voiceView.setOnClickListener(this);

        checkBox = (CheckBox) findViewById(R.id.agreement_check);
        // Ticking or unticking the agreement re-runs the phone check, so the send button reflects
        // both the number and the agreement.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                verifySendCodo(); //动态提交验证
            }
        });

        mobile_edit = (EditText) findViewById(R.id.register_phone);
        mobile_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mobileNum = s.toString().trim();
                verifySendCodo();//动态提交验证
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        smscode_edit = (EditText) findViewById(R.id.edit_smscode);
        smscode_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                smsCode = s.toString().trim();
                // The check button is enabled only for a non-blank code with the agreement ticked.
                // This is evaluated on each code edit.
                if(StringUtils.isNotBlank(smsCode) && checkBox.isChecked()){
                    btn_vaild_smscode.setClickable(true);
                    // The listener is attached only here, so the button does nothing until a code
                    // has been typed.
                    btn_vaild_smscode.setOnClickListener(RegisterAct.this);
                    btn_vaild_smscode.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_press_anim));
                }else{
                    btn_vaild_smscode.setClickable(false);
                    btn_vaild_smscode.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_unclick_draw));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        invite_code_edit = (EditText)findViewById(R.id.edit_invite_code);

        pwd_edit = (EditText) findViewById(R.id.edit_password);
        pwd_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Not trimmed, unlike the confirmation field.
                password = s.toString();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit of the first password disables submit. Only the next edit of the
                // confirmation field can enable it again.
                btn_sumbit_pwd.setClickable(false);
            }
        });
        pwd_agagin_edit = (EditText) findViewById(R.id.edit_password_again);
        pwd_agagin_edit.addTextChangedListener(new TextWatcher() {
            String passwordAgain;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordAgain  = s.toString().trim();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Submit is disabled before each confirmation change and re-evaluated in
                // afterTextChanged.
                btn_sumbit_pwd.setClickable(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables submit only when the trimmed confirmation equals the untrimmed first
                // password and the agreement is ticked. For example, abc123 in both fields enables
                // it, but a first password of abc123 followed by a space never matches.
                if (passwordAgain.equals(password) && checkBox.isChecked()) {
                    btn_sumbit_pwd.setClickable(true);
                    btn_sumbit_pwd.setOnClickListener(RegisterAct.this);
                    btn_sumbit_pwd.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_press_anim));
                } else {
                    btn_sumbit_pwd.setClickable(false);
                    btn_sumbit_pwd.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_unclick_draw));
                }
            }
        });

        btn_get_smscode = (Button) findViewById(R.id.number_entered_button);
        btn_get_smscode.setWidth(DisplayUtils.getScreenWidth(this) * 0);
        btn_get_smscode_again = (Button) findViewById(R.id.get_smscode_again_button);
        btn_get_smscode_again.setOnClickListener(this);
        btn_vaild_smscode = (Button) findViewById(R.id.smscode_vailed_button);
        btn_vaild_smscode.setWidth(DisplayUtils.getScreenWidth(this) * 0);
        btn_sumbit_pwd = (Button) findViewById(R.id.register_password_sumbit);
        btn_sumbit_pwd.setWidth(DisplayUtils.getScreenWidth(this) * 0);
        // Puts the screen in its starting state: the stage-one panel with its label highlighted.
        updateOneView();
    }

    //动态验证提交
    public void verifySendCodo() {
        if (mobileNum != null) { //手机号为空时还未输入过，此时不更新btn_get_smscode
            if (isMobileAllowable(mobileNum)) {
                btn_get_smscode.setClickable(true);
                // The click listener is attached only once a valid number appears, so until then
                // the button does nothing.
                btn_get_smscode.setOnClickListener(this);
                btn_get_smscode.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_press_anim));
            } else {
                btn_get_smscode.setClickable(false);
                btn_get_smscode.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_unclick_draw));
            }
        }
    }

    private boolean isMobileAllowable(String number) {
        // Accepts exactly 11 digits starting with 1. For example, 13812345678 passes, while
        // 1381234567 (10 digits) and 23812345678 fail. The agreement box must also be ticked.
        Pattern pattern = Pattern.compile("^(1)\\d{10}$");
        Matcher matcher = pattern.matcher(number);
        if (matcher.matches() && checkBox.isChecked()) {
            return true;
        } else {
            return false;
        }
    }

    //页面更新
    private void updateOneView() {
        view1.setVisibility(View.VISIBLE);
        view2.setVisibility(View.GONE);
        view3.setVisibility(View.GONE);
        // The current stage's label gets the gray font colour and the other two get thin1. The two
        // update methods below follow the same scheme.
        txtView1.setTextColor(getResources().getColor(R.color.theme_font_gray));
        txtView2.setTextColor(getResources().getColor(R.color.theme_font_thin1));
        txtView3.setTextColor(getResources().getColor(R.color.theme_font_thin1));
    }

    private void updateTwoView() {
        view1.setVisibility(View.GONE);
        view2.setVisibility(View.VISIBLE);
        view3.setVisibility(View.GONE);
        txtView1.setTextColor(getResources().getColor(R.color.theme_font_thin1));
        txtView2.setTextColor(getResources().getColor(R.color.theme_font_gray));
        txtView3.setTextColor(getResources().getColor(R.color.theme_font_thin1));
        // Entering stage two starts the countdown that locks the resend button and later reveals
        // the voice option.
        timeCount.start();
    }

    private void updateThreeView() {
        view1.setVisibility(View.GONE);
        view2.setVisibility(View.GONE);
        view3.setVisibility(View.VISIBLE);
        txtView1.setTextColor(getResources().getColor(R.color.theme_font_thin1));
        txtView2.setTextColor(getResources().getColor(R.color.theme_font_thin1));
        txtView3.setTextColor(getResources().getColor(R.color.theme_font_gray));
    }

    @Override
    public void onClick(View view) {
        // Clicks are routed by comparing the view with each stored widget. All buttons share this
        // one listener.
        if(view == agreenMentTxt){
            if (dlg == null) {
                LogMgr.getInstance(this).logClientInfo("RegisterAct_agreenMentTxt");
                dlg = new AlertDialog.Builder(this).create();
                View v = LayoutInflater.from(this).inflate(R.layout.user_agreement, null);
                dlg.setView(v);
                TextView text = (TextView)v.findViewById(R.id.centext);
                Button confirmButton = (Button) v.findViewById(R.id.confirmButton);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.cancel();
                    }
                });
                // Reads the whole raw agreement file into a buffer sized by available(), decodes
                // it as GBK and renders it as HTML. On an IOException the dialog opens with its
                // layout's own text.
                InputStream is = getResources().openRawResource(R.raw.user_agreement);
                byte[] buf = null;
                try {
                    buf = new byte[is.available()];
                    is.read(buf);
                    String res = new String(buf, "GBK");
                    is.close();
                    text.setText(Html.fromHtml(res));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Shown on every click. A dialog built earlier is reused without rereading the file.
            dlg.show();
        }else if(view == helpView){
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
        }else if( view == voiceView){
            dialogVoiceCode(dialogBody);
        }else if( view == btn_get_smscode){
            // Both send buttons post to the same endpoint and differ only in the what code. That
            // code decides whether the handler opens stage two or restarts the countdown.
            getSmsCode(GET_SMS_CODE);
        }else if( view == btn_get_smscode_again){
            getSmsCode(GET_SMS_CODE_AGAIN);
        }else if(view == btn_vaild_smscode){
            vaildSmsCode();
        }else if(view == btn_sumbit_pwd){
            registerMobile();
        }
    }

    private void vaildSmsCode(){
        // The mask blocks input until the shared handler removes it.
        MaskHelper.mask(RegisterAct.this, "正在向服务器发送请求");
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobileNum);
        params.put("smsCode", smsCode);
        // The invite code typed in stage two is sent only with this check. The code request and
        // registration send an empty one.
        params.put("inviteCode", invite_code_edit.getText().toString());
        params.put("emm", LogMgr.getInstance(this).getModelPath("RegisterAct_vaildSmsCode"));
        HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/UserAction/checkCode.do");
        req.setParams(params);
        // Routes the response to the handler branch that opens stage three.
        req.setWhat(VAILD_SMS_CODE);
        HttpUtils.post(this, req, handler);
    }

    @Override
    public void onReturnClick(View v) {
        super.onReturnClick(v);
    }

    private void getSmsCode(int type) {
        MaskHelper.mask(RegisterAct.this, "正在向服务器发送请求");
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobileNum);
        params.put("inviteCode",""); //邀请码此处传空
        params.put("emm", LogMgr.getInstance(this).getModelPath("RegisterAct_getSmsCode"));
        HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/UserAction/registerSmsCode.do", params);
        req.setWhat(type);
        HttpUtils.post(this, req, handler);
    }

    /**
     * Drives the resend button during stage two. Each tick keeps the button disabled and shows the
     * remaining seconds, and onFinish restores its label and enables it.
     */
    private class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btn_get_smscode_again.setText("获取验证码");
            btn_get_smscode_again.setClickable(true);
            btn_get_smscode_again.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_press_anim));
            isClickSend = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btn_get_smscode_again.setClickable(false);
            btn_get_smscode_again.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_unclick_draw));

            // Integer division truncates the remaining time, so 119400 ms shows as (119)秒.
            btn_get_smscode_again.setText("(" + millisUntilFinished / 1000 +")" + "秒");
            // With a 120 s countdown, this is true from the first tick under 100000 ms, about 20 s
            // after the code was sent. The GONE check keeps the view from being set again on every
            // later tick, and a voice code once sent keeps it hidden.
            if(millisUntilFinished < 100000 && voiceView.getVisibility() == View.GONE && !isVoiceSent){
                voiceView.setVisibility(View.VISIBLE);
            }
            isClickSend = false;
        }
    }

    private void dialogVoiceCode(String body){
        showdialog(body);
    }

    private void showdialog(String body) {
        try {
            // The dialog wrapper and its MyDialog are each built once with the body from the first
            // call, so later bodies are not applied.
            if (dialogReq == null) {
                dialogReq = new DialogReq(createDialog(body));
            }
            DialogUtils.showDialog(RegisterAct.this, dialogReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built once and cached in dialog. The right button requests the voice code and the left one
     * only dismisses.
     */
    private MyDialog createDialog(String body) {
        if (dialog == null) {
            dialog = new MyDialog(this);
            dialog.setTitle(getString(R.string.register_get_smscode));
            dialog.setBody(body);
            dialog.setLeftButtonText(getString(R.string.button_cancel),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialogReq.dismiss();
                        }
                    });
            dialog.setRightButtonText(getString(R.string.button_ok),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Requests a voice code for the current number with an empty invite
                            // code, then closes the dialog.
                            getVoiceCode(mobileNum,"");
                            dialogReq.dismiss();
                        }
                    });
        }
        return dialog;
    }

    /**
     * Posts with its own handler, so the shared handler's what codes play no part here. It shows
     * its own mask, which this handler removes.
     */
    private void getVoiceCode(String phonenum,String inviteCode){
        MaskHelper.mask(RegisterAct.this, "正在向服务器发送请求");
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", phonenum);
        params.put("inviteCode", inviteCode);
        HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/UserAction/registerVoiceCode.do", params);
        HttpUtils.post(this, req, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                MaskHelper.unmask(RegisterAct.this);
                String rp = msg.getData().getString("response");
                JSONObject json = JSONObject.parseObject(rp);
                json.getString("msg");
                boolean success = json.getBooleanValue("success");
                if (success) {
                    Toast.makeText(RegisterAct.this,
                            MainApp.getStringMgr().get("RegisterAct_sendVoice", "验证码已发送，请注意接听"),
                            Toast.LENGTH_SHORT).show();
                    // The countdown's next ticks leave this view hidden.
                    isVoiceSent = true;
                    voiceView.setVisibility(View.GONE);
                } else {
                    Toast.makeText(RegisterAct.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void registerMobile(){
        // The mask stays until this request's own handler runs.
        MaskHelper.mask(this, "正在提交至服务器.....");
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", mobileNum);
        params.put("password", password);
        // The password is sent in plain form, with isEncrypt set to false, and the device IMEI is
        // sent as tokenKey.
        params.put("isEncrypt", "false");
        params.put("tokenKey", MainApp.getDeviceMgr().getDeviceInfo().getImei());
        params.put("inviteCode", "");
        params.put("smscode", smsCode);
        params.put("emm", LogMgr.getInstance(this).getModelPath("RegisterAct_registerMobile"));
        HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/UserAction/registerNew.do", params);
        // Caching is switched off for this post.
        req.setShouldCache(false);
        HttpUtils.post(this, req, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                MaskHelper.unmask(RegisterAct.this);
                String rp = msg.getData().getString("response");
                JSONObject json = JSONObject.parseObject(rp);
                if (json.getBooleanValue("success")) {
                    // The result field holds a JSON string that is parsed a second time. It is
                    // then passed to the user manager with a UserInfo whose login name is the
                    // phone number.
                    String resultStr = json.getString("result");
                    JSONObject result = JSONObject.parseObject(resultStr);
                    UserInfo userInfo = new UserInfo();
                    userInfo.setLoginName(mobileNum);
                    MainApp.getUserMgr().setUserInfo(userInfo,result);
                    SecretInfo secretInfo = new SecretInfo();
                    // The token is read from the top level of the response, not from result.
                    secretInfo.setToken(json.getString("token"));
                    MainApp.getSecretMgr().setSecretInfo(secretInfo);
                    // Called only after the user info and token are stored.
                    closeThis();
                } else {
                    Toast.makeText(RegisterAct.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The countdown would otherwise keep ticking on this screen's views.
        timeCount.cancel();
        super.onDestroy();
    }

    private void closeThis(){
        // If a target activity name came in the extras, it replaces this screen and gets the same
        // extras. A target that is not a class name (e.g. QRCODE_ACT) is routed through JSMgr.
        if (StringUtils.isNotBlank(toActName)) {
            try
            {
                ActivityHelper.replaceAct(this, Class.forName(toActName), getIntent().getExtras());
            }
            catch (ClassNotFoundException e)
            {
                // finish runs before the JSMgr routing, so this screen closes whichever path is
                // taken.
                finish();
                new JSMgr(this).toAct(toActName, getIntent().getExtras());
            }
        } else {
            // With no target named, the screen simply closes.
            finish();
        }
    }
}

/*
 * Two-step password recovery for an account identified by a phone number or email passed in the
 * intent. The first step requests a check code, starts a 60-second countdown and verifies the
 * entered code; a success event swaps the verify layout for the bind layout. The second step sends
 * the stored code with a new password, and a success event finishes the screen and opens
 * EntryActivity_. inputType 1 selects the phone requests and 2 the email requests; any other value
 * sends nothing.
 */
package com.zallato.gallery.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.github.yoojia.fireeye.StaticPattern;
import com.github.yoojia.fireeye.ValuePattern;
import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.request.GetCheckCodeForEmailRequest;
import com.zallato.gallery.network.request.GetCheckCodeForMobileRequest;
import com.zallato.gallery.network.request.LostEmailAccountRequest;
import com.zallato.gallery.network.request.LostPhoneAccountRequest;
import com.zallato.gallery.network.request.VerifyEmailForAccountRequest;
import com.zallato.gallery.network.request.VerifyPhoneForAccountRequest;
import com.zallato.gallery.service.AppManager;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.AppUtil2;
import com.zallato.gallery.util.AppLogger;
import com.umeng.analytics.MobclickAgent;

/**
 * 忘记密码（帐号绑定）Activity
 */
public class LostBindActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LostBindActivity.class.getSimpleName() + ":";

    /**
     * Form validators built in initViews; test() must pass before a verify or bind request is
     * sent.
     */
    private com.github.yoojia.fireeye.FireEye checkCodeValidator;
    private com.github.yoojia.fireeye.FireEye passwordValidator;
    //获取验证码的倒计时秒数
    private int countdownSeconds;
    //用户输入的验证码
    private String checkCode;
    private String newPassword;
    //手机号码或邮箱
    private String emailOrMobile;
    //输入类型，手机号码或邮箱
    private int inputType;

    Button getCodeButton;

    EditText checkCodeInput;

    Button verifyButton;

    EditText passwordInput;

    Button bindButton;

    Button toLoginButton;

    TextView countdownText;

    View verifyLayout;

    View bindLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setStatusBarColor(this, R.color.content_bg);
        emailOrMobile = getIntent().getStringExtra("bundle_key_email_or_mobile");
        // A missing input type extra gives -1. onClick then still starts the countdown but sends
        // no request.
        inputType = getIntent().getIntExtra("bundle_key_input_type", -1);
    }

    public void onEvent(Events.StatusTargetEvent statusEvent) {
        loadingDialog.dismiss();
    }

    public void onEvent(Events.TextValueEvent messageEvent) {
        loadingDialog.dismiss();
        AppLogger.logDebug(TAG, "onEvent:MessageEvent:" + messageEvent.getText());
        if (!TextUtils.isEmpty(messageEvent.getText())) {
            showMessage(messageEvent.getText());
        }
    }

    /**
     * Must run after the view fields are set. The screen opens on the verify layout with the bind
     * layout hidden. The code must be present and not blank, and the password must be 6 to 18
     * characters.
     */
    void initViews() {
        getCodeButton.setOnClickListener(this);
        toLoginButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        verifyLayout.setVisibility(View.VISIBLE);
        bindLayout.setVisibility(View.GONE);
        checkCodeValidator = new com.github.yoojia.fireeye.FireEye(this);
        //短信验证码和邮箱验证码均得满足
        checkCodeValidator.add(checkCodeInput, StaticPattern.Required, StaticPattern.NotBlank);
        passwordValidator = new com.github.yoojia.fireeye.FireEye(this);
        passwordValidator.add(passwordInput, ValuePattern.Required, ValuePattern.MinLength.setValue(6L), ValuePattern.MaxLength.setValue(18L));
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(context);
    }

    @Override
    protected void onDestroy() {
        // Clears pending countdown ticks so none reach the views after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.getCheckCode:
                // Resets the countdown and posts the first tick at once. The request below goes
                // out whatever the countdown state.
                countdownSeconds = 60;
                handler.sendEmptyMessage(10);
                switch (inputType) {
                    case 1:
                        AppManager.getInstance(context).dispatch(new AppManager.Cmd("cmd_retrofit_spice_request", new GetCheckCodeForMobileRequest(emailOrMobile, 1)));
                        break;
                    case 2:
                        AppManager.getInstance(context).dispatch(new AppManager.Cmd("cmd_retrofit_spice_request", new GetCheckCodeForEmailRequest(emailOrMobile, 1)));
                        break;
                    default:
                        break;
                }
                break;
            case R.id.do_check:
                //校验验证码
                if (checkCodeValidator.test().passed) {
                    loadingDialog.show();
                    checkCode = checkCodeInput.getText().toString();
                    switch (inputType) {
                        case 1:
                            AppManager.getInstance(context).dispatch(new AppManager.Cmd("cmd_retrofit_spice_request", new VerifyPhoneForAccountRequest(emailOrMobile, checkCode)));
                            break;
                        case 2:
                            AppManager.getInstance(context).dispatch(new AppManager.Cmd("cmd_retrofit_spice_request", new VerifyEmailForAccountRequest(emailOrMobile, checkCode)));
                            break;
                        default:
                            break;
                    }
                }
                break;
            case R.id.bind_with_pwd:
                if (passwordValidator.test().passed) {
                    loadingDialog.show();
                    newPassword = passwordInput.getText().toString();
                    switch (inputType) {
                        case 1:
                            // checkCode was saved when verify was tapped. The bind form only
                            // appears after a verify success event, so the code entered at that
                            // step is sent.
                            AppManager.getInstance(context).dispatch(new AppManager.Cmd("cmd_retrofit_spice_request", new LostPhoneAccountRequest(emailOrMobile, checkCode, newPassword)));
                            break;
                        case 2:
                            AppManager.getInstance(context).dispatch(new AppManager.Cmd("cmd_retrofit_spice_request", new LostEmailAccountRequest(emailOrMobile, checkCode, newPassword)));
                            break;
                        default:
                            break;
                    }
                }
                break;
            case R.id.to_login:
                AppUtil2.startActivity(this, EntryActivity_.class);
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Bound to the looper of the thread that builds the activity. Message 10 is the countdown
     * tick: from 60 the first tick shows 59 and schedules the next one a second later. The
     * sixtieth tick shows 0, and the tick after hides the text and brings the get-code button
     * back. Message 11 shows its obj as a toast when present.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11:
                    if (msg.obj != null) {
                        Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    // Runs for message 11 only, not for the countdown ticks.
                    loadingDialog.dismiss();
                    break;
                case 10:
                    if (countdownSeconds == 0) {
                        countdownText.setVisibility(View.GONE);
                        getCodeButton.setVisibility(View.VISIBLE);
                    } else {
                        countdownSeconds--;
                        getCodeButton.setVisibility(View.GONE);
                        countdownText.setVisibility(View.VISIBLE);
                        countdownText.setText(getString(R.string.get_check_code_wait_time, countdownSeconds));
                        sendEmptyMessageDelayed(10, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 邮箱校验返回结果
     */
    public void onEvent(Events.ChangeEvent changeEvent) {
        // Email and phone verification results both end in showVerifiedState.
        AppLogger.logDebug(TAG, "onEvent:SucVerifyEmailForAccountEvent:" + changeEvent);
        showVerifiedState();
    }

    /**
     * 短信校验返回结果
     */
    public void onEvent(Events.SuccessEvent successEvent) {
        AppLogger.logDebug(TAG, "onEvent:SucVerifyPhoneForAccountEvent:" + successEvent);
        showVerifiedState();
    }

    /**
     * 更换布局
     */
    private void showVerifiedState() {
        // Closes the loading dialog opened by the verify tap and shows the password form in place
        // of the code form.
        loadingDialog.dismiss();
        verifyLayout.setVisibility(View.GONE);
        bindLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 邮箱（密码取回）
     */
    public void onEvent(Events.SaveEvent saveEvent) {
        // Email and phone reset results share finishAndRedirect, so both show the same toast and
        // land on the entry screen.
        AppLogger.logDebug(TAG, "onEvent:SucLostEmailAccountEvent:" + saveEvent);
        finishAndRedirect();
    }


    /**
     * 手机（密码取回）
     */
    public void onEvent(Events.CloseEvent closeEvent) {
        AppLogger.logDebug(TAG, "onEvent:SucLostPhoneAccountEvent:" + closeEvent);
        finishAndRedirect();
    }

    /**
     * 返回登录/注册页面
     */
    private void finishAndRedirect() {
        loadingDialog.dismiss();
        showToast(R.string.change_pwd_suc);
        finish();
        AppUtil2.startActivity(context, EntryActivity_.class);
    }
}

/*
 * Second step of account binding. It takes the email or mobile value and its type from the
 * launching intent, lets the user request a check code, verifies the code, and then sets a
 * password to bind. Each network step is dispatched through AppManager as a request command, and
 * results return as EventBus events. A verify success swaps the code step for the password step, a
 * bind success fetches an OAuth2 token, the token event starts a user login, and the login event
 * saves the login name, finishes this screen and passes the author to AppUtil2.handleLogin.
 * timerHandler runs the resend countdown. initViews needs the view fields to be filled first, and
 * BindActivity_ does that after the layout is set.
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
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.request.BindEmailAccountRequest;
import com.zallato.gallery.network.request.BindPhoneAccountRequest;
import com.zallato.gallery.network.request.GetCheckCodeForEmailRequest;
import com.zallato.gallery.network.request.GetCheckCodeForMobileRequest;
import com.zallato.gallery.network.request.GetOauth2TokenRequest;
import com.zallato.gallery.network.request.LoginUserRequest;
import com.zallato.gallery.network.request.VerifyEmailForAccountRequest;
import com.zallato.gallery.network.request.VerifyPhoneForAccountRequest;
import com.zallato.gallery.service.AppManager;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.AppUtil2;
import com.umeng.analytics.MobclickAgent;

public class BindActivity extends BaseActivity implements View.OnClickListener {
    
    private static final String logTag3 = BindActivity.class.getSimpleName() + ":";
    
    Button toLoginButton;
    
    View step1Layout;
    EditText checkCodeInput;
    Button doCheckButton;
    
    View step2Layout;
    EditText passwordInput;
    Button bindPasswordButton;
    
    Button getCheckCodeButton;
    TextView waitTimeText;
    
    private com.github.yoojia.fireeye.FireEye codeValidator;
    private com.github.yoojia.fireeye.FireEye passwordValidator;
    /**
     * checkCode is captured when the code is verified and reused in the bind request, so later
     * edits to the code field do not change what bind sends. password is reused for the token and
     * login requests.
     */
    private String emailOrMobile, password, checkCode;
    /**
     * Holds -1 when the intent extra is absent. Each request switch below dispatches only for 1 or
     * 2.
     */
    private int inputType;
    
    /**
     * Seconds left before another code can be requested. It is set to 60 on click and decremented
     * once per tick by timerHandler.
     */
    private int countdown;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置系统顶部主题颜色
        super.onCreate(savedInstanceState);
        AppUtil.setStatusBarColor(this, R.color.content_bg);
        // These keys match the bundle that BindInputActivity builds before starting this screen.
        emailOrMobile = getIntent().getStringExtra("bundle_key_email_or_mobile");
        // inputType 1 手机号 2 邮箱
        inputType = getIntent().getIntExtra("bundle_key_input_type", -1);
    }
    
    /**
     * Called from BindActivity_.onViewChanged after every view field is assigned. Calling it
     * earlier would dereference null views.
     */
    void initViews() {
        getCheckCodeButton.setOnClickListener(this);
        toLoginButton.setOnClickListener(this);
        doCheckButton.setOnClickListener(this);
        bindPasswordButton.setOnClickListener(this);
        
        // The screen starts on the code step. The password step is revealed only by showBindStep.
        step1Layout.setVisibility(View.VISIBLE);
        step2Layout.setVisibility(View.GONE);
        
        codeValidator = new com.github.yoojia.fireeye.FireEye(this);
        // The code must be present and non-blank, or do_check sends nothing.
        codeValidator.add(checkCodeInput, StaticPattern.Required, StaticPattern.NotBlank);
        passwordValidator = new com.github.yoojia.fireeye.FireEye(this);
        // The password must be between 6 and 18 characters. For example, a 3-character password
        // fails MinLength and nothing is sent.
        passwordValidator.add(passwordInput, ValuePattern.Required,
                ValuePattern.MinLength.setValue(6L), ValuePattern.MaxLength.setValue(18L));
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page session to the Umeng analytics agent. onPause sends the matching call.
        MobclickAgent.onResume(context);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }
    
    @Override
    protected void onDestroy() {
        // Drops any pending countdown ticks so the handler cannot touch this activity's views
        // after it is destroyed.
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    
    /**
     * what 10 is a one-second tick. Starting from 60, each tick decrements and reschedules, so the
     * text shows 59 down to 0. On the tick that finds 0, the button returns. what 11 toasts
     * msg.obj when it is non-null. Every message except a tick dismisses loadingDialog.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    if (countdown == 0) {
                        waitTimeText.setVisibility(View.GONE);
                        getCheckCodeButton.setVisibility(View.VISIBLE);
                    } else {
                        countdown--;
                        getCheckCodeButton.setVisibility(View.GONE);
                        waitTimeText.setVisibility(View.VISIBLE);
                        // The format argument is the already-decremented value. So the click that
                        // sets 60 shows 59 on the first tick.
                        waitTimeText.setText(getString(R.string.get_check_code_wait_time,
                                countdown));
                        this.sendEmptyMessageDelayed(10, 1000L);
                    }
                    break;
                case 11:
                    if (msg.obj != null) {
                        Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            if (msg.what != 10) {
                loadingDialog.dismiss();// 公共部分做消解处理
            }
        }
    };
    
    /**
     * A StatusTargetEvent only ends the loading state and shows no message.
     */
    public void onEvent(Events.StatusTargetEvent event) {
        loadingDialog.dismiss();
    }
    
    /**
     * Request text such as an error closes the dialog, and non-empty text is toasted.
     * BindActivity_ posts that toast to the main thread.
     */
    public void onEvent(Events.TextValueEvent event) {
        loadingDialog.dismiss();
        AppLogger.logDebug(logTag3, "onEvent:MessageEvent:" + event.getText());
        if (!TextUtils.isEmpty(event.getText())) {
            showToast(event.getText());
        }
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.getCheckCode:
                // The countdown starts before the request is dispatched. On the first tick the
                // button hides and the wait text appears, whatever the request's outcome.
                countdown = 60;
                timerHandler.sendEmptyMessage(10);
                switch (inputType) {
                    case 1:
                        AppManager.getInstance(context).dispatch(
                                new AppManager.Cmd("cmd_retrofit_spice_request",
                                        new GetCheckCodeForMobileRequest(emailOrMobile, 0)));
                        break;
                    case 2:
                        AppManager.getInstance(context).dispatch(
                                new AppManager.Cmd("cmd_retrofit_spice_request",
                                        new GetCheckCodeForEmailRequest(emailOrMobile, 0)));
                        break;
                }
                break;
            case R.id.do_check:
                // test() checks every rule on the code field. If any rule fails, no dialog is
                // shown and no request is sent.
                if (codeValidator.test().passed) {
                    loadingDialog.show();
                    checkCode = checkCodeInput.getText().toString();
                    switch (inputType) {
                        case 1:
                            AppManager.getInstance(context).dispatch(
                                    new AppManager.Cmd("cmd_retrofit_spice_request",
                                            new VerifyPhoneForAccountRequest(emailOrMobile, checkCode)));
                            break;
                        case 2:
                            AppManager.getInstance(context).dispatch(
                                    new AppManager.Cmd("cmd_retrofit_spice_request",
                                            new VerifyEmailForAccountRequest(emailOrMobile, checkCode)));
                            break;
                    }
                }
                break;
            case R.id.bind_with_pwd:
                if (passwordValidator.test().passed) {
                    loadingDialog.show();
                    // Kept in the field because fetchOauthToken and the login request need it
                    // after the bind succeeds.
                    password = passwordInput.getText().toString();
                    switch (inputType) {
                        case 1:
                            AppManager.getInstance(context).dispatch(
                                    new AppManager.Cmd("cmd_retrofit_spice_request",
                                            new BindPhoneAccountRequest(emailOrMobile, checkCode, password)));
                            break;
                        case 2:
                            AppManager.getInstance(context).dispatch(
                                    new AppManager.Cmd("cmd_retrofit_spice_request",
                                            new BindEmailAccountRequest(emailOrMobile, checkCode, password)));
                            break;
                    }
                }
                break;
            case R.id.to_login:
                AppUtil2.startActivity(this, EntryActivity_.class);
                break;
        }
    }
    
    /**
     * Both this event and SuccessEvent advance to the password step. Their log tags name the email
     * and phone verify successes.
     */
    public void onEvent(Events.ChangeEvent event) {
        AppLogger.logDebug(logTag3, "onEvent:SucVerifyEmailForAccountEvent:" + event);
        showBindStep();
    }
    
    public void onEvent(Events.SuccessEvent event) {
        AppLogger.logDebug(logTag3, "onEvent:SucVerifyPhoneForAccountEvent:" + event);
        showBindStep();
    }
    
    /**
     * Dismisses the dialog that do_check showed, then hides the code step and shows the password
     * step.
     */
    private void showBindStep() {
        loadingDialog.dismiss();
        step1Layout.setVisibility(View.GONE);
        step2Layout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Both this event and CancelEvent mean a bind finished. Their log tags name the phone and
     * email bind successes.
     */
    public void onEvent(Events.DismissEvent event) {
        AppLogger.logDebug(logTag3, "onEvent:SucBindPhoneAccountEvent:" + event);
        // 系统决定完成绑定
        onBindSuccess();
    }
    
    public void onEvent(Events.CancelEvent event) {
        AppLogger.logDebug(logTag3, "onEvent:SucBindEmailAccountEvent:" + event);
        // 系统决定完成绑定
        onBindSuccess();
    }
    
    /**
     * The dialog is dismissed and then shown again at once, because fetchOauthToken shows it
     * itself.
     */
    private void onBindSuccess() {
        loadingDialog.dismiss();
        fetchOauthToken();
    }
    
    private void fetchOauthToken() {
        loadingDialog.show();
        // Uses grant type password with the bound address and the new password. The runtime class
        // is passed as the target, so onEvent(TokenEvent) can pick out its own reply.
        AppManager.getInstance(context).dispatch(
                new AppManager.Cmd("cmd_retrofit_spice_request", new GetOauth2TokenRequest(this.getClass(),
                        "password", emailOrMobile, password)));
    }
    
    public void onEvent(Events.TokenEvent event) {
        // getClass is compared exactly. A BindActivity_ instance accepts only events targeted at
        // BindActivity_, which is the class fetchOauthToken sends. Replies for other screens are
        // ignored.
        if (this.getClass().equals(event.getTargetClass())) {
            AppLogger.logDebug(logTag3, "onEvent:SucGetOauth2TokenEvent:" + event);
            // The token is saved before LoginUserRequest is dispatched.
            GalleryApplication.saveAuthorization(event.getToken());
            AppManager.getInstance(context).dispatch(
                    new AppManager.Cmd("cmd_retrofit_spice_request",
                            new LoginUserRequest(this.getClass(), emailOrMobile, password)));
        }
    }
    
    public void onEvent(Events.AuthorTargetEvent event) {
        if (this.getClass().equals(event.getTargetClass())) {
            loadingDialog.dismiss();
            // Stores the bound address under pref_key_previous_login_name before leaving the
            // screen.
            GalleryApplication.preferences.edit()
                    .putString("pref_key_previous_login_name", emailOrMobile).commit();
            AppLogger.logDebug(logTag3, "onEvent:SucLoginUserEvent:" + event);
            // finish is called before handleLogin, so this screen is already closing when the next
            // one opens.
            finish();
            AppUtil2.handleLogin(this, event.getAuthor()); // 直接跳转
        }
    }
    
}

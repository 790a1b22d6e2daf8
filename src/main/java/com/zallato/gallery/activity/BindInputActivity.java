/*
 * First step of account binding: the user enters a mobile number or an email. The value must first
 * pass a non-blank check. It is then classified by two regular expressions. A match starts
 * BindActivity_ with the value and its type in the extras, and no match shows input_error. The
 * to-login button opens EntryActivity_. Result events only close the loading dialog or toast their
 * text. BindInputActivity_ calls initViews once the layout's views are bound.
 */
package com.zallato.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.github.yoojia.fireeye.Form;
import com.github.yoojia.fireeye.StaticPattern;
import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.AppUtil2;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BindInputActivity extends BaseActivity implements View.OnClickListener {
    
    private static final String logTag4 = BindInputActivity.class.getSimpleName();
    
    Button nextButton;
    Button toLoginButton;
    
    EditText inputField;
    
    LinearLayout formLayout;
    
    com.github.yoojia.fireeye.FireEye inputValidator;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 系统顶栏颜色
        super.onCreate(savedInstanceState);
        AppUtil.setStatusBarColor(this, R.color.content_bg);
    }
    
    void initViews() {
        nextButton.setOnClickListener(this);
        toLoginButton.setOnClickListener(this);
        
        // Form limits the lookup to the form container, so the validator checks the same input
        // view that inputField holds.
        Form formFinder = new Form(findViewById(R.id.form));
        inputValidator = new com.github.yoojia.fireeye.FireEye(this);
        inputValidator.add(formFinder.byId(R.id.input), StaticPattern.Required,
                StaticPattern.NotBlank);
    }
    
    public void onEvent(Events.StatusTargetEvent event) {
        loadingDialog.dismiss();
    }
    
    public void onEvent(Events.TextValueEvent event) {
        loadingDialog.dismiss();
        AppLogger.logDebug(logTag4, "onEvent:MessageEvent:" + event.getText());
        if (!TextUtils.isEmpty(event.getText())) {
            showToast(event.getText());
        }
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.to_login:
                AppUtil2.startActivity(this, EntryActivity_.class);
                break;
            case R.id.next:
                // 检测输入
                String inputValue = inputField.getEditableText().toString();
                if (inputValidator.test().passed) {
                    // 1 手机 2 邮箱
                    int inputType = -1;
                    // Eleven digits with one of the listed prefixes. For example, 13912345678
                    // matches, while 12912345678 and the ten-digit 1391234567 do not.
                    Pattern phoneP = Pattern.compile("^(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$");
                    Matcher phoneM = phoneP.matcher(inputValue);
                    boolean phoneMatches = phoneM.matches();
                    
                    Pattern emailP = Pattern.compile("^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$", Pattern.CASE_INSENSITIVE);
                    Matcher emailM = emailP.matcher(inputValue);
                    boolean emailMatches = emailM.matches();
                    
                    if (!phoneMatches && !emailMatches) {
                        showToast(R.string.input_error);
                    } else {
                        // Only the email pattern accepts @, and only the phone pattern accepts an
                        // all-digit string, so at most one of them matches here. For example,
                        // 13912345678 yields 1.
                        inputType = emailMatches ? 2 : (phoneMatches ? 1 : inputType);
                        Bundle bundle = new Bundle();
                        bundle.putInt("bundle_key_input_type", inputType);
                        bundle.putString("bundle_key_email_or_mobile", inputValue);
                        // Starts BindActivity_ with ACTION_MAIN. The bundle keys match the ones
                        // BindActivity reads in onCreate.
                        AppUtil2.startActivityWithAction(this, Intent.ACTION_MAIN, BindActivity_.class, bundle);
                    }
                }
                break;
        }
    }
    
}

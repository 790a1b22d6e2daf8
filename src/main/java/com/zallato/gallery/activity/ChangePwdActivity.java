/*
 * Lets a signed-in user change their password by entering the old password, the new one and a
 * confirmation. setupForm attaches a validator to each field and runs only after
 * ChangePwdActivity_ has bound the view fields. onClick tests the validators in order and, once
 * all pass and the two new values match, dispatches a ChangeAccPwdRequest through AppManager. The
 * result comes back through the onEvent callbacks: a success event logs the user out and opens the
 * entry screen, a status event can refocus the old-password field, and a text event shows a server
 * message.
 */
package com.zallato.gallery.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.github.yoojia.fireeye.Form;
import com.github.yoojia.fireeye.MessageDisplay;
import com.github.yoojia.fireeye.StaticPattern;
import com.github.yoojia.fireeye.ValuePattern;
import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.request.ChangeAccPwdRequest;
import com.zallato.gallery.service.AppManager;
import com.zallato.gallery.util.AppUtil2;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.view.MyActionbar;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改密码
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
    private static final String logTag = ChangePwdActivity.class.getSimpleName();

    /**
     * The view fields stay null until ChangePwdActivity_ binds them from the layout, so setupForm
     * and onClick must only run after that binding.
     */
    MyActionbar actionbar;
    View form;
    EditText oldPwdInput;
    EditText newPwdInput;
    EditText confirmPwdInput;
    Button submitButton;
    /**
     * There is one validator per field, and onClick tests them separately so that the first
     * failing field can be singled out and focused.
     */
    com.github.yoojia.fireeye.FireEye oldPwdValidator;
    com.github.yoojia.fireeye.FireEye newPwdValidator;
    com.github.yoojia.fireeye.FireEye confirmPwdValidator;
    Form formValidator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtil.setStatusBarColor(this, AppUtil.getDefaultBarColor());
    }

    void setupForm() {
        actionbar.setMode(17,
                getString(R.string.change_pwd_title));

        // All three validators share this display: it clears the field's inline error and sends
        // the validation message to showMessage instead.
        final MessageDisplay listener = new MessageDisplay() {
            @Override
            public void dismiss(TextView view) {
                view.setError(null); //将错误输入框背景色去掉
            }

            @Override
            public void show(TextView view, String message) {
                view.setError(null);// 为了去掉默认的错误提示（显示在输入框上）
                showMessage(message);
            }
        };

        // 输入表单验证
        formValidator = new Form(form);

        // Form wraps the container view so that byId can find the inputs inside it. The old
        // password only has to be present and not blank, while the new and confirmation passwords
        // must be 6 to 18 characters long.
        oldPwdValidator = new com.github.yoojia.fireeye.FireEye(this);
        oldPwdValidator.setMessageDisplay(listener);
        oldPwdValidator.add(formValidator.byId(R.id.input_old), StaticPattern.Required,
                StaticPattern.NotBlank);

        newPwdValidator = new com.github.yoojia.fireeye.FireEye(this);
        newPwdValidator.setMessageDisplay(listener);
        newPwdValidator.add(formValidator.byId(R.id.input_new0), ValuePattern.Required,
                ValuePattern.MinLength.setValue(6L), ValuePattern.MaxLength.setValue(18L));

        confirmPwdValidator = new com.github.yoojia.fireeye.FireEye(this);
        confirmPwdValidator.setMessageDisplay(listener);
        confirmPwdValidator.add(formValidator.byId(R.id.input_new2), ValuePattern.Required,
                ValuePattern.MinLength.setValue(6L), ValuePattern.MaxLength.setValue(18L));

        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // The validators run in field order and stop at the first failure; that field gets
                // focus with the cursor placed after its last character.
                if (!oldPwdValidator.test().passed) {
                    formValidator.byId(R.id.input_old).requestFocus();
                    oldPwdInput.setSelection(oldPwdInput.getText().toString().length());
                } else if (!newPwdValidator.test().passed) {
                    formValidator.byId(R.id.input_new0).requestFocus();
                    newPwdInput.setSelection(newPwdInput.getText().toString().length());
                } else if (!confirmPwdValidator.test().passed) {
                    formValidator.byId(R.id.input_new2).requestFocus();
                    confirmPwdInput.setSelection(confirmPwdInput.getText().toString().length());
                } else {
                    // Equality is checked only after both new fields pass their length checks. For
                    // example, "abcdef" and "abcdeg" each pass but differ, so the user sees the
                    // mismatch message and no request is sent.
                    String oldPwd = oldPwdInput.getText().toString();
                    String newPwd = newPwdInput.getText().toString();
                    String confirmPwd = confirmPwdInput.getText().toString();
                    if (newPwd.equals(confirmPwd)) {
                        // The outcome of the dispatched request comes back as one of the onEvent
                        // callbacks below.
                        AppManager.getInstance(this)
                                .dispatch(new AppManager.Cmd("cmd_retrofit_spice_request",
                                        new ChangeAccPwdRequest(oldPwd, newPwd)));
                    } else {
                        showMessageRes(R.string.change_pwd_new_not_match);
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    public void onEvent(Events.CountEvent event) {
        AppLogger.logDebug(logTag, "onEvent:OnclickActionbarLeftButtonEvent:" + event.getCount());
        // The count 17 matches the mode passed to setMode in setupForm; any other count is
        // ignored.
        switch (event.getCount()) {
            case 17:
                finish();
                break;
        }
    }

    public void onEvent(Events.OpenEvent event) {
        AppLogger.logDebug(logTag, "onEvent:SucChangeAccPwdEvent:" + event);
        // In ChangePwdActivity_, showMessageRes is posted to the main looper, so the success
        // message actually appears after logout and the start of the entry screen have been
        // called.
        showMessageRes(R.string.change_pwd_suc);
        //退出
        GalleryApplication.logout();

        AppUtil2.startActivity(context, EntryActivity_.class);
    }

    public void onEvent(Events.StatusTargetEvent event) {

        if (event.getStatus().status_code == 1002) { //旧密码错误
            oldPwdInput.requestFocus();
            oldPwdInput.setSelection(oldPwdInput.getText().toString().length());
        }
        // The loading dialog is dismissed for every status code, not only for 1002.
        loadingDialog.dismiss();
    }

    public void onEvent(Events.TextValueEvent event) {
        loadingDialog.dismiss();
        AppLogger.logDebug(logTag, "onEvent:MessageEvent:" + event.getText());

        // A null or empty text only dismisses the dialog.
        if (!TextUtils.isEmpty(event.getText())) {
            showMessage(event.getText());
        }
    }

}

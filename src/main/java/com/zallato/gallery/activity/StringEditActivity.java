/*
 * Lets the user edit one string passed in through the launching intent and hands the trimmed,
 * URL-encoded text back to the caller. onCreate reads that string and an author id from the intent
 * extras. initViews needs the views already bound; it attaches a required, not-blank validator to
 * the editor, fills the editor and wires the clear button. onEvent handlers then drive the screen:
 * CountEvent 11 closes it, CodeEvent 11 validates and submits, and the other events close the
 * loading dialog.
 */
package com.zallato.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.github.yoojia.fireeye.StaticPattern;
import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.AppUtil2;
import com.zallato.gallery.view.MyActionbar;
import com.umeng.analytics.MobclickAgent;

public class StringEditActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = StringEditActivity.class.getSimpleName();

    EditText editText;
    ImageView clearButton;
    MyActionbar actionBar;

    private String updatedString;
    private InputMethodManager inputMethodManager;

    /**
     * Built over editText in initViews; its test() result gates submission in onEvent(CodeEvent).
     */
    private com.github.yoojia.fireeye.FireEye validator;

    /**
     * Stays at -1 when the intent carries no author extra.
     */
    private int authorId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.applyDefaultStatusBar(this);

        inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

        // Read here so that initViews can place it in the editor later; it is null when the extra
        // is absent.
        updatedString = getIntent().getStringExtra("bundle_key_string_updated");
        authorId = getIntent().getIntExtra("bundle_key_author",-1);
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

    public void onEvent(Events.StatusTargetEvent event) {
        loadingDialog.dismiss();
    }

    /**
     * Always closes the loading dialog, but shows the event's text as a message only when that
     * text is non-empty.
     */
    public void onEvent(Events.TextValueEvent event) {
        loadingDialog.dismiss();

        AppLogger.logDebug(TAG, "onEvent:MessageEvent:" + event.getText());
        if (!TextUtils.isEmpty(event.getText())) {
            showMessage(event.getText());
        }
    }

    void initViews() {
        validator = new com.github.yoojia.fireeye.FireEye(this);
        validator.add(editText, StaticPattern.Required,StaticPattern.NotBlank);
        // 11 is the same value the CountEvent and CodeEvent handlers below compare against.
        actionBar.setMode(11, getString(R.string.txt_change));
        editText.setText(updatedString);
        clearButton.setOnClickListener(this);
        switch (authorId){

        }
    }

    public void onEvent(Events.CountEvent event) {
        AppLogger.logDebug(TAG, "onEvent:OnclickActionbarLeftButtonEvent:" + event);
        // Only events carrying the value 11 given to actionBar.setMode close the screen; any other
        // count is ignored.
        if (event.getCount() == 11) {
            finish();
        }
    }

    public void onEvent(Events.CodeEvent event) {
        AppLogger.logDebug(TAG, "onEvent:OnclickActionbarRightButtonEvent:" + event);
        // Submits only for code 11 and only when validator.test().passed holds; otherwise nothing happens
        // and the screen stays open.
        if (event.getCode() == 11 && validator.test().passed) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

            // Trimming happens before encoding, so leading and trailing spaces never reach the
            // caller; the validator has already turned away empty or blank input by this point.
            String updatedStr = editText.getText().toString().trim();

            AppLogger.logDebug(TAG, "onEvent:updatedStr:" + AppUtil2.urlEncode(updatedStr));
            Intent intent = new Intent();
            // The result goes under the same key the input was read from, so the caller reads both
            // with one key.
            intent.putExtra("bundle_key_string_updated",AppUtil2.urlEncode(updatedStr));

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear:
                // Empties the editor in place; ids other than R.id.clear fall through with no
                // effect.
                editText.getText().clear();
                break;
        }
    }


}

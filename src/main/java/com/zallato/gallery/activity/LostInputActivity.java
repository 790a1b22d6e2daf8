/*
 * Screen that takes a mobile number or email address and passes it on to LostBindActivity_. A
 * subclass binds the views and calls setupValidation once the layout is set. onClick then either
 * returns to EntryActivity_ or validates the field, classifies the text with two regular
 * expressions and launches the binding screen with the value and its type code. Event handlers
 * dismiss the loading dialog and show any message text.
 */
package com.zallato.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.github.yoojia.fireeye.Form;
import com.github.yoojia.fireeye.StaticPattern;
import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.AppUtil2;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

public class LostInputActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = LostInputActivity.class.getSimpleName();

	EditText inputField;
	Button nextButton;
	Button loginButton;

	/**
	 * Created in setupValidation; it is null until the layout is set, so onClick must not run
	 * before that.
	 */
	com.github.yoojia.fireeye.FireEye validator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.setStatusBarColor(this, R.color.content_bg);
	}

	public void onEvent(Events.StatusTargetEvent event) {
		loadingDialog.dismiss();
	}

	/**
	 * The dialog is always dismissed; a toast is shown only when the text is neither null nor
	 * empty.
	 */
	public void onEvent(Events.TextValueEvent evnet) {
		loadingDialog.dismiss();
		AppLogger.logDebug(TAG, "onEvent:MessageEvent:" + evnet.getText());
		if (!TextUtils.isEmpty(evnet.getText())) {
			showToast(evnet.getText());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this.context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this.context);
	}

	/**
	 * Needs nextButton, loginButton and inputField already bound and a view with id form in the
	 * layout; otherwise the first call throws.
	 */
	void setupValidation() {
		nextButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		final View form = findViewById(R.id.form);
		final Form formWrapper = new Form(form);
		validator = new com.github.yoojia.fireeye.FireEye(this);
		// Required plus NotBlank means an input of only spaces fails validator.test() just like an
		// empty one.
		validator.add(formWrapper.byId(R.id.input), StaticPattern.Required, StaticPattern.NotBlank);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
			case R.id.to_login:
				AppUtil2.startActivity(this, EntryActivity_.class);
				finish();
				break;
			case R.id.next:
				String input = inputField.getEditableText().toString();
				// When validation fails the click does nothing further here and no screen is
				// started.
				if (validator.test().passed) {
					// Matches an optional two-digit prefix with optional plus and dash, then 11
					// digits starting with 1: "13812345678" and "+86-13812345678" both match,
					// while "23812345678" does not.
					boolean isMobile = Pattern.compile("^(\\+?\\d{2}-?)?(1[0-9])\\d{9}$").
							matcher(input).matches();
					boolean isEmail = Pattern.compile("^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$", Pattern.CASE_INSENSITIVE).
							matcher(input).matches();
					if (isMobile || isEmail) {
						// Email is tested first, so the type is 2 for an email and 1 for a mobile
						// number; the surrounding check guarantees one of them matched.
						int inputType = -1;
						if (isEmail) inputType = 2;
						else if (isMobile) inputType = 1;

						final Bundle bundle = new Bundle();
						bundle.putInt("bundle_key_input_type", inputType);
						bundle.putString("bundle_key_email_or_mobile", input);

						// The text and its type code travel in the bundle under the two keys
						// above, which the next screen must read with the same names.
						AppUtil2.startActivityWithAction(this,
								Intent.ACTION_MAIN, LostBindActivity_.class, bundle);
					} else {
						// Shown when the text passes the required checks but is neither a mobile
						// number nor an email.
						showToast(R.string.input_error);
					}
				}
				break;
		}
	}
}

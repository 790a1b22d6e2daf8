/*
 * Shows a caller-supplied view in a dialog that spans the screen width and sits at the bottom
 * edge. It has no title, a transparent window background, a dim behind it and a window animation,
 * and tapping outside cancels it. The dim amount, animation and height are read from fields when
 * showContent runs, so the setters must be called before showing.
 */
package com.zallato.gallery.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zallato.gallery.R;

public class BottomDialog extends Dialog implements DialogInterface.OnCancelListener{
	private Window window =null;
	private float dimAmount=0.5f;
	private int animRes=R.style.dialogWindowAnim;
	private int height= WindowManager.LayoutParams.WRAP_CONTENT;
	public void showContent(View view,int w,int h){
		setContentView(view);
		applyWindowParams(w,h);
		setCanceledOnTouchOutside(true);
		setOnCancelListener(this);
		show();
	}

	public void showView(View view){
		showContent(view,0,0);
	}

	/**
	 * An animRes of 0 keeps the window's default animation. params.width is always MATCH_PARENT,
	 * and params.height comes from the height field, which is WRAP_CONTENT unless setHeight
	 * changed it.
	 */
	public void applyWindowParams(int w,int h){
		window =getWindow();
		if (animRes != 0){
			window.setWindowAnimations(animRes);
		}
		window.setDimAmount(dimAmount);
		window.setBackgroundDrawableResource(R.color.transparent);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = height;
		params.gravity= Gravity.BOTTOM;
		window.setAttributes(params);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	public BottomDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void setDimAmount(int dimAmount) {
		this.dimAmount = dimAmount;
	}

	public void setWindowAnim(int animRes) {
		this.animRes = animRes;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}

/*
 * Base for the app's fragments: on attach it keeps the host activity and registers the fragment
 * with the default EventBus, and on detach it unregisters and drops the activity and the progress
 * dialog. onCreate builds the progress dialog from the kept activity, so it relies on the
 * framework calling onAttach first.
 */
package com.zallato.gallery.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.zallato.gallery.service.ApiService;
import com.zallato.gallery.widget.ProgressDialog;

import de.greenrobot.event.EventBus;

/**
 * 界面基类
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * 服务端请求管理器对象
	 * 
	 * @see ApiService
	 */
	protected ApiService requestManager;

	/**
	 * 环境对象
	 */
	protected Activity activity;
	
	/**
	 * 进度对话框
	 */
	protected ProgressDialog progressDialog;

	/** 父类的LogTag描述 */
	private static final String TAG = BaseFragment.class.getSimpleName() + ":";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// The guard skips a second register call, which EventBus refuses with an exception for a
		// subscriber that is already registered.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
		activity = null;
		progressDialog = null;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(activity);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

}

/*
 * Java side of a native player. The instance methods control playback on a Surface, and the static
 * On..._Java methods are callbacks invoked from the loaded libraries. Frame shape records, image
 * data and image releases go to a single static Listener, and play-state changes are posted on the
 * default EventBus as PageEvents. Several callbacks only log.
 */
package com.zallato.gallery;

import android.view.Surface;

import com.zallato.gallery.event.Events;
import com.zallato.gallery.util.AppLogger;

import java.util.ArrayList;

public class NQutu{
	private static final String TAG = "NQutu:";
	/**
	 * Counts OnImgDataEx_Java calls for the log line; it is reset to zero when playback reports
	 * the stop state.
	 */
	static int count = 0;

	public static final int STATUS_STOP = 0;//播放状态 停止
	public static final int STATUS_PLAYING = 1;//播放状态 播放中
	public static final int STATUS_PAUSE = 2;//播放状态 暂停

	public interface Listener {
		void onFrameRendered(ArrayList<NQShapeRecord> shapeRecords, int curTime);
		void onImageData(final byte[] imgData, int len, int imgW, int imgH, int imgId);
		void onImageReleased(int imgId);
	}

	public native void SetSurface(Surface surface);

	public native void StartPlay(String path);
	public native void PausePlay();
	public native void StopPlay();

	public native void SetPlayPos(int secondTime);

	static {
		// Loaded in this order at class initialization, before any native method can run.
		System.loadLibrary("crystax");
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("app");
	}

	/**
	 * Static, so setListener on any instance replaces the listener for all callbacks. It must be
	 * set before frame, image or release callbacks arrive, because those callbacks call it without
	 * a null check.
	 */
	private static Listener listener;

	public void setListener(Listener listener){
		this.listener = listener;
	}

	public static void OnFileInfo_Java(int second_time)
	{
		AppLogger.logDebug(TAG, " OnFileInfo_Java:second_time:" + second_time);
	}

	public static void OnFrameClipRender_Java(
			int shape_key,
			int path_key,
			int path_type,
			int line_key,
			int ap_x,
			int ap_y,
			int cp_x,
			int cp_y,
			int bound_x_min,
			int bound_x_max,
			int bound_y_min,
			int bound_y_max,
			int img,
			int fill_type,
			int cur_time
	){
		AppLogger.logDebug(TAG," OnFrameClipRender_Java");
	}

	public static void OnFrameClipRenderEx_Java(ArrayList<NQShapeRecord> renderEx,int cur_time) {
		AppLogger.logDebug(TAG,"----------OnFrameClipRenderEx_Java " + cur_time);
		listener.onFrameRendered(renderEx, cur_time);
	}

	public static void OnImgDataEx_Java(byte[] imgData, int len, int imgW, int imgH,int imgId)
	{
		count ++;
		AppLogger.logDebug(TAG, " OnImgDataEx_Java:" + imgW + "X" + imgH + ":id:" + imgId + ":count:" +count);
		listener.onImageData(imgData, len, imgW, imgH, imgId);
	}

	public static void OnRenderData_Java(byte[] p_buffer,
			int n_len,
			int width,
			int height,
			int cur_time)
	{
		long start_time = System.currentTimeMillis();
		AppLogger.logDebug(TAG," OnRenderData_Java:p_buffer:" + p_buffer.length
				+ ":n_len:" + n_len
				+ ":width:" + width
				+ ":height:" + height
				+ ":cur_time:" + cur_time);
	}

	public static void OnReleaseImgDataEx_Java(int imgId)
	{
		AppLogger.logDebug("OnReleaseImgDataEx_Java", "id:" + imgId);
		listener.onImageReleased(imgId);
	}

	/**
	 * 播放状态改变回调
	 * @param state 播放状态 0,停止  1继续播放  2暂停
	 */
	public static void OnPlayState_Java(int state)
	{
		AppLogger.logDebug(TAG, " OnPlayState_Java:state:" + state);
		// Only the stop state resets the image counter; pause and play keep counting.
		if(state == STATUS_STOP){
			count = 0;
		}
		de.greenrobot.event.EventBus.getDefault().post(new Events.PageEvent(state));
	}
}

/*
 * Classifies a device by its model string against a fixed set of known names, matched
 * case-insensitively. It also holds a version string that only appears in toString and in the log.
 */
package com.zallato.gallery.entity;

import android.text.TextUtils;

import com.zallato.gallery.util.AppLogger;

import java.io.Serializable;

public class DeviceModel implements Serializable {
	private static final String TAG = "DeviceModel:";
	private static final String DEVICE_MODEL_SF101 = "sf101";
	private static final String DEVICE_MODEL_SF102 = "sf102";
	private static final String DEVICE_MODEL_SF103 = "sf103";
	private static final String DEVICE_MODEL_SF103W = "sf103w";
	private static final String DEVICE_MODEL_SF104 = "sf104";
	public String model;
	public String version;

	/**
	 * Example: "SF103W" matches its constant ignoring case and returns true, while "sf105" returns
	 * false. Each comparison runs only if the earlier ones failed.
	 */
	public boolean isZallaToDevice() {
		return TextUtils.isEmpty(model) //没有model字段的设备也算在内
				|| model.equalsIgnoreCase(DEVICE_MODEL_SF101)
				|| model.equalsIgnoreCase(DEVICE_MODEL_SF102)
				|| model.equalsIgnoreCase(DEVICE_MODEL_SF103)
				|| model.equalsIgnoreCase(DEVICE_MODEL_SF103W)
                || model.equalsIgnoreCase(DEVICE_MODEL_SF104);
	}
	
	/**
	 * Only sf103w and sf104 give true, in any letter case. Each call also logs the model and
	 * version.
	 */
	public boolean isNotSupport3G () {
		AppLogger.logDebug(TAG , toString());
		// The constant is placed first, so a null model returns false instead of throwing. That is
		// unlike isZallaToDevice, where a missing model counts as true.
		if (DEVICE_MODEL_SF103W.equalsIgnoreCase(model) 
				|| DEVICE_MODEL_SF104.equalsIgnoreCase(model)) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return "DeviceModel{" +
				"model='" + model + '\'' +
				", version='" + version + '\'' +
				'}';
	}
}

/*
 * Serializable capability record holding a type code. The constants are distinct powers of two, so
 * type can hold several of them combined by bitwise OR.
 */
package com.zallato.gallery.entity;

import java.io.Serializable;

public class AbilityFaceTime implements Serializable {
	public static final int YTX_D = 0x01;
	public static final int TX_D = 0x02;
	public static final int TX_M = 0x04;
	public static final int AGORA_M = 0x08;
	public int type;

	@Override
	public String toString() {
		return "AbilityFaceTime{" +
				"type=" + type +
				'}';
	}
}

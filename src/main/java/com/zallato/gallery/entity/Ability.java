/*
 * Serializable holder for one capability record of an author, the facetime entry.
 */
package com.zallato.gallery.entity;

import java.io.Serializable;

public class Ability implements Serializable {
	public AbilityFaceTime facetime;

	@Override
	public String toString() {
		return "Ability{" +
				"facetime=" + facetime +
				'}';
	}
}

/*
 * Serializable command record: a package, an action, a parameter string and a token, plus the
 * Author in src.
 */
package com.zallato.gallery.entity;

import java.io.Serializable;

public class Command implements Serializable{

	public String pkg;
	public String action;
	public String params;
	public String token;
	public Author src;
	
	@Override
	public String toString() {
		return "Command{" +
				"pkg='" + pkg + '\'' +
				", action='" + action + '\'' +
				", params='" + params + '\'' +
				", token='" + token + '\'' +
				", src=" + src +
				'}';
	}
}

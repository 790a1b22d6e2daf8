/*
 * Pairs an Author with a Role and prints both in toString.
 */
package com.zallato.gallery.entity;

public class Combine {
	public Author user;
	public Role role;
	
	@Override
	public String toString() {
		return "Combine{" +
				"user=" + user +
				", role=" + role +
				'}';
	}
}

/*
 * Header state for a list: a title and whether it is expanded, both set at construction.
 */
package com.zallato.gallery.entity;

public class ListViewGroup {

	public String title;
	public boolean isExpanded;
	
	public ListViewGroup(String title , boolean isExpanded) {
		this.title = title;
		this.isExpanded = isExpanded;
	}

	@Override
	public String toString() {
		return "FamilyGroup{" +
				"title='" + title + '\'' +
				", isExpanded=" + isExpanded +
				'}';
	}
}

/*
 * BaseData entry for a group identified by slug, with a display name and a count. Its toString
 * omits the inherited fields.
 */
package com.zallato.gallery.entity;

public class Group extends BaseData{
	public String slug;
	public String name;
	public int count;
	
	public Group(String slug, String name, int count) {
		this.slug = slug;
		this.name = name;
		this.count = count;
	}

	@Override
	public String toString() {
		return "Group{" +
				"slug='" + slug + '\'' +
				", name='" + name + '\'' +
				", count=" + count +
				'}';
	}
}

/*
 * Read-only holder pairing an id and display name with an arbitrary tag object for a toggle
 * button.
 */
package com.lordedex.hwas.widget;

public class ToggleButtonItem {
	private int id;
	private String name;
	private Object tag;

	public ToggleButtonItem(int id, String name, Object tag) {
		this.id = id;
		this.name = name;
		this.tag = tag;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Object getTag() {
		return tag;
	}
}

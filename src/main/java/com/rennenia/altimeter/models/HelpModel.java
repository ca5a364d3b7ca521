/*
 * Holds one help entry: a title, the int icoResId and a description, all set by the constructor
 * and read through getters only.
 */
package com.rennenia.altimeter.models;

public class HelpModel {

	private String title;
	private int icoResId;
	private String description;

	public HelpModel(String title, int icoResId, String description) {
		this.title = title;
		this.icoResId = icoResId;
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public int getIcoResId() {
		return icoResId;
	}

	public String getDescription() {
		return description;
	}
}

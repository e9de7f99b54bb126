/*
 * A mutable gallery entry; path starts null and select starts false.
 */
package com.tortador.f25.model;

/**
 * One file of the gallery: its path and whether it is selected.
 */
public class PhotoInfo {
	private String path;
	private boolean select;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	/**
	 * Toggles the selection.
	 */
	public void setSelect() {
		// The no-argument form flips the flag, unlike setSelect(boolean), which sets it.
		this.select = !select;
	}
}

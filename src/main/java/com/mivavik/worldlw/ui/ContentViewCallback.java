/*
 * Callbacks a download uses to report progress, reset the row and refresh the list.
 */
package com.mivavik.worldlw.ui;

public interface ContentViewCallback {
	public void setProgress(int progress);
	public void inactivate();
	public void update();
}

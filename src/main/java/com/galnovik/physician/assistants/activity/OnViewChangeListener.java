/*
 * Declares a callback that receives an int for a view change.
 */
package com.galnovik.physician.assistants.activity;

public interface OnViewChangeListener {
	
	public void OnViewChange(int view);
	
}

/*
 * Callback interface that is handed the new index when it changes.
 */
package com.privetor.component;

public interface IndexListener {
	void onIndexChanged(int index);
}

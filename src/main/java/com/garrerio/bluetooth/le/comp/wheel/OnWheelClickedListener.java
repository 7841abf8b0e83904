package com.garrerio.bluetooth.le.comp.wheel;

/**
 * Listener told when the wheel reports a click on an item index.
 */
public interface OnWheelClickedListener {
	/**
     * Callback method to be invoked when current item clicked
     * @param wheel the wheel view whose state has changed
     * @param itemIndex the index of clicked item
     */
	void onItemClicked(WheelView wheel, int itemIndex);
}

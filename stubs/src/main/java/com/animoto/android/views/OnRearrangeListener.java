// Stand-in for the DraggableGridView library's listener, told when a dragged child has moved.
package com.animoto.android.views;

public interface OnRearrangeListener {
	void onRearrange(int oldIndex, int newIndex);
}

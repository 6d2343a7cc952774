// Stand-in for the DraggableGridView library: lays its children out in a grid of square cells. A tap
// reports the child as an item click; a long press and drag moves the child to the cell under the
// finger and reports the move.
package com.animoto.android.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Fits as many cells of at least 100dp as the width allows and intercepts every touch, so children
 * get none. A down over a child starts a long-press timer, which a move past the touch slop
 * cancels first. After the timer fires, moves translate that child, and a release over another
 * cell removes and reinserts it there before calling the rearrange listener.
 */
public class DraggableGridView extends ViewGroup {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int touchSlop;
	private int columns = 1, cellSize, downIndex = -1, dragIndex = -1;
	private float downX, downY;
	private AdapterView.OnItemClickListener onItemClickListener;
	private OnRearrangeListener onRearrangeListener;
	private final Runnable longPress = new Runnable() {
		public void run() {
			dragIndex = downIndex;
		}
	};

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setOnRearrangeListener(OnRearrangeListener listener) {
		onRearrangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Cells of at least 100dp.
		columns = Math.max(1, (int) (width / (100 * getResources().getDisplayMetrics().density)));
		cellSize = width / columns;
		int cellSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cellSpec, cellSpec);
		}
		int rows = (getChildCount() + columns - 1) / columns;
		setMeasuredDimension(width, resolveSize(rows * cellSize, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			int x = i % columns * cellSize, y = i / columns * cellSize;
			getChildAt(i).layout(x, y, x + cellSize, y + cellSize);
		}
	}

	// The index of the child under the point, or -1.
	private int indexAt(float x, float y) {
		if (cellSize == 0 || x < 0 || y < 0 || x >= columns * cellSize) {
			return -1;
		}
		int index = (int) y / cellSize * columns + (int) x / cellSize;
		return index < getChildCount() ? index : -1;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downIndex = indexAt(x, y);
			downX = x;
			downY = y;
			if (downIndex >= 0) {
				handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragIndex >= 0) {
				getChildAt(dragIndex).setTranslationX(x - downX);
				getChildAt(dragIndex).setTranslationY(y - downY);
			} else if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
				handler.removeCallbacks(longPress);
				downIndex = -1;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handler.removeCallbacks(longPress);
			boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
			if (dragIndex >= 0) {
				View child = getChildAt(dragIndex);
				child.setTranslationX(0);
				child.setTranslationY(0);
				int newIndex = indexAt(x, y);
				if (up && newIndex >= 0 && newIndex != dragIndex) {
					removeViewAt(dragIndex);
					addView(child, newIndex);
					if (onRearrangeListener != null) {
						onRearrangeListener.onRearrange(dragIndex, newIndex);
					}
				}
			} else if (up && downIndex >= 0 && onItemClickListener != null) {
				onItemClickListener.onItemClick(null, getChildAt(downIndex), downIndex, downIndex);
			}
			downIndex = dragIndex = -1;
			break;
		}
		return true;
	}
}

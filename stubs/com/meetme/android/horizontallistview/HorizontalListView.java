/*
 * Stand-in for MeetMe's HorizontalListView (not served here): an AdapterView that lays its adapter's
 * views out in one row, scrolls and flings it by touch, reuses the views that leave the row, and
 * reports item taps and scroll-state changes.
 */
package com.meetme.android.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.meetme.android.horizontallistview.HorizontalListView.OnScrollStateChangedListener.ScrollState;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class HorizontalListView extends AdapterView<ListAdapter> {
	public interface OnScrollStateChangedListener {
		enum ScrollState {
			SCROLL_STATE_IDLE,
			SCROLL_STATE_TOUCH_SCROLL,
			SCROLL_STATE_FLING
		}

		void onScrollStateChanged(ScrollState scrollState);
	}

	/** Row x of the left edge of the visible window (0 at the start of the row). */
	public int mCurrentX;
	/** Where the window goes on the next layout. */
	private int mNextX;
	/** The largest mCurrentX; unknown (MAX_VALUE) until the last item has been laid out. */
	private int mMaxX = Integer.MAX_VALUE;
	private int mDividerWidth;
	private ListAdapter mAdapter;
	/** Adapter position of the first child and the row x of its left edge. */
	private int mFirstPosition;
	private int mFirstLeft;
	private boolean mDataChanged;
	private int mSelectedPosition = INVALID_POSITION;
	private final List<Queue<View>> mRecycled = new ArrayList<Queue<View>>();
	private final Scroller mScroller;
	private final GestureDetector mGestureDetector;
	private OnScrollStateChangedListener mScrollStateListener;
	private ScrollState mScrollState = ScrollState.SCROLL_STATE_IDLE;
	private boolean mChildTookDown;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			mNextX = 0;
			requestLayout();
		}
	};

	private final Runnable mNextFrame = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	/**
	 * XML divider attributes are not read, unlike the real view; only setDividerWidth makes a gap,
	 * and no divider is ever drawn.
	 */
	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				getParent().requestDisallowInterceptTouchEvent(true);
				setScrollState(ScrollState.SCROLL_STATE_TOUCH_SCROLL);
				mNextX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				setScrollState(ScrollState.SCROLL_STATE_FLING);
				requestLayout();
				return true;
			}

			// No long-press handling exists, so an OnItemLongClickListener is never called, unlike
			// the real view.
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (!mChildTookDown) {
					clickChildAt((int) e.getX(), (int) e.getY());
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	/** Shows the new adapter's items from the start of the row. */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mRecycled.clear();
		int types = adapter == null ? 0 : adapter.getViewTypeCount();
		for (int i = 0; i < types; i++) {
			mRecycled.add(new LinkedList<View>());
		}
		mScroller.forceFinished(true);
		mCurrentX = 0;
		mNextX = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		int index = mSelectedPosition - mFirstPosition;
		return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
	}

	/** Marks the position as selected; the row is not scrolled. */
	@Override
	public void setSelection(int position) {
		mSelectedPosition = position;
	}

	public int getmCurrentX() {
		return mCurrentX;
	}

	/** Scrolls the row smoothly so that its point x is the left edge of the window. */
	public void scrollTo(int x) {
		// The scroll state stays as it is, while the real scrollTo reports SCROLL_STATE_FLING for
		// the smooth scroll.
		mScroller.startScroll(mNextX, 0, x - mNextX, 0);
		requestLayout();
	}

	/** Gap between items, in pixels. */
	public void setDividerWidth(int width) {
		mDividerWidth = width;
		mDataChanged = true;
		requestLayout();
	}

	public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
		mScrollStateListener = listener;
	}

	private void setScrollState(ScrollState state) {
		if (state != mScrollState) {
			mScrollState = state;
			if (mScrollStateListener != null) {
				mScrollStateListener.onScrollStateChanged(state);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Without a set height the row is as tall as its first item.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
			View child = mAdapter.getView(0, null, this);
			LayoutParams params = child.getLayoutParams();
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), params != null && params.height >= 0
					? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = resolveSize(child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (mAdapter == null || width <= 0) {
			return;
		}
		if (mDataChanged || changed) {
			// The items may all differ now: build the row again from its start, keeping the scroll.
			mDataChanged = false;
			removeAllViewsInLayout();
			mFirstPosition = 0;
			mFirstLeft = 0;
			mMaxX = Integer.MAX_VALUE;
		}
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		fillRight(mNextX + width, width);
		if (mNextX > mMaxX || mNextX < 0) {
			mNextX = Math.max(0, Math.min(mNextX, mMaxX));
			mScroller.forceFinished(true);
		}
		removeHidden(mNextX, width);
		fillLeft(mNextX);
		fillRight(mNextX + width, width);
		mCurrentX = mNextX;

		int x = getPaddingLeft() + mFirstLeft - mCurrentX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + mDividerWidth;
		}
		if (!mScroller.isFinished()) {
			postOnAnimation(mNextFrame);
		} else if (mScrollState == ScrollState.SCROLL_STATE_FLING) {
			setScrollState(ScrollState.SCROLL_STATE_IDLE);
		}
	}

	/** Row x just past the last child (where the next item would start, less the divider). */
	private int childrenRight() {
		int x = mFirstLeft;
		for (int i = 0; i < getChildCount(); i++) {
			x += getChildAt(i).getMeasuredWidth() + (i > 0 ? mDividerWidth : 0);
		}
		return x;
	}

	private void fillRight(int limit, int width) {
		int position = mFirstPosition + getChildCount();
		int edge = getChildCount() == 0 ? mFirstLeft : childrenRight() + mDividerWidth;
		while (edge < limit && position < mAdapter.getCount()) {
			View child = obtainView(position);
			addAndMeasure(child, -1);
			edge += child.getMeasuredWidth();
			if (position == mAdapter.getCount() - 1) {
				mMaxX = Math.max(0, edge - width);
			}
			edge += mDividerWidth;
			position++;
		}
		if (mAdapter.getCount() == 0) {
			mMaxX = 0;
		}
	}

	private void fillLeft(int limit) {
		while (mFirstLeft > limit && mFirstPosition > 0) {
			View child = obtainView(mFirstPosition - 1);
			addAndMeasure(child, 0);
			mFirstPosition--;
			mFirstLeft -= child.getMeasuredWidth() + mDividerWidth;
		}
	}

	private void removeHidden(int x, int width) {
		while (getChildCount() > 0 && mFirstLeft + getChildAt(0).getMeasuredWidth() <= x) {
			View first = getChildAt(0);
			mFirstLeft += first.getMeasuredWidth() + mDividerWidth;
			recycle(first, mFirstPosition);
			removeViewInLayout(first);
			mFirstPosition++;
		}
		while (getChildCount() > 0) {
			View last = getChildAt(getChildCount() - 1);
			if (childrenRight() - last.getMeasuredWidth() < x + width) {
				break;
			}
			recycle(last, mFirstPosition + getChildCount() - 1);
			removeViewInLayout(last);
		}
	}

	private View obtainView(int position) {
		int type = mAdapter.getItemViewType(position);
		View convertView = type >= 0 && type < mRecycled.size() ? mRecycled.get(type).poll() : null;
		return mAdapter.getView(position, convertView, this);
	}

	private void recycle(View child, int position) {
		int type = mAdapter.getItemViewType(position);
		if (type >= 0 && type < mRecycled.size()) {
			mRecycled.get(type).offer(child);
		}
	}

	private void addAndMeasure(View child, int index) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, index, params, true);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int heightSpec = params.height >= 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(height, params.height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		int widthSpec = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
	}

	/** Taps on a child that handles touches itself (a button in a cell) are left to that child. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mChildTookDown = handled;
		}
		handled |= mGestureDetector.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& mScrollState == ScrollState.SCROLL_STATE_TOUCH_SCROLL) {
			setScrollState(ScrollState.SCROLL_STATE_IDLE);
		}
		return handled;
	}

	/** Once the finger drags the row, the children no longer get the gesture. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mScrollState == ScrollState.SCROLL_STATE_TOUCH_SCROLL;
	}

	private void clickChildAt(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				int position = mFirstPosition + i;
				performItemClick(child, position, mAdapter.getItemId(position));
				return;
			}
		}
	}
}

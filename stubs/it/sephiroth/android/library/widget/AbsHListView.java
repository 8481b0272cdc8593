/*
 * Stand-in for Sephiroth's AbsHListView (not served here): lays its adapter's views out in one row,
 * scrolls and flings it by touch or to a position, reuses the views that leave the row, and reports
 * item taps, scroll states and the visible range.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Keeps no selection, focus, arrow-key scrolling, long clicks, choice modes, or header and footer
 * views, all of which Sephiroth's list has. A subclass gets only the row, its scrolling and item
 * taps.
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {
	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(AbsHListView view, int scrollState);

		void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private static final int NO_POSITION = -1;

	/** Gap between items, in pixels. */
	protected int mDividerWidth;
	/** Set when the row must be built again from its start on the next layout. */
	protected boolean mDataChanged;
	/** Row x of the left edge of the visible window (0 at the start of the row), now and next. */
	private int mCurrentX;
	private int mNextX;
	/** The largest mCurrentX; unknown (MAX_VALUE) until the last item has been laid out. */
	private int mMaxX = Integer.MAX_VALUE;
	private ListAdapter mAdapter;
	/** Adapter position of the first child and the row x of its left edge. */
	private int mFirstPosition;
	private int mFirstLeft;
	private int mPendingPosition = NO_POSITION;
	private final List<Queue<View>> mRecycled = new ArrayList<Queue<View>>();
	private final Scroller mScroller;
	private final GestureDetector mGestureDetector;
	private OnScrollListener mOnScrollListener;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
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

	public AbsHListView(Context context, AttributeSet attrs) {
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
				setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
				mNextX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				setScrollState(OnScrollListener.SCROLL_STATE_FLING);
				requestLayout();
				return true;
			}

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

	public void setOnScrollListener(OnScrollListener listener) {
		// Sephiroth's list reports the visible range to a new listener at once. This one tells the
		// listener only at the next layout.
		mOnScrollListener = listener;
	}

	/** Scrolls smoothly, by the least distance, until the item at the position is wholly in view. */
	public void smoothScrollToPosition(int position) {
		mPendingPosition = position;
		requestLayout();
	}

	private void setScrollState(int state) {
		if (state != mScrollState) {
			mScrollState = state;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(this, state);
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
		// The row stops hard at either end, and a fling is cut short there. The library's list can
		// scroll past an end and show an edge glow.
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
			// The gap is left empty and no divider drawable is painted in it, unlike the library's
			// HListView, which draws its divider there.
			x += child.getMeasuredWidth() + mDividerWidth;
		}
		if (mPendingPosition != NO_POSITION) {
			startScrollToPosition(mPendingPosition, width);
			mPendingPosition = NO_POSITION;
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(this, mFirstPosition, getChildCount(), mAdapter.getCount());
		}
		if (!mScroller.isFinished()) {
			postOnAnimation(mNextFrame);
		} else if (mScrollState == OnScrollListener.SCROLL_STATE_FLING) {
			setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	private void startScrollToPosition(int position, int width) {
		if (position < 0 || position >= mAdapter.getCount()) {
			return;
		}
		int itemLeft = mFirstLeft;
		if (position >= mFirstPosition) {
			for (int i = mFirstPosition; i < position; i++) {
				itemLeft += itemWidth(i) + mDividerWidth;
			}
		} else {
			for (int i = mFirstPosition - 1; i >= position; i--) {
				itemLeft -= itemWidth(i) + mDividerWidth;
			}
		}
		int itemRight = itemLeft + itemWidth(position);
		int target = itemLeft < mCurrentX ? itemLeft : itemRight > mCurrentX + width ? itemRight - width : mCurrentX;
		if (target != mCurrentX) {
			mScroller.startScroll(mCurrentX, 0, target - mCurrentX, 0);
			setScrollState(OnScrollListener.SCROLL_STATE_FLING);
		}
	}

	/** Width of the item's view: its child's if it is in the row, else a view made and measured for it. */
	private int itemWidth(int position) {
		int index = position - mFirstPosition;
		if (index >= 0 && index < getChildCount()) {
			return getChildAt(index).getMeasuredWidth();
		}
		View view = obtainView(position);
		measureItem(view, layoutParamsOf(view));
		recycle(view, position);
		return view.getMeasuredWidth();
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

	private LayoutParams layoutParamsOf(View child) {
		LayoutParams params = child.getLayoutParams();
		return params != null ? params : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	private void addAndMeasure(View child, int index) {
		LayoutParams params = layoutParamsOf(child);
		addViewInLayout(child, index, params, true);
		measureItem(child, params);
	}

	private void measureItem(View child, LayoutParams params) {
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
				&& mScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
		}
		return handled;
	}

	/** Once the finger drags the row, the children no longer get the gesture. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
	}

	private void clickChildAt(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				int position = mFirstPosition + i;
				// An item is reported even when the adapter's isEnabled is false for it, and no
				// pressed state is shown. The library's list does not click disabled items.
				performItemClick(child, position, mAdapter.getItemId(position));
				return;
			}
		}
	}
}

/*
 * Touch-driven state machine over one pullable child. A vertical drag past the touch slop moves
 * state from INIT to PULL_DOWN or PULL_UP, and the layout scrolls itself by the drag distance.
 * Releasing past the header or footer height moves state to REFRESHING or LOADING and calls the
 * listener. refreshFinish sets DONE and posts backToInit a second later; until then startPull
 * refuses new pulls because state is not INIT. Header and footer sit outside the visible area and
 * show only when this view scrolls.
 */
package com.fenvafen.dealsub.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvafen.dealsub.R;

/**
 * 下拉刷新、上拉加载的布局。布局里唯一的子视图是实现了 {@link Pullable} 的内容视图，
 * 由它决定能否下拉/上拉；头部(refresh_head)和尾部(load_more)由本布局加上。
 * 拉过头部/尾部的高度松开即回调 onRefresh/onLoadMore，完成后调用 refreshFinish(int)。
 */
public class PullToRefreshLayout extends FrameLayout {

	/** refreshFinish 的结果：成功 */
	public static final int SUCCEED = 0;
	/** refreshFinish 的结果：失败 */
	public static final int FAIL = 1;

	private static final int INIT = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;
	private static final int REFRESHING = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	/**
	 * Only INIT allows a new pull; REFRESHING, LOADING and DONE block gestures until backToInit
	 * runs.
	 */
	private int state = INIT;
	private OnRefreshListener mListener;

	private View refreshView;
	private View pullableView;
	private View loadmoreView;
	private TextView refreshStateTextView;
	private TextView loadStateTextView;

	private int mTouchSlop;
	private float downX;
	private float downY;
	private Handler mHandler = new Handler();

	public PullToRefreshLayout(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Read before the header and footer are added, so index 0 is the XML child; it must
		// implement Pullable or the cast in startPull throws.
		pullableView = getChildAt(0);
		refreshView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_head, this, false);
		loadmoreView = LayoutInflater.from(getContext()).inflate(R.layout.load_more, this, false);
		addView(refreshView);
		addView(loadmoreView);
		refreshStateTextView = (TextView) refreshView.findViewById(R.id.state_tv);
		loadStateTextView = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		refreshStateTextView.setText("下拉刷新");
		loadStateTextView.setText("上拉加载更多");
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 头部在内容上方，尾部在内容下方，拉动时滚动本布局露出它们
		int width = r - l;
		int contentHeight = pullableView.getMeasuredHeight();
		// Example: a 60px-high header occupies y from -60 to 0, so scrollTo(0, -60) shows all of
		// it.
		refreshView.layout(0, -refreshView.getMeasuredHeight(), width, 0);
		pullableView.layout(0, 0, width, contentHeight);
		loadmoreView.layout(0, contentHeight, width, contentHeight + loadmoreView.getMeasuredHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture from the child, so later moves arrive
			// in onTouchEvent.
			return startPull(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// A move can arrive here without interception when the child ignored the down;
			// startPull is tried first, and if it declines, the move is consumed without
			// scrolling.
			if (state != PULL_DOWN && state != PULL_UP && !startPull(ev)) {
				return true;
			}
			// Distance is absolute, so dragging back past the start point keeps scrolling in the
			// chosen direction. Example: down at y=100, now at 160, with a 60px header:
			// scrollTo(0, -60) and the release text appears.
			int distance = (int) Math.abs(ev.getY() - downY);
			if (state == PULL_DOWN) {
				scrollTo(0, -distance);
				refreshStateTextView.setText(distance >= refreshView.getHeight() ? "释放立即刷新" : "下拉刷新");
			} else {
				scrollTo(0, distance);
				loadStateTextView.setText(distance >= loadmoreView.getHeight() ? "释放立即加载" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean up = ev.getAction() == MotionEvent.ACTION_UP;
			// Refresh needs a real UP with the header fully exposed; a CANCEL or a shorter pull
			// falls through to backToInit.
			if (state == PULL_DOWN && up && -getScrollY() >= refreshView.getHeight()) {
				// 刷新
				state = REFRESHING;
				refreshStateTextView.setText("正在刷新...");
				scrollTo(0, -refreshView.getHeight());
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == PULL_UP && up && getScrollY() >= loadmoreView.getHeight()) {
				// 加载更多
				state = LOADING;
				loadStateTextView.setText("正在加载...");
				scrollTo(0, loadmoreView.getHeight());
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			} else if (state == PULL_DOWN || state == PULL_UP) {
				// Only pulling states reset here, so a tap during REFRESHING or DONE leaves the
				// header or footer where it is.
				backToInit();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 竖直拉动且内容允许时开始下拉/上拉
	 */
	private boolean startPull(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		// Rejects the move while busy, below the touch slop, or more horizontal than vertical, so
		// sideways swipes still reach the child.
		if (state != INIT || Math.abs(dy) < mTouchSlop || Math.abs(dy) < Math.abs(dx)) {
			return false;
		}
		Pullable pullable = (Pullable) pullableView;
		if (dy > 0 && pullable.canPullDown()) {
			state = PULL_DOWN;
		} else if (dy < 0 && pullable.canPullUp()) {
			state = PULL_UP;
		}
		// State stays INIT when the child refuses that direction, for example a list not scrolled
		// to its top, and false is returned.
		return state != INIT;
	}

	private void backToInit() {
		state = INIT;
		refreshStateTextView.setText("下拉刷新");
		loadStateTextView.setText("上拉加载更多");
		scrollTo(0, 0);
	}

	/**
	 * 刷新(或加载)完毕，显示结果一秒后收起
	 * 
	 * @param refreshResult
	 *            SUCCEED 成功，FAIL 失败
	 */
	public void refreshFinish(int refreshResult) {
		// The footer text is chosen only while loading; any other state, including a repeated call
		// in DONE, writes to the header.
		TextView stateView = state == LOADING ? loadStateTextView : refreshStateTextView;
		String what = state == LOADING ? "加载" : "刷新";
		stateView.setText(what + (refreshResult == SUCCEED ? "成功" : "失败"));
		state = DONE;
		// Resets one second later on the main thread, whichever result was shown.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				backToInit();
			}
		}, 1000);
	}

	/**
	 * 刷新/加载监听
	 */
	public interface OnRefreshListener {
		/** 下拉刷新 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 上拉加载更多 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}

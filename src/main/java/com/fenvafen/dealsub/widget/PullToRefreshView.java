/*
 * Vertical LinearLayout that adds a TextView header above and a TextView footer below one wrapped
 * child, both mHeaderHeight tall, and reveals them by scrolling itself. mPullState tracks the drag
 * in progress, and mRefreshState tracks a refresh that has started but not been completed.
 * startPull decides on a pull from canScrollVertically on the child; onTouchEvent scrolls by the
 * drag distance and, on release past the threshold, calls refresh or footerRefreshing, while the
 * completion methods call reset. While mRefreshState is not NONE, new pulls are refused.
 */
package com.fenvafen.dealsub.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多。包住一个列表/网格/滚动视图(布局里唯一的子视图，高度match_parent)：
 * 内容在顶部时下拉拉出头部，在底部时上拉拉出尾部，拉过头部高度松开即回调监听器，
 * 数据回来后调用 onHeaderRefreshComplete()/onFooterRefreshComplete() 收起。
 */
public class PullToRefreshView extends LinearLayout {

	private static final int NONE = 0;
	private static final int HEADER = 1;
	private static final int FOOTER = 2;

	private TextView mHeaderView;
	private TextView mFooterView;
	/** 被包住的列表/网格 */
	private View mAdapterView;
	/** 头部、尾部的高度，也是松开刷新的距离 */
	private int mHeaderHeight;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/** 正在拉的方向 */
	private int mPullState = NONE;
	/** 正在刷新的方向 */
	private int mRefreshState = NONE;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// 50dp in pixels: at density 3.0 this is 150px, used for both bars and as the release
		// threshold.
		mHeaderHeight = (int) (50 * getResources().getDisplayMetrics().density);
		// 头部在内容上方，负的上边距把它藏起来
		mHeaderView = newStateView("下拉刷新");
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// A negative top margin puts the header above the top edge, so the content starts at y=0
		// until the view scrolls.
		lp.topMargin = -mHeaderHeight;
		addView(mHeaderView, lp);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Index 1 because init added the header at index 0 before the XML children were inflated.
		mAdapterView = getChildAt(1);
		// 尾部在内容下方，超出本视图，拉上来才看得到
		mFooterView = newStateView("上拉加载更多");
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
	}

	private TextView newStateView(String text) {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundColor(Color.parseColor("#EEEEEE"));
		tv.setTextColor(Color.parseColor("#666666"));
		tv.setText(text);
		return tv;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = e.getX();
			mDownY = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 竖直拉动且内容已到顶/到底时由自己接管
			return startPull(e);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 内容没有接住按下时由自己接住，后面的移动才会到这里
			mDownX = e.getX();
			mDownY = e.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// When the child never took the down, moves land here directly; startPull is tried,
			// and moves that do not start a pull are consumed.
			if (mPullState == NONE && !startPull(e)) {
				return true;
			}
			// Example: down at y=200, now at 320, with a 150px header: scroll to -120 and the pull
			// text stays; at 350 it reaches -150 and the text switches to release.
			int distance = (int) Math.abs(e.getY() - mDownY);
			if (mPullState == HEADER) {
				scrollTo(0, -distance);
				mHeaderView.setText(distance >= mHeaderHeight ? "松开后刷新" : "下拉刷新");
			} else {
				scrollTo(0, distance);
				mFooterView.setText(distance >= mHeaderHeight ? "松开后加载" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int pull = mPullState;
			// Cleared before the decision, so the next gesture starts fresh whatever happens
			// below.
			mPullState = NONE;
			// The absolute scroll lets header and footer share one threshold, and a CANCEL never
			// starts a refresh.
			if (Math.abs(getScrollY()) >= mHeaderHeight && e.getAction() == MotionEvent.ACTION_UP) {
				if (pull == HEADER) {
					refresh();
					return true;
				} else if (pull == FOOTER) {
					footerRefreshing();
					return true;
				}
			}
			// While a refresh is running its bar stays visible; only an idle view scrolls back.
			if (mRefreshState == NONE) {
				reset();
			}
			return true;
		}
		return super.onTouchEvent(e);
	}

	/**
	 * 判断这次移动是否开始下拉/上拉
	 */
	private boolean startPull(MotionEvent e) {
		float dx = e.getX() - mDownX;
		float dy = e.getY() - mDownY;
		if (mRefreshState != NONE || mAdapterView == null || Math.abs(dy) < mTouchSlop || Math.abs(dy) < Math.abs(dx)) {
			return false;
		}
		// canScrollVertically(-1) false means the child is already at its top, and (1) false means
		// it is at its bottom.
		if (dy > 0 && !mAdapterView.canScrollVertically(-1)) {
			mPullState = HEADER;
		} else if (dy < 0 && !mAdapterView.canScrollVertically(1)) {
			mPullState = FOOTER;
		}
		return mPullState != NONE;
	}

	/**
	 * 开始头部刷新(也用于进入界面时的第一次加载)
	 */
	public void refresh() {
		// Public so a screen can start the first load. It calls the listener immediately, even if
		// a refresh is already under way.
		mRefreshState = HEADER;
		mHeaderView.setText("正在刷新...");
		scrollTo(0, -mHeaderHeight);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mRefreshState = FOOTER;
		mFooterView.setText("正在加载...");
		scrollTo(0, mHeaderHeight);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void reset() {
		mRefreshState = NONE;
		mHeaderView.setText("下拉刷新");
		mFooterView.setText("上拉加载更多");
		scrollTo(0, 0);
	}

	/**
	 * 头部刷新完成，收起头部
	 */
	public void onHeaderRefreshComplete() {
		// Ignored unless a header refresh is active, so a late completion cannot collapse a footer
		// load.
		if (mRefreshState == HEADER) {
			reset();
		}
	}

	/**
	 * 尾部加载完成，收起尾部
	 */
	public void onFooterRefreshComplete() {
		if (mRefreshState == FOOTER) {
			reset();
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	/**
	 * 下拉刷新监听
	 */
	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	/**
	 * 上拉加载监听
	 */
	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}

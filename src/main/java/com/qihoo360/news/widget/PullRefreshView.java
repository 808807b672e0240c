/*
 * Lets the user drag one content child down to reveal a header laid out above the top padding, by
 * scrolling this whole group to a negative Y. onInterceptTouchEvent leaves touches to the content
 * until a downward drag starts while the content is at its top; onTouchEvent then follows the
 * finger and, on release, either calls refresh() or scrolls back. The state field, read by
 * updateHeader and onLayout, goes from NORMAL to PULL or RELEASE while dragging and to REFRESHING
 * on release or on a direct refresh() call. It returns to NORMAL only through completeRefresh() or
 * a short pull. Animated scrolling runs through the Scroller, which computeScroll advances frame
 * by frame.
 */
package com.qihoo360.news.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.qihoo360.news.R;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;

/**
 * Pull-to-refresh around one content child: pulling the content down from its top shows the header
 * (pull_refresh_header); letting go past the header's height refreshes. Attribute pull_view_type: 0 (default)
 * the content is a list, 1 any other view (e.g. a WebView), at its top when not scrolled.
 */
public class PullRefreshView extends ViewGroup {

    private static final int STATE_NORMAL = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private View header;
    private View content;
    private TextView headerText;
    private TextView headerTime;
    private View headerArrow;
    private View headerAnim;
    private int headerHeight;
    private int state = STATE_NORMAL;
    private int pullViewType;
    private Scroller scroller;
    private int touchSlop;
    /**
     * Y of the last ACTION_DOWN. The pull distance is measured from here, so the touch slop
     * crossed before the pull started counts toward the distance.
     */
    private float downY;
    /**
     * True from the move that starts a pull until UP or CANCEL; while it is true, onLayout leaves
     * the scroll position alone.
     */
    private boolean isPulling;
    private String channelId;
    private OnRefreshListener refreshListener;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.pullrefreshview);
        pullViewType = a.getInt(R.styleable.pullrefreshview_pull_view_type, 0);
        a.recycle();
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read before the header is added at index 0, since after that the header would be child
        // 0.
        content = getChildAt(0);
        header = LayoutInflater.from(getContext()).inflate(R.layout.pull_refresh_header, this, false);
        headerText = (TextView) header.findViewById(R.id.pull_fresh_header_text);
        headerTime = (TextView) header.findViewById(R.id.pull_fresh_header_time);
        headerArrow = header.findViewById(R.id.pull_fresh_header_arrow);
        headerAnim = header.findViewById(R.id.pull_fresh_header_anim);
        addView(header, 0);
        updateHeader();
    }

    public void setRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
        updateHeader();
    }

    public View getPull_refresh_view() {
        return content;
    }

    /** Shows the loading state and calls the listener's onRefresh(). */
    public void refresh() {
        if (state == STATE_REFRESHING) {
            return;
        }
        state = STATE_REFRESHING;
        updateHeader();
        // Keeps the whole header shown while loading. If this runs before the first measure,
        // headerHeight is still 0, and onLayout later moves the view to -headerHeight.
        scrollBack(-headerHeight);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void completeRefresh() {
        state = STATE_NORMAL;
        updateHeader();
        scrollBack(0);
    }

    private void scrollBack(int toY) {
        // Stopping any running animation makes the new one start from the current scrollY. For
        // example, going from -120 to 0 scrolls by +120 over 300 ms.
        scroller.forceFinished(true);
        scroller.startScroll(0, getScrollY(), 0, toY - getScrollY(), 300);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    private void updateHeader() {
        if (header == null) {
            return;
        }
        if (state == STATE_REFRESHING) {
            headerText.setText("正在刷新...");
            headerArrow.setVisibility(View.GONE);
            headerAnim.setVisibility(View.VISIBLE);
        } else {
            headerText.setText(state == STATE_RELEASE ? R.string.pull_fresh_header_text2
                    : R.string.pull_fresh_header_text1);
            headerArrow.setVisibility(View.VISIBLE);
            headerArrow.setRotation(state == STATE_RELEASE ? 180 : 0);
            headerAnim.setVisibility(View.GONE);
        }
        // With no channel or no saved time the value is 0, and the time line is then left empty.
        long time = channelId == null ? 0 : SharePreferenceUtil.getRefreshTime(getContext(), channelId);
        headerTime.setText(time > 0 ? "上次更新：" + BaseUtil.formatTime(time) : "");
    }

    private boolean isContentAtTop() {
        if (content == null) {
            return true;
        }
        if (pullViewType == 0 && content instanceof AbsListView) {
            AbsListView list = (AbsListView) content;
            View first = list.getChildAt(0);
            // An empty list counts as at the top; otherwise the first row must be adapter position
            // 0 and must not be scrolled above the list's top padding.
            return first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
        }
        return content.getScrollY() <= 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // An UNSPECIFIED height lets the header take its natural height, which then sets both the
        // pull threshold and the refreshing offset.
        measureChild(header, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = header.getMeasuredHeight();
        if (content != null) {
            content.measure(
                    MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        header.layout(left, top - headerHeight, left + header.getMeasuredWidth(), top);
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        // Re-applies the refreshing offset at each layout, so a header whose height was 0 or
        // different at refresh() ends fully shown. It is skipped while a drag or an animation owns
        // the scroll.
        if (state == STATE_REFRESHING && !isPulling && scroller.isFinished()) {
            scrollTo(0, -headerHeight);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            isPulling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            startPullIfNeeded(ev);
            break;
        default:
            break;
        }
        // DOWN and the moves before a pull return false, so the content keeps scrolling; the move
        // that starts a pull returns true and hands the rest of the gesture to onTouchEvent.
        return isPulling;
    }

    private void startPullIfNeeded(MotionEvent ev) {
        // Only a downward move beyond the touch slop counts, and never while refreshing. Stopping
        // the Scroller lets the finger take over from a scroll-back that is still running.
        if (!isPulling && state != STATE_REFRESHING && ev.getY() - downY > touchSlop && isContentAtTop()) {
            isPulling = true;
            scroller.forceFinished(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            return true;
        case MotionEvent.ACTION_MOVE:
            startPullIfNeeded(ev);
            if (isPulling) {
                // The header follows at half the finger's speed. With 200 px of travel the view
                // scrolls 100 px, which is already RELEASE for an 80 px header; dragging back
                // above downY clamps to 0.
                int distance = Math.max(0, (int) ((ev.getY() - downY) / 2));
                scrollTo(0, -distance);
                state = distance >= headerHeight ? STATE_RELEASE : STATE_PULL;
                updateHeader();
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (isPulling) {
                isPulling = false;
                if (state == STATE_RELEASE) {
                    refresh();
                } else {
                    state = STATE_NORMAL;
                    updateHeader();
                    scrollBack(0);
                }
            }
            return true;
        default:
            return true;
        }
    }
}

/*
 * Installs its own scroll listener in the constructors and keeps any listener set later as a
 * delegate, so each scroll reaches that delegate first and then updatePinnedView. updatePinnedView
 * asks the adapter, unwrapped from any header wrapper, for the section row of the first visible
 * item and renders it into a view outside the list. dispatchDraw paints that view over the list at
 * the top padding, shifted up as the next section row approaches.
 */
package com.qihoo360.news.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

/** A Pull_Refresh_ListView that keeps the section row of the first visible item pinned at its top. */
public class PinnedSectionPullRefreshListView extends Pull_Refresh_ListView {

    /**
     * Positions passed in and returned are adapter positions without list headers; a negative next
     * position means no following section.
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);

        int getSectionPosition(int firstVisiblePosition);

        int getNextSectionPosition(int firstVisiblePosition);
    }

    /**
     * Receives every scroll event before the pinned view is updated.
     */
    private OnScrollListener delegateOnScrollListener;
    private View pinnedView;
    private int pinnedOffset;

    private final OnScrollListener onScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (delegateOnScrollListener != null) {
                delegateOnScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (delegateOnScrollListener != null) {
                delegateOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            updatePinnedView(firstVisibleItem);
        }
    };

    public PinnedSectionPullRefreshListView(Context context) {
        super(context);
        // The parent's setter is called because this class's override only stores a delegate.
        super.setOnScrollListener(onScrollListener);
    }

    public PinnedSectionPullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(onScrollListener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // The internal listener stays installed; only the delegate is replaced.
        delegateOnScrollListener = listener;
    }

    private void updatePinnedView(int firstVisibleItem) {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // Turns a list position into an adapter position, e.g. 2 headers and firstVisibleItem 5
        // give 3; while headers are visible it is negative and nothing is pinned.
        int first = firstVisibleItem - getHeaderViewsCount();
        int section = -1;
        if (adapter instanceof PinnedSectionListAdapter && first >= 0 && first < adapter.getCount()) {
            section = ((PinnedSectionListAdapter) adapter).getSectionPosition(first);
        }
        // A negative section short-circuits before the adapter is used, so a null or plain adapter
        // just clears the pin.
        if (section < 0 || section >= adapter.getCount()
                || !((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(section))) {
            pinnedView = null;
            invalidate();
            return;
        }
        // The previous pinned view is offered back as the convert view so the adapter can reuse
        // it.
        pinnedView = adapter.getView(section, pinnedView, this);
        // Width is fixed to the list's inner width and height is left free so the row takes its
        // natural height.
        pinnedView.measure(
                MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
        pinnedOffset = 0;
        int next = ((PinnedSectionListAdapter) adapter).getNextSectionPosition(first);
        if (next >= 0) {
            // Child index = next adapter position + headers - firstVisibleItem, e.g. 1 header,
            // first visible 4 and next 5 give child 2.
            View nextChild = getChildAt(next + getHeaderViewsCount() - firstVisibleItem);
            if (nextChild != null && nextChild.getTop() < pinnedView.getHeight()) {
                // A negative offset pushes the pinned row up, e.g. a 40 px row with the next
                // section at top 25 gives -15.
                pinnedOffset = nextChild.getTop() - pinnedView.getHeight();
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
            // The pinned view is not a child of the list, so it is drawn here after the list's own
            // children, on top of them.
            drawChild(canvas, pinnedView, getDrawingTime());
            canvas.restore();
        }
    }
}

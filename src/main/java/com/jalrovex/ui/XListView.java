package com.jalrovex.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telnolix.openaccount.R;

/**
 * Pull-to-refresh list. The constructor adds exactly one header (the refresh header), so data row i
 * sits at position i + 1; it adds no footer of its own, since load-more footers are added by the
 * callers.
 */
public class XListView extends ListView implements ValueAnimator.AnimatorUpdateListener {

    public interface IXListViewListener {
        void onRefresh();
    }

    /** The header follows the finger at 1/1.8 of its travel. */
    private static final float PULL_RATIO = 1.8f;

    private final View headerContent;
    private final View progressBar;
    private final TextView hintView;
    private final TextView timeView;
    /** Height at which the header is fully shown; a pull beyond it refreshes on release. */
    private final int headerHeight;

    private IXListViewListener listener;
    private boolean refreshing;
    private boolean firstShowHeader;
    private float lastY = -1;
    private ValueAnimator collapse;
    private Drawable noDataImg;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
        headerContent = header.findViewById(R.id.xlistview_header_content);
        progressBar = header.findViewById(R.id.xlistview_header_progressbar);
        hintView = (TextView) header.findViewById(R.id.xlistview_header_hint);
        timeView = (TextView) header.findViewById(R.id.xlistview_header_time);
        headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        addHeaderView(header);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /** An empty time hides the "last updated" line. */
    public void setRefreshTime(String time) {
        timeView.setText("上次更新时间:" + time);
        timeView.setVisibility(TextUtils.isEmpty(time) ? View.GONE : View.VISIBLE);
    }

    /** The next handleRefresh also scrolls back to the top, so the header is seen on a page not shown yet. */
    public void setFirstShowHeader(boolean firstShowHeader) {
        this.firstShowHeader = firstShowHeader;
    }

    /** Shows the header as refreshing and calls the listener at once, as a release past the header does. */
    public void handleRefresh() {
        if (firstShowHeader) {
            firstShowHeader = false;
            setSelection(0);
        }
        refreshing = true;
        progressBar.setVisibility(View.VISIBLE);
        hintView.setText("正在加载...");
        setVisibleHeight(headerHeight);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /** Leaves the refreshing state and lets the header slide back; harmless when not refreshing. */
    public void stopRefresh() {
        refreshing = false;
        progressBar.setVisibility(View.GONE);
        hintView.setText("下拉刷新");
        int height = headerContent.getLayoutParams().height;
        setVisibleHeight(height);
        if (height > 0) {
            collapse = ValueAnimator.ofInt(height, 0).setDuration(250);
            collapse.addUpdateListener(this);
            collapse.start();
        }
    }

    /** Collapses the header at once. */
    public void hideHeader() {
        setVisibleHeight(0);
    }

    /** The image is drawn in the middle while the list has no data rows. */
    public void setNoDataImg(int drawableRes) {
        noDataImg = getResources().getDrawable(drawableRes);
        invalidate();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        applyHeight((Integer) animation.getAnimatedValue());
    }

    private void setVisibleHeight(int height) {
        if (collapse != null) {
            collapse.cancel();
            collapse = null;
        }
        applyHeight(height);
    }

    private void applyHeight(int height) {
        headerContent.getLayoutParams().height = Math.max(height, 0);
        headerContent.requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int height = headerContent.getLayoutParams().height;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = lastY == -1 ? 0 : ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (!refreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
                    setVisibleHeight((int) (height + dy / PULL_RATIO));
                    hintView.setText(height + dy / PULL_RATIO > headerHeight ? "松开刷新数据" : "下拉刷新");
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (!refreshing && height > headerHeight) {
                    handleRefresh();
                } else if (!refreshing && height > 0) {
                    stopRefresh();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        int rows = adapter == null ? 0 : adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
        if (noDataImg != null && rows <= 0) {
            int w = noDataImg.getIntrinsicWidth() > 0 ? noDataImg.getIntrinsicWidth() : getWidth() / 3;
            int h = noDataImg.getIntrinsicHeight() > 0 ? noDataImg.getIntrinsicHeight() : w;
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            noDataImg.setBounds(left, top, left + w, top + h);
            noDataImg.draw(canvas);
        }
    }
}

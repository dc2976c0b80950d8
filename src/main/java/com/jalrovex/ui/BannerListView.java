package com.jalrovex.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose header holds a banner pager. Once the banners are loaded, a drag that starts on the
 * banner and runs more sideways than up or down is left to the pager; vertical drags still scroll.
 */
public class BannerListView extends ListView {

    private View banner;
    private boolean bannerLoadOk;
    private boolean downOnBanner;
    private float downX;
    private float downY;
    private final Rect rect = new Rect();

    public BannerListView(Context context) {
        super(context);
    }

    public BannerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** loadOk tells whether the banner already holds its pages. */
    public void setBannerView(View banner, boolean loadOk) {
        this.banner = banner;
        this.bannerLoadOk = loadOk;
    }

    public void setBannerLoadOk(boolean loadOk) {
        this.bannerLoadOk = loadOk;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOnBanner = bannerLoadOk && banner != null && banner.getGlobalVisibleRect(rect)
                        && rect.contains((int) ev.getRawX(), (int) ev.getRawY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (downOnBanner && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}

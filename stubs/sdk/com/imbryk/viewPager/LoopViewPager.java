// Stand-in for the third-party widget com.imbryk.viewPager.LoopViewPager (not on Maven Central),
// written from the app's callers: a ViewPager whose pages loop.
// The pager holds count + 2 pages: page 0 copies the last real page and page count + 1 the first.
// Callers only see real positions. Settling on a copy jumps silently to the real page it copies.
package com.imbryk.viewPager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class LoopViewPager extends ViewPager {
    private LoopAdapter loopAdapter;
    private OnPageChangeListener outerListener;
    private int lastSelected = -1;

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPageChangeListener(new LoopListener());
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (loopAdapter != null) {
            loopAdapter.real.unregisterDataSetObserver(loopAdapter.observer);
        }
        loopAdapter = adapter == null ? null : new LoopAdapter(adapter);
        lastSelected = -1;
        super.setAdapter(loopAdapter);
        setCurrentItem(0, false);
    }

    /** The caller's adapter, so getCount() is the number of real pages. */
    @Override
    public PagerAdapter getAdapter() {
        return loopAdapter == null ? null : loopAdapter.real;
    }

    @Override
    public int getCurrentItem() {
        return toReal(super.getCurrentItem());
    }

    /** Not clamped: real position count goes to the copy of page 0, then on to page 0. */
    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item + 1);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item + 1, smoothScroll);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        outerListener = listener;
    }

    private int realCount() {
        return loopAdapter == null ? 0 : loopAdapter.real.getCount();
    }

    private int toReal(int inner) {
        return toReal(inner, realCount());
    }

    private static int toReal(int inner, int count) {
        return count == 0 ? 0 : ((inner - 1) % count + count) % count;
    }

    /** Moves from a copy page to the real page it shows, without a visible change. */
    private void leaveCopy() {
        int inner = super.getCurrentItem();
        int count = realCount();
        if (count > 0 && (inner == 0 || inner == count + 1)) {
            super.setCurrentItem(toReal(inner) + 1, false);
        }
    }

    private final class LoopListener implements OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            if (offset == 0) {
                leaveCopy();
            }
            if (outerListener != null) {
                outerListener.onPageScrolled(toReal(position), offset, offsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            int real = toReal(position);
            if (real != lastSelected) {
                lastSelected = real;
                if (outerListener != null) {
                    outerListener.onPageSelected(real);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == SCROLL_STATE_IDLE) {
                leaveCopy();
            }
            if (outerListener != null) {
                outerListener.onPageScrollStateChanged(state);
            }
        }
    }

    /** Gives the real adapter real positions; its changes reach the pager through this wrapper. */
    static final class LoopAdapter extends PagerAdapter {
        final PagerAdapter real;
        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };

        LoopAdapter(PagerAdapter real) {
            this.real = real;
            real.registerDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            int count = real.getCount();
            return count == 0 ? 0 : count + 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return real.instantiateItem(container, toReal(position, real.getCount()));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            real.destroyItem(container, toReal(position, real.getCount()), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return real.isViewFromObject(view, object);
        }
    }
}

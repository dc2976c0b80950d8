/*
 * Runs the home screen: a list whose header holds a looping banner pager with dot indicators and a
 * panel of total invested and total earned, and whose rows come from the suggestion adapter.
 * loadData fills everything from the banner and suggestion caches and the "AppStartInfo"
 * preferences, and a broadcast receiver is registered for "ACTION_UPDATE_MAIN_DATA". The inner
 * RefreshController watches that adapter and derives two intervals from the timing of order
 * products: a poll that starts a StartupInfoRequest, and a tick that redraws the list. Both run on
 * one Handler. onPause stops the banner and both timers, onResume restarts them, and onDestroyView
 * unregisters the receiver and drops the handler.
 */
package com.telnolix.openaccount;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.imbryk.viewPager.LoopViewPager;
import com.jalrovex.adapter.BannerPagerAdapter;
import com.jalrovex.adapter.SuggestAdapter;
import com.jalrovex.cache.BannerCache;
import com.jalrovex.cache.SuggestCache;
import com.jalrovex.data.BannerInfo;
import com.jalrovex.data.SuggestData;
import com.jalrovex.net.StartupInfoRequest;
import com.jalrovex.ui.BannerListView;
import com.jalrovex.ui.XListView;

import java.util.Date;
import java.util.List;

/**
 * 首页主界面
 */
public class FragmentMain extends Fragment implements XListView.IXListViewListener,
        MainActivity.VisibilityListener {

    ProgressDialog progressDialog;

    SuggestAdapter listAdapter;
    private BannerPagerAdapter bannerAdapter;

    private View statisticsView;
    private TextView totalInvested;
    private TextView totalEarning;
    private RefreshController refreshController;

    private BannerListView listView;
    LoopViewPager bannerPager;
    LinearLayout bannerDots; //banner 点
    /**
     * Registered in onCreateView and unregistered in onDestroyView, so it only receives while the
     * view exists.
     */
    BroadcastReceiver updateReceiver = new FragmentMainReceiver(this);
    /**
     * Posted on bannerPager with a 4000 ms delay; every place that posts it removes any pending
     * copy first, so those paths never stack two runs.
     */
    Runnable bannerRotator = new FragmentMainBannerTask(this);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        TextView title = (TextView) view.findViewById(R.id.header_title);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.app_name));

        listView = (BannerListView) view.findViewById(R.id.list);
        View header = inflater.inflate(R.layout.fragment_main_header, listView, false);
        bannerDots = (LinearLayout) header.findViewById(R.id.banner_dots);
        bannerPager = (LoopViewPager) header.findViewById(R.id.banner);
        totalInvested = (TextView) header.findViewById(R.id.total_invested);
        totalEarning = (TextView) header.findViewById(R.id.total_earning);
        statisticsView = header.findViewById(R.id.total_statistics);
        listView.addHeaderView(header);

        bannerAdapter = new BannerPagerAdapter(inflater);
        listAdapter = new SuggestAdapter(inflater);
        refreshController = new RefreshController();

        listView.setAdapter(listAdapter);
        listView.setBannerView(bannerPager, false);

        // Cached data is shown at once, and it must come after the header views are found because
        // loadData writes into them.
        loadData();
        // 注册广播处理器, 处理获取数据等操作事件
        getActivity().registerReceiver(updateReceiver, new IntentFilter("ACTION_UPDATE_MAIN_DATA"));

        bannerPager.setOnPageChangeListener(new FragmentMainPageListener(this));

        // The observer is attached after the first loadData, so the first interval calculation
        // happens in onResume through resume().
        refreshController.registerObserver();
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rotation restarts whenever at least one banner is loaded, always with a fresh 4000 ms
        // delay.
        if (bannerAdapter.getCount() > 0) {
            bannerPager.removeCallbacks(bannerRotator);
            bannerPager.postDelayed(bannerRotator, 4000);
        }
        // onPause zeroed both intervals, so the updateIntervals inside resume sees both as changed
        // and schedules the poll and the tick again.
        refreshController.resume();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // This stops banner rotation and every pending poll and tick callback; onResume restarts both.
        bannerPager.removeCallbacks(bannerRotator);
        refreshController.stopTimers();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and that failure is swallowed here.
        try {
            getActivity().unregisterReceiver(updateReceiver);
        } catch (Exception ignore) {
        }
        // The handler is nulled; the next onCreateView builds a new RefreshController with its own
        // Handler.
        refreshController.release();
    }

    /**
     * Reads only local caches and preferences and makes no network request.
     */
    final void loadData() {
        // 加载banner
        showBanners(BannerCache.getInstance(getActivity()).loadBanners());
        // 加载统计
        SharedPreferences infoShared = getActivity().getSharedPreferences("AppStartInfo", Activity.MODE_PRIVATE);
        String investStat = infoShared.getString("SP_STATIC_INVEST", "");
        String interestStat = infoShared.getString("SP_STATIC_INCOME", "");
        // The panel is hidden only when both values are empty; if only one is empty, its line
        // shows just its title.
        if (TextUtils.isEmpty(investStat) && TextUtils.isEmpty(interestStat)) {
            statisticsView.setVisibility(View.GONE);
        } else {
            statisticsView.setVisibility(View.VISIBLE);
            totalInvested.setText(formatStat(false, investStat));
            totalEarning.setText(formatStat(true, interestStat));
        }
        // 加载合适列表
        SuggestCache sc = SuggestCache.getInstance(getActivity());
        listAdapter.updateItems(sc.loadSuggestions(), false);
    }

    /**
     * Replaces the banners, jumps to page 0 without animation, and rebuilds one dot per banner
     * with the first one selected.
     */
    private void showBanners(List<BannerInfo> banners) {
        bannerAdapter.setBanners(banners);
        bannerPager.setAdapter(bannerAdapter);
        listView.setBannerLoadOk(true);

        bannerPager.removeCallbacks(bannerRotator);
        bannerPager.setCurrentItem(0, false);
        // Rotation is restarted only with two or more banners, because a single banner has nowhere
        // to scroll.
        if (bannerAdapter.getCount() > 1) { //启动滚动
            bannerPager.postDelayed(bannerRotator, 4000);
        }

        // 5 dp converted to pixels, e.g. density 2.0 gives 10 px; it is used as left padding on
        // every dot except the first, which spaces the dots apart.
        int padding = (int) (5 * getResources().getDisplayMetrics().density);
        bannerDots.removeAllViews();
        for (int i = 0; i < banners.size(); i++) {
            ImageView iv = new ImageView(getActivity());
            if (i == 0) {
                iv.setImageResource(R.drawable.banner_dot_sel);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                iv.setImageResource(R.drawable.banner_dot_nor);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setPadding(padding, 0, 0, 0);
            }
            bannerDots.addView(iv);
        }
        // The dot row appears only when there is more than one dot.
        if (bannerDots.getChildCount() > 1) {
            bannerDots.setVisibility(View.VISIBLE);
        } else {
            bannerDots.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a two-line label whose first line is the title; only the value after the title gets
     * the red colour and the 15 dp size. For example, with "累计投资（元）\n" (8 chars) and "1,000", both
     * spans cover indices 8 to 13.
     */
    private static CharSequence formatStat(boolean earning, String text) {
        String title = earning ? "累计收益（元）\n" : "累计投资（元）\n";
        SpannableString str = new SpannableString(title + text);

        ForegroundColorSpan span = new ForegroundColorSpan(0xFFF44E4A);
        str.setSpan(span, title.length(), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan spanSize = new AbsoluteSizeSpan(15, true);
        str.setSpan(spanSize, title.length(), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return str;
    }

    @Override
    public final void setActive(boolean active) {
    }

    @Override
    public void onRefresh() {
        // The shared loading check keeps pull-to-refresh, the poll task and resume from starting
        // overlapping requests; the new Handler is bound to the calling thread.
        if (!StartupInfoRequest.isLoading()) {
            new StartupInfoRequest(getActivity(), new Handler()).start();
        }
    }

    /**
     * 控制列表的定时刷新
     */
    final class RefreshController {

        /**
         * Attached to listAdapter, so every data change there recomputes the intervals.
         */
        private DataSetObserver observer;
        /**
         * Shared by refreshTask and tickTask, which lets stopTimers and release cancel both with
         * one call.
         */
        Handler handler = new Handler();
        int pollInterval; //轮询下拉刷新的间隔，当有符合投资条件的产品开始抢购时使用较短的轮询时间
        int tickInterval; //定时通知列表更新的时间间隔，用于更新距离开始抢购的时间显示，或者已经开始抢购的产品需要提示结束抢购等
        private Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                // The task reposts itself before refreshing, so the next poll is already queued
                // when the request starts.
                handler.postDelayed(this, pollInterval);
                onRefresh();
            }
        };
        private Runnable tickTask = new Runnable() {
            @Override
            public void run() {
                // Redraws countdowns; this notify also reaches the observer, so updateIntervals
                // runs on every tick and reschedules only if an interval changed.
                listAdapter.notifyDataSetChanged();
                // Once stopTimers sets tickInterval to 0, the chain of ticks ends here.
                if (tickInterval > 0) {
                    handler.postDelayed(this, tickInterval);
                }
            }
        };

        final void registerObserver() {
            // The null check prevents registering a second observer on the adapter.
            if (observer == null) {
                observer = new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        updateIntervals();
                    }
                };
                listAdapter.registerDataSetObserver(observer);
            }
        }

        private void unregisterObserver() {
            if (observer != null) {
                try {
                    // The adapter's observable throws when the observer is not registered, and
                    // that exception is ignored.
                    listAdapter.unregisterDataSetObserver(observer);
                } catch (Exception ignore) {
                }
            }
            observer = null;
        }

        final void release() {
            unregisterObserver();
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        final void stopTimers() {
            handler.removeCallbacksAndMessages(null);
            // Zeroing both intervals makes the next updateIntervals treat both as changed and post
            // them again.
            pollInterval = 0;
            tickInterval = 0;
        }

        final void resume() {
            SharedPreferences infoShared = getActivity().getSharedPreferences("AppStartInfo", Activity.MODE_PRIVATE);
            long lastTime = infoShared.getLong("SP_UPDATE_TIME", 0);
            // 10 * 60 * 1000 ms is 10 minutes; a missing SP_UPDATE_TIME reads as 0, which always
            // triggers a refresh.
            if ((System.currentTimeMillis() - lastTime) > 10 * 60 * 1000L) {
                //10分钟自动更新一次
                onRefresh();
            }
            updateIntervals();
        }

        /**
         * Moves each order product's start and end into local time with the stored server delta.
         * "beginning" means any order product exists; "willBegin" means one starts within 3
         * minutes (or has started) and has not ended. For example, a start 2 min away and an end 1
         * h away give left = 120000 < 180000 and duration > 0, so poll is 30 s and tick is 10 s.
         * An order product starting in an hour gives poll 10 min and tick 60 s, and no order
         * products gives 10 min for both.
         */
        final void updateIntervals() {
            SharedPreferences infoShared = getActivity().getSharedPreferences("AppStartInfo", Activity.MODE_PRIVATE);
            final long delta = infoShared.getLong("SP_SERVER_TIME_DELTA", 0);
            final long current = new Date().getTime();
            boolean beginning = false, willBegin = false;
            List<SuggestData> products = listAdapter.getItems();
            for (SuggestData data : products) {
                if (data.isOrder()) {
                    final long left = data.getStartTime() + delta - current;
                    final long duration = data.getEndTime() + delta - current;
                    beginning = true;
                    if (left < 3 * 60 * 1000L && duration > 0) { //距开始不足3分钟且尚未结束
                        willBegin = true;
                    }
                }
            }
            final int poll = willBegin ? 30 * 1000 : 10 * 60 * 1000; //临近开始抢购时每30秒刷新一次
            final int tick = willBegin ? 10 * 1000 : (beginning ? 60 * 1000 : 10 * 60 * 1000);
            // 设置列表的刷新时间
            if (poll != pollInterval) {
                pollInterval = poll;
                schedulePoll();
            }
            if (tick != tickInterval) {
                tickInterval = tick;
                scheduleTick();
            }
        }

        // 设置列表的自动刷新数据,下次刷新时间为当前时间加上pollInterval
        private void schedulePoll() {
            // Replaces any pending poll. If the last update is already older than the new
            // interval, a refresh runs now; for example, switching to a 30 s poll two minutes
            // after the last update refreshes at once.
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, pollInterval);
            SharedPreferences infoShared = getActivity().getSharedPreferences("AppStartInfo", Activity.MODE_PRIVATE);
            long lastTime = infoShared.getLong("SP_UPDATE_TIME", 0);
            if ((System.currentTimeMillis() - lastTime) > pollInterval) {
                //超过了一次更新的时间间隔，直接执行一次更新
                onRefresh();
            }
        }

        // 通知列表刷新数据
        private void scheduleTick() {
            handler.removeCallbacks(tickTask);
            // The first tick runs immediately, and it then repeats itself at tickInterval.
            handler.post(tickTask);
        }
    }
}

/*
 * Exercises the custom widgets and list adapters inside a bare Activity, with Robolectric using
 * the plain Application class. Touch input goes through gesture, which turns coordinate pairs into
 * a down, moves and an up, after layout has given the view an exact size. Listeners append to
 * calls, so each test can assert which callbacks fired and in what order. Delayed work such as
 * animations and input timeouts is advanced with ShadowLooper before the next input.
 */
package com.jalrovex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrovex.adapter.AccountDetailAdapter;
import com.jalrovex.adapter.BannerPagerAdapter;
import com.jalrovex.adapter.LiquanAdapter;
import com.jalrovex.adapter.SuggestAdapter;
import com.jalrovex.data.BannerInfo;
import com.jalrovex.data.LiQuanData;
import com.jalrovex.data.SuggestData;
import com.jalrovex.data.TradeRecord;
import com.telnolix.openaccount.AppTestRunner;
import com.telnolix.openaccount.R;
import com.telnolix.openaccount.WebActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class UiWidgetsTest {

    /**
     * setUp builds a fresh one for each test, already taken through create, start and resume.
     */
    private Activity activity;
    /**
     * Each test gets its own list, because JUnit makes a new instance per test.
     */
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Sends down, then moves through the points, then up, with the last point. */
    private static void gesture(View v, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length, MotionEvent.ACTION_UP,
                xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    /**
     * Touch handling needs a measured, laid-out view; this gives the view an exact size and places
     * it at the origin.
     */
    private static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    @Test
    public void xListViewHasOneHeaderAndRefreshesOnHandleRefreshAndLongPull() {
        XListView list = new XListView(activity);
        list.stopRefresh(); // harmless when not refreshing
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }
        });
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        // Item listeners count data rows from position 1; load-more footers are the callers' own.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(0, list.getFooterViewsCount());

        // The listener runs during handleRefresh itself, with no looper idling.
        list.handleRefresh();
        assertEquals(1, calls.size());
        list.stopRefresh();
        // Stopping and hiding the header makes the pull gestures below start from a closed header.
        list.hideHeader();

        layout(list, 480, 800);
        gesture(list, 100, 100, 100, 110, 100, 130); // short pull: no refresh
        // A 30-pixel pull stays below the threshold; idling one second lets anything the gesture
        // posted finish before the next pull.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, calls.size());
        gesture(list, 100, 100, 100, 200, 100, 300, 100, 450); // pull past the header
        // The 350-pixel pull has refreshed by the time its up event has been handled.
        assertEquals(2, calls.size());
    }

    @Test
    public void lockPatternGivesOrderedPointsAndHoldsErrorPathBeforeNextInput() {
        LockPassWordView lock = new LockPassWordView(activity);
        lock.setOnCompleteListener(new LockPassWordView.OnCompleteListener() {
            @Override
            public void onComplete(String password) {
                calls.add(password);
            }
        });
        activity.setContentView(lock, new ViewGroup.LayoutParams(300, 300)); // attached, as in its screen
        // Idling lets the layout pass run, so the points have positions before any touch arrives.
        ShadowLooper.idleMainLooper();
        // top row left to right, then the centre, passing no point twice
        float[] z = {50, 50, 150, 50, 250, 50, 150, 150, 150, 50};
        // Points are numbered row by row across the 300-pixel square, so the top row gives 0, 1, 2
        // and the centre gives 4; the last pair returns to point 1, which is already used and adds
        // nothing.
        gesture(lock, z);
        assertEquals(Arrays.asList("0124"), calls);
        gesture(lock, z); // closed until clearPassword
        assertEquals(1, calls.size());
        lock.clearPassword();
        gesture(lock, z);
        assertEquals(Arrays.asList("0124", "0124"), calls);

        // Even after clearPassword, a view marked with an error keeps ignoring input until its
        // delay passes, as the next assertion shows.
        lock.markError();
        lock.clearPassword();
        gesture(lock, 250, 250, 150, 250);
        assertEquals(2, calls.size()); // the error path stays up for a while
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        gesture(lock, 250, 250, 150, 250);
        // (250,250) is point 8 and (150,250) is point 7, recorded in the order they were drawn.
        assertEquals("87", calls.get(2));
    }

    /**
     * Builds name-value pairs from alternating strings, e.g. pairs("90", "90天") gives one pair
     * with name 90.
     */
    private static List<NameValuePair> pairs(String... kv) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (int i = 0; i < kv.length; i += 2) {
            list.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        }
        return list;
    }

    /**
     * Finds a group's list by its tag and clicks a newly made row, so the row's own click listener
     * handles the click.
     */
    private static void clickRow(ProductFilterPop pop, String group, int position) {
        ListView list = (ListView) pop.getContentView().findViewWithTag(group);
        list.getAdapter().getView(position, null, list).performClick();
    }

    @Test
    public void filterParamHoldsConfirmedChoicesOnly() {
        SparseArray<List<NameValuePair>> options = new SparseArray<List<NameValuePair>>();
        // Keys 0 and 4 supply the option rows that the rate and bank clicks below pick from.
        options.put(0, pairs("8", "8%以上", "10", "10%以上"));
        options.put(1, pairs("90", "90天"));
        options.put(2, pairs());
        options.put(3, pairs());
        options.put(4, pairs("1", "A银行", "2", "B银行"));
        ProductFilterPop pop = new ProductFilterPop(LayoutInflater.from(activity), options,
                new ProductFilterPop.OnFilterListener() {
                    @Override
                    public void onFilter() {
                        calls.add("filter");
                    }
                });
        assertEquals("", pop.getFilterParam());

        // Row 0 is "不限", so positions 1 and 2 pick the first and second options; the rate ends up
        // as "10".
        clickRow(pop, "rate", 1);
        clickRow(pop, "rate", 2); // one rate at a time
        clickRow(pop, "bank", 1);
        clickRow(pop, "bank", 2); // several banks
        assertEquals("", pop.getFilterParam()); // not confirmed yet
        pop.getContentView().findViewById(R.id.filter_confirm).performClick();
        assertEquals(Arrays.asList("filter"), calls);
        // Each confirmed group adds "&name=values", with several values joined by commas.
        assertEquals("&rate=10&bank=1,2", pop.getFilterParam());

        clickRow(pop, "bank", 0); // 不限
        pop.getContentView().findViewById(R.id.filter_confirm).performClick();
        // Choosing "不限" removes the bank group completely while the rate choice stays.
        assertEquals("&rate=10", pop.getFilterParam());
        // Reset followed by confirm leaves the parameter empty again.
        pop.getContentView().findViewById(R.id.filter_reset).performClick();
        pop.getContentView().findViewById(R.id.filter_confirm).performClick();
        assertEquals("", pop.getFilterParam());
    }

    @Test
    public void popTextDialogButtonsCallListenersWithoutDismissing() {
        final PopTextDialog[] seen = new PopTextDialog[1];
        PopTextDialog dialog = new PopTextDialog.Builder(activity).setTitle("版本更新").setMessage("内容")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        calls.add("which" + which);
                        seen[0] = (PopTextDialog) d;
                    }
                }).create();
        dialog.show();
        // The positive button reports BUTTON_POSITIVE and the dialog itself and leaves the dialog
        // showing; closing it is up to the listener.
        dialog.findViewById(R.id.pop_positive).performClick();
        assertEquals(Arrays.asList("which" + DialogInterface.BUTTON_POSITIVE), calls);
        assertTrue(seen[0] == dialog && dialog.isShowing());
        // No negative button was set, so its view is gone.
        assertEquals(View.GONE, dialog.findViewById(R.id.pop_negative).getVisibility());
        // The close button is what dismisses the dialog.
        dialog.findViewById(R.id.pop_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void switchTitleReportsSelectedPageOnceThePagerIsThere() {
        final android.support.v4.view.ViewPager pager = new android.support.v4.view.ViewPager(activity);
        CaiyiSwitchTitle title = new CaiyiSwitchTitle(activity);
        // The pager has no adapter yet when the title is bound to it; the adapter is set only
        // below.
        title.setParams(pager, Arrays.asList("可用", "待激活", "不可用"), new CaiyiSwitchTitle.PageChangeListener() {
            @Override
            public void pageChange(int position) {
                calls.add(position + "/" + pager.getCurrentItem());
            }
        });
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // Clicking the third tab moves the pager before the callback, so the callback sees current
        // item 2 together with position 2.
        title.getChildAt(2).performClick();
        assertEquals(Arrays.asList("2/2"), calls);
        // Selection follows the click: the clicked tab is selected and the first one is not.
        assertTrue(title.getChildAt(2).isSelected() && !title.getChildAt(0).isSelected());
    }

    @Test
    public void slideSwitchReportsUserChangesOnly() {
        SlideSwitch sw = new SlideSwitch(activity);
        sw.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {
            @Override
            public void onSwitchChanged(SlideSwitch obj, int status) {
                calls.add("" + status);
            }
        });
        // Setting the status in code reports nothing, which is why calls ends up holding only the
        // two taps.
        sw.setStatus(true);
        layout(sw, 100, 50);
        // Each tap flips the state: on to off reports 0, then off to on reports 1.
        gesture(sw, 50, 25);
        gesture(sw, 50, 25);
        gesture(sw, 10, 25, 90, 25); // slide to on while on: no change
        assertEquals(Arrays.asList("0", "1"), calls);
    }

    @Test
    public void riseNumberEndsWithListener() {
        RiseNumberTextView view = new RiseNumberTextView(activity);
        view.setOnEnd(new RiseNumberTextView.EndListener() {
            @Override
            public void onEndFinish() {
                calls.add("end");
            }
        });
        // Counts up to 1234.5 over one second; idling two seconds carries the animation past its
        // end.
        view.withNumber(1234.5f).setDuration(1000);
        view.start();
        assertTrue(view.isRunning());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(view.isRunning());
        assertEquals(Arrays.asList("end"), calls);
        // The final text uses digit grouping and two decimal places.
        assertEquals("1,234.50", view.getText().toString());
    }

    @Test
    public void listPopCallsBackWithRowIndex() {
        ListPopDialog pop = new ListPopDialog(activity, new ListPopDialog.ListPopIntf() {
            @Override
            public void listPopCallBack(int position) {
                calls.add("" + position);
            }
        });
        pop.setData(new ArrayList<String>(Arrays.asList("工商银行", "建设银行")));
        pop.showPop();
        // Clicking row 1 of the shown list reports index 1 and closes the dialog.
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(Arrays.asList("1"), calls);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * A suggestion with a fixed rate and the given description; null leaves the description unset.
     */
    private static SuggestData suggestion(String desc) {
        SuggestData s = new SuggestData();
        s.setRate("8");
        s.setDesc(desc);
        return s;
    }

    /**
     * A record of type "150" that carries the given detail as its memo.
     */
    private static TradeRecord withdrawal(String detail) {
        TradeRecord r = new TradeRecord();
        r.setType("150");
        r.setMemo(detail);
        return r;
    }

    @Test
    public void recycledRowsShowOnlyTheirOwnItem() {
        ListView parent = new ListView(activity);
        // a description piece without a colon hides the value the row showed before
        SuggestAdapter suggest = new SuggestAdapter(LayoutInflater.from(activity));
        suggest.updateItems(Arrays.asList(suggestion("期限:90天,起投:100元"), suggestion("期限:30天,新手专享")), false);
        // Row 1 reuses the view built for row 0, which showed "100元", so a stale value would
        // remain visible if the adapter did not hide it.
        View row = suggest.getView(1, suggest.getView(0, null, parent), parent);
        assertEquals(View.GONE, row.findViewById(R.id.desc2_val).getVisibility());
        // with no server time offset stored yet, a sale that starts in an hour counts down
        SuggestData timed = suggestion(null);
        timed.setOrder(true);
        // The sale starts one hour ahead and ends two hours ahead, so it has not begun yet.
        timed.setStartTime(System.currentTimeMillis() + 3600000);
        timed.setEndTime(System.currentTimeMillis() + 7200000);
        suggest.updateItems(Arrays.asList(timed), false);
        // The same recycled row is passed in again for the timed item.
        row = suggest.getView(0, row, parent);
        assertTrue(((TextView) row.findViewById(R.id.desc1_name)).getText().toString().endsWith("开抢"));

        // a withdrawal whose detail has no "|" opens no page
        AccountDetailAdapter details = new AccountDetailAdapter(activity);
        details.setItems(new ArrayList<TradeRecord>(Arrays.asList(withdrawal("http://127.0.0.1/w.html|1"), withdrawal("处理中"))));
        // The first record's detail contains "|", so its row gets a click listener.
        row = details.getView(0, null, parent);
        assertTrue(row.hasOnClickListeners());
        // Recycling that row for a record without "|" must remove the listener.
        assertFalse(details.getView(1, row, parent).hasOnClickListeners());

        // a used-up stamp does not stay on a coupon with no state name
        LiQuanData used = new LiQuanData();
        used.setStateName("已用完");
        // The row recycled from the "已用完" coupon must hide its stamp when it shows a coupon with
        // no state name.
        LiquanAdapter coupons = new LiquanAdapter(activity, new ArrayList<LiQuanData>(Arrays.asList(used, new LiQuanData())), 2);
        row = coupons.getView(1, coupons.getView(0, null, parent), parent);
        assertEquals(View.GONE, row.findViewById(R.id.stateimg).getVisibility());
    }

    @Test
    public void bannerWithoutUrlOpensTheWebPage() {
        BannerPagerAdapter banners = new BannerPagerAdapter(LayoutInflater.from(activity));
        BannerInfo banner = new BannerInfo();
        // The banner has a drawable but no URL; the click still starts WebActivity, found through
        // the activity's shadow.
        banner.setBannerDrawable(new ColorDrawable(Color.RED));
        banners.setBanners(Arrays.asList(banner));
        ((View) banners.instantiateItem(new FrameLayout(activity), 0)).performClick();
        assertEquals(WebActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

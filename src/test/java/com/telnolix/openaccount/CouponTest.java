/*
 * Exercises LiQuanActivity, whose pager holds usable, pending and unusable coupon lists, against a
 * BackendServer made for each test with a logged-in user. Coupons are seeded on the server first.
 * open() then starts the screen and waits for the last-update preference and a non-empty usable
 * list, and tab() clicks a CaiyiSwitchTitle child. The first test follows a coupon through its
 * product list, detail and purchase, and on to the reloaded tabs. The second covers paging, pull
 * to refresh, the one-time guide and three error paths. The third checks that a tab opened during
 * the first load also ends its refresh.
 */
package com.telnolix.openaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.telnolix.openaccount.MoneyJobs.text;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.jalrovex.core.AppConfig;
import com.jalrovex.data.ProductsData;
import com.jalrovex.ui.CaiyiSwitchTitle;
import com.jalrovex.ui.XListView;
import com.telnolix.openaccount.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My coupons: three tabs, a usable one spent on a product that takes it, its purchase, paging, guide. */
@RunWith(AppTestRunner.class)
public class CouponTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final BackendServer server = TestBackend.start();
    private BackendServer.User user;
    private LiQuanActivity screen;

    @Before
    public void setUp() throws Exception {
        user = TestBackend.logIn(server, "13800000051", "abc123");
        user.realName = "吴七";
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void spendCouponThenSeeItsPurchase() {
        BackendServer.Coupon coupon = server.addCoupon(user, "新手礼券", 50, 30);
        // needInvest keeps this coupon out of the usable list, so usable holds 1 and this one
        // shows under pending.
        server.addCoupon(user, "首投礼券", 20, 30).needInvest = true;
        open();
        assertEquals(1, screen.usableItems.size());
        // Position 1, because position 0 of an XListView adapter is its header row.
        View row = usable().getAdapter().getView(1, null, usable());
        assertEquals("50", text(row, R.id.liquan_money));
        assertEquals("新手礼券", text(row, R.id.liquan_title));
        tab(1);
        // The pending list fills asynchronously after the tab switch, hence the wait.
        TestBackend.await(() -> screen.pendingItems.size() == 1);
        assertEquals("首投礼券", screen.pendingItems.get(0).getCouponName());
        tab(0);

        // The coupon lists the products that take it; one opens with the coupon's money fixed.
        usable().performItemClick(null, 1, 0);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(coupon.id, pick.getStringExtra("Constants.MSG_PARAM_ONE"));
        // Turning the phone recreates the list from the same intent; it still lists the coupon's products.
        LiquanProductActivity products = Robolectric.buildActivity(LiquanProductActivity.class, pick).setup().recreate().get();
        // Waits for the two products the backend returns for this coupon.
        TestBackend.await(() -> products.productAdapter.getCount() == 2);
        products.productAdapter.getView(0, null, products.productList).performClick();
        Intent detail = shadowOf(products).getNextStartedActivity();
        assertEquals("P1001", ((ProductsData) detail.getSerializableExtra("FLAG_PRODUCT_DATA")).getPdid());
        ProductDetailActivity pd = Robolectric.buildActivity(ProductDetailActivity.class, detail).setup().get();
        EditText amount = (EditText) pd.findViewById(R.id.et_inject);
        assertEquals("50", amount.getText().toString());
        assertFalse(amount.isEnabled());
        pd.findViewById(R.id.btn_Invest).performClick();
        TestBackend.await(() -> pd.isFinishing());
        assertEquals("方案认购成功", ShadowToast.getTextOfLatestToast());
        assertEquals(InvestDetailActivity.class.getName(), shadowOf(pd).getNextStartedActivity().getComponent().getClassName());
        // Server amounts are in hundredths: the coupon's 50 becomes a 5000 holding, and the
        // balance stays 0, so the coupon covered the whole purchase.
        BackendServer.Holding holding = user.holdings.get(0);
        assertEquals(coupon.id, holding.couponId);
        assertEquals(5000, holding.amount);
        assertEquals(0, user.balance);

        // The assets broadcast closes the product list and reloads the coupons.
        assertTrue(products.isFinishing());
        // After the reload the spent coupon is no longer usable.
        TestBackend.await(() -> screen.usableItems.isEmpty());
        tab(2);
        // The spent coupon moves to the unusable tab, and its row shows the state image.
        TestBackend.await(() -> screen.unusableItems.size() == 1);
        View used = screen.unusableList.getAdapter().getView(1, null, screen.unusableList);
        assertEquals(View.VISIBLE, used.findViewById(R.id.stateimg).getVisibility());
        screen.unusableList.performItemClick(null, 1, 0);
        Intent purchase = shadowOf(screen).getNextStartedActivity();
        // Tapping a used coupon opens its purchase; the holding's buyId travels as the product
        // type of the ProductsData extra.
        assertEquals(holding.buyId, ((ProductsData) purchase.getSerializableExtra("FLAG_PRODUCT_DATA")).getProductType());
    }

    /** Ten a page, more on tap, a pull starts over; the guide shows once; errors and expired login. */
    @Test
    public void pagingGuideAndErrors() {
        // Twelve coupons valued 1 to 12, so a first page of ten leaves two for the next.
        for (int i = 1; i <= 12; i++) {
            server.addCoupon(user, "礼券" + i, i, 30);
        }
        open();
        // First page: 10 items, plus a load-more footer.
        assertEquals(10, screen.usableItems.size());
        assertEquals(1, usable().getFooterViewsCount());
        ListAdapter all = usable().getAdapter();
        // The footer is the adapter's last view, and its load_more button fetches the next page.
        all.getView(all.getCount() - 1, null, usable()).findViewById(R.id.load_more).performClick();
        TestBackend.await(() -> usable().getFooterViewsCount() == 0);
        // With everything loaded the footer is gone, leaving 12 items plus the header.
        assertEquals(12, usable().getAdapter().getCount() - 1);
        usable().performItemClick(null, 12, 0);
        assertEquals("1", shadowOf(screen).getNextStartedActivity().getStringExtra("Constants.MSG_TYPE"));
        pull(usable());
        TestBackend.await(() -> usable().getFooterViewsCount() == 1);
        // A pull starts again from page one: 10 items plus both header and footer, hence minus 2.
        assertEquals(10, usable().getAdapter().getCount() - 2);

        // The guide covers the first visit until tapped, and not the next one.
        ViewGroup frame = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertNull(screen.findViewById(R.id.liquan_guide));
        // The guide is the last child of the content frame, and a tap hides it.
        View guide = frame.getChildAt(frame.getChildCount() - 1);
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        open();
        assertNotNull(screen.findViewById(R.id.liquan_guide));

        // A coupon no longer known, an expired login, no network.
        Intent unknown = new Intent(app, LiquanProductActivity.class).putExtra("Constants.MSG_PARAM_ONE", "C0");
        Robolectric.buildActivity(LiquanProductActivity.class, unknown).setup();
        TestBackend.await(() -> "礼券不存在".equals(ShadowToast.getTextOfLatestToast()));
        // A new token on the server makes the app's stored token stale. The next pull then
        // finishes the screen, clears the stored access token and shows the login-timeout toast.
        server.newToken(user);
        pull(usable());
        TestBackend.await(() -> screen.isFinishing());
        assertEquals("", AppConfig.getAccessToken());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.login_outoftime)));
        // With no active network, a newly opened coupon screen shows the network toast during
        // setup, so no wait is needed.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(LiQuanActivity.class).setup();
        assertEquals(app.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
    }

    /** The next tab opened while the first still loads: its refresh ends too. */
    @Test
    public void nextTabWhileTheFirstLoads() throws Exception {
        // The first load and the tab switch both happen inside a block synchronized on the server,
        // 300 ms apart.
        synchronized (server) {
            screen = Robolectric.buildActivity(LiQuanActivity.class).setup().get();
            Thread.sleep(300);
            tab(1);
        }
        TestBackend.await(() -> screen.prefs.contains("KEYONG_LAST_UPDATE_TIME_KEY"));
        // Position 0 of the pending list is its header; its hint back at the pull-down text shows
        // that its refresh also ended.
        View header = screen.pendingList.getAdapter().getView(0, null, screen.pendingList);
        assertEquals("下拉刷新", text(header, R.id.xlistview_header_hint));
    }

    /**
     * Needs at least one usable coupon seeded beforehand; otherwise the wait can never succeed.
     */
    private void open() {
        screen = Robolectric.buildActivity(LiQuanActivity.class).setup().get();
        TestBackend.await(() -> screen.prefs.contains("KEYONG_LAST_UPDATE_TIME_KEY") && !screen.usableItems.isEmpty());
    }

    /** The usable tab's list: the page that is neither pending nor unusable. */
    private XListView usable() {
        for (int i = 0; i < screen.viewPager.getChildCount(); i++) {
            View list = screen.viewPager.getChildAt(i).findViewById(R.id.list);
            if (list != screen.pendingList && list != screen.unusableList) {
                return (XListView) list;
            }
        }
        throw new AssertionError("no usable page");
    }

    /**
     * Title child 0 is usable, 1 is pending and 2 is unusable, as the tests' waits after each
     * switch show.
     */
    private void tab(int index) {
        CaiyiSwitchTitle titles = (CaiyiSwitchTitle) screen.findViewById(R.id.topswitch);
        titles.getChildAt(index).performClick();
    }

    /** A finger drags the list down past its header and lets go. */
    private static void pull(XListView list) {
        // Down, a 400 px move and up share one time stamp; the drag from y 0 to 400 goes past the
        // header, so release starts a refresh.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 400, 0));
    }
}

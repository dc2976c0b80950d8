package com.telnolix.openaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.telnolix.openaccount.TestBackend.idle;
import static org.robolectric.Shadows.shadowOf;
import static com.telnolix.openaccount.MoneyJobs.text;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalrovex.data.ProductsData;
import com.telnolix.openaccount.stub.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The products tab as a user works it: page 1 of 15, the next page from the footer, sorting with a
 * second tap reversing, the filter popup with the backend's options, a tap opening the product,
 * pull to refresh and a failed load.
 */
@RunWith(AppTestRunner.class)
public class ProductsTabTest {

    private BackendServer server = TestBackend.start();
    private View tab;
    private ListView list;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void pagesSortFilterOpenRefresh() {
        // With the backend out of reach the first load fails, and the filter has no options yet.
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab = main.findViewById(R.id.fragment_products);
        list = (ListView) tab.findViewById(R.id.list);
        String failed = main.getString(R.string.friendly_error_toast);
        TestBackend.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(failed));
        tab.findViewById(R.id.header_right_link).performClick();
        assertEquals("数据读取中,请稍后...", ShadowToast.getTextOfLatestToast());
        // Back online, opening the empty tab loads page 1.
        server = TestBackend.start();
        for (int i = 0; i < 14; i++) {
            server.addProduct("定期" + i, "测试银行" + i, "5." + i, 40 + i, 100, 100, 100000);
        }
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        TestBackend.await(() -> rows() == 15);

        // The footer brings page 2 with the other 3 products.
        footer().performClick();
        TestBackend.await(() -> rows() == 18);

        // Rate: highest first, a second tap lowest first; the cell turns red with its arrow.
        tab.findViewById(R.id.rate_g).performClick();
        TestBackend.await(() -> rows() == 15 && name(0).equals("招商银行"));
        TextView rate = (TextView) tab.findViewById(R.id.rate);
        assertEquals(main.getResources().getColor(R.color.text_red), rate.getCurrentTextColor());
        assertEquals(R.drawable.ic_product_sort_down, icon(rate));
        assertEquals("预期年化收益率\n11.50%", text(row(0), R.id.rate));
        tab.findViewById(R.id.rate_g).performClick();
        TestBackend.await(() -> name(0).equals("测试银行0"));
        assertEquals(R.drawable.ic_product_sort_up, icon(rate));
        // Term: shortest first, then longest; rate goes back to grey.
        tab.findViewById(R.id.deadline_g).performClick();
        TestBackend.await(() -> name(0).equals("招商银行"));
        assertEquals(0xFF515151, rate.getCurrentTextColor());
        assertNull(rate.getCompoundDrawables()[2]);
        tab.findViewById(R.id.deadline_g).performClick();
        TestBackend.await(() -> name(0).equals("中国建设银行"));

        // Filter: rate 8% and above reloads page 1, longest term first, with the three that pay it.
        tab.findViewById(R.id.header_right_link).performClick();
        idle(20);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ViewGroup rates = (ViewGroup) pop.getContentView().findViewWithTag("rate");
        assertEquals("8%以上", text(rates.getChildAt(3), R.id.text));
        rates.getChildAt(3).performClick();
        pop.getContentView().findViewById(R.id.filter_confirm).performClick();
        assertFalse(pop.isShowing());
        TestBackend.await(() -> rows() == 3);

        // A tap opens the product without loading it again.
        row(0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("P1001", ((ProductsData) detail.getSerializableExtra("FLAG_PRODUCT_DATA")).getPdid());
        assertFalse(detail.getBooleanExtra("FLAG_NEED_LOAD_DETAIL", true));

        // Pulling the list down reloads it.
        server.products.get("P1003").rate = "8.2";
        pull();
        TestBackend.await(() -> rows() == 4 && name(0).equals("中国建设银行"));
    }

    private int rows() {
        return list.getAdapter().getCount() - 2;
    }

    private View footer() {
        return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getView(list.getAdapter().getCount() - 1, null, list);
    }

    private View row(int i) {
        list.setSelection(i + 1);
        idle(20);
        return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
    }

    private String name(int i) {
        return rows() > i ? text(row(i), R.id.name) : "";
    }

    private void pull() {
        list.setSelection(0);
        idle(20);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 460; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 460, 0));
    }

    private static int icon(TextView tv) {
        return shadowOf(tv.getCompoundDrawables()[2]).getCreatedFromResId();
    }
}

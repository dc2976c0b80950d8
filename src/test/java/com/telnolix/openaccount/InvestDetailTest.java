package com.telnolix.openaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.telnolix.openaccount.MoneyJobs.text;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.jalrovex.data.ProductsData;
import com.telnolix.openaccount.stub.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/**
 * A purchase as the backend reports it: amounts and state on the purchase detail, the progress row
 * opening the steps screen; a settled purchase, one with no progress yet and an unknown one.
 */
@RunWith(AppTestRunner.class)
public class InvestDetailTest {

    private static final long DAY = 24L * 3600 * 1000;
    private final BackendServer server = TestBackend.start();
    private BackendServer.User user;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void purchaseDetailAndProgress() {
        user = TestBackend.logIn(server, "13800000010", "abc123");
        long now = new Date().getTime();
        InvestDetailActivity a = open(holding("B1", now, false));
        TestBackend.await(() -> text(a, R.id.status_val).equals("已投资2000.00元"));
        assertEquals("投资详情", text(a, R.id.header_title));
        assertEquals("2000.00元", text(a, R.id.invested));
        assertEquals("到期收益", text(a, R.id.to_earn_name));
        assertEquals("41.92元", text(a, R.id.to_earn));
        assertEquals("稳盈90天", text(a, R.id.pdName));
        assertEquals("期限\n90天", text(a, R.id.range));

        // The progress row opens the steps: the first one done, the others ahead.
        a.findViewById(R.id.status).performClick();
        Intent steps = shadowOf(a).getNextStartedActivity();
        assertEquals(1, steps.getIntExtra("FLAG_STATUS_POS", -1));
        ViewGroup content = stepsOf(steps);
        assertEquals(3, content.getChildCount());
        View second = content.getChildAt(1);
        assertEquals("开始计息", text(second, R.id.name));
        assertEquals("已投资2000.00元", text(second, R.id.desc));
        assertTrue(text(second, R.id.date).matches("\\d{4}-\\d\\d-\\d\\d\n\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(R.drawable.invest_circle_grey, shadowOf(second.findViewById(R.id.name).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, content.getChildAt(0).findViewById(R.id.line1).getVisibility());
        assertEquals("预计2041.92元到账", text(content.getChildAt(2), R.id.last_desc));

        // Paid out: principal and interest received.
        InvestDetailActivity settled = open(holding("B2", now - 100 * DAY, true));
        TestBackend.await(() -> text(settled, R.id.to_earn_name).equals("已收本息"));
        assertEquals("2041.92元", text(settled, R.id.to_earn));

        // Bought for a later start: no step reached yet, the steps screen still opens.
        InvestDetailActivity waiting = open(holding("B3", now + DAY, false));
        TestBackend.await(() -> text(waiting, R.id.pdName).equals("稳盈90天"));
        assertEquals("--", text(waiting, R.id.status_val));
        waiting.findViewById(R.id.status).performClick();
        steps = shadowOf(waiting).getNextStartedActivity();
        assertEquals(0, steps.getIntExtra("FLAG_STATUS_POS", -1));
        assertEquals(3, stepsOf(steps).getChildCount());

        // An unknown purchase: the backend's text, and no progress to open.
        InvestDetailActivity unknown = open("B9");
        TestBackend.await(() -> ShadowToast.showedToast("投资记录不存在"));
        unknown.findViewById(R.id.status).performClick();
        assertEquals("抱歉，未获取到进度数据！", ShadowToast.getTextOfLatestToast());

        // A coupon purchase (ibtype 2) listed without its expected earnings shows the placeholder.
        ProductsData coupon = new ProductsData();
        coupon.setProductType("B9");
        coupon.setRiskLevel("2");
        InvestDetailActivity listed = Robolectric.buildActivity(InvestDetailActivity.class,
                InvestDetailActivity.createIntent(RuntimeEnvironment.getApplication(), coupon)).setup().get();
        assertEquals("--元", text(listed, R.id.to_earn));
    }

    /** 2000 yuan in P1001 bought at the given time, 41.92 yuan interest. */
    private String holding(String buyId, long buyTime, boolean settled) {
        BackendServer.Holding h = new BackendServer.Holding();
        h.buyId = buyId;
        h.ibtype = "1";
        h.product = server.products.get("P1001");
        h.amount = 200000;
        h.interest = 4192;
        h.buyTime = buyTime;
        h.start = buyTime + DAY;
        h.end = h.start + 90 * DAY;
        h.settled = settled;
        user.holdings.add(h);
        return buyId;
    }

    /** Opens the purchase as the product detail does after buying: only its id. */
    private static InvestDetailActivity open(String buyId) {
        return Robolectric.buildActivity(InvestDetailActivity.class,
                InvestDetailActivity.createIntentFromName(RuntimeEnvironment.getApplication(), buyId)).setup().get();
    }

    private static ViewGroup stepsOf(Intent steps) {
        assertEquals(InvestStateActivity.class.getName(), steps.getComponent().getClassName());
        Activity s = Robolectric.buildActivity(InvestStateActivity.class, steps).setup().get();
        assertFalse(s.isFinishing());
        return (ViewGroup) s.findViewById(R.id.content);
    }
}

/*
 * Opens ProductDetailActivity with only a product id, the way a home-tab entry does, and waits for
 * the loaded balance line before checking the product's fields and countdown. It then invests 300
 * and follows the effects: the stub user's balance drops, a property refresh broadcast is sent and
 * InvestDetailActivity is started with the new purchase. open and invest are static so that other
 * tests can reuse them.
 */
package com.telnolix.openaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.telnolix.openaccount.MoneyJobs.text;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.jalrovex.data.ProductsData;
import com.jalrovex.data.SuggestData;
import com.telnolix.openaccount.stub.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Product detail as a user sees it from the home tab: the product's fields, its countdown and the
 * balance; a good amount buys, refreshes the assets and opens the purchase detail.
 */
@RunWith(AppTestRunner.class)
public class ProductDetailTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started when the instance is created; JUnit creates one instance per test method, so every
     * test has its own stub.
     */
    private final BackendServer server = TestBackend.start();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void showsProductAndBuys() {
        BackendServer.User u = TestBackend.logIn(server, "13800000008", "abc123");
        u.realName = "张三";
        // Balances are in hundredths: 500000 is shown as "5000.00".
        u.balance = 500000;
        ProductDetailActivity a = open("P1002");
        TestBackend.await(() -> text(a, R.id.tv_yue).equals("您的账户余额5000.00元"));
        assertEquals("招商银行", text(a, R.id.bkName));
        assertEquals("新手专享30天", text(a, R.id.pdName));
        // Days come from the product's term; the hours and minutes depend on the clock, so only
        // their two-digit shape is checked.
        assertTrue(text(a, R.id.countDown).matches("30天\\d\\d时\\d\\d分截止"));
        assertEquals("预期年化收益率\n10%+1.5%(补贴)", text(a, R.id.rate));
        assertEquals("期限\n30天", text(a, R.id.range));
        assertEquals("起投金额\n100元", text(a, R.id.minMoney));
        assertEquals("递增金额\n100元", text(a, R.id.addMoney));
        assertEquals("风险等级\n极低", text(a, R.id.risk));

        invest(a, "300");
        TestBackend.await(a::isFinishing);
        assertEquals("方案认购成功", ShadowToast.getTextOfLatestToast());
        // 300 is deducted as 30000 hundredths: 500000 - 30000 = 470000.
        assertEquals(470000, u.balance);
        // The same action the assets tab listens for, so the purchase reaches it through the
        // broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.jinding.PROPERTY_REFRESH_BCAST".equals(i.getAction())));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(InvestDetailActivity.class.getName(), next.getComponent().getClassName());
        // The ProductsData extra's getProductType must equal the buyId of the user's first
        // holding, the purchase just made.
        assertEquals(u.holdings.get(0).buyId, ((ProductsData) next.getSerializableExtra("FLAG_PRODUCT_DATA")).getProductType());
    }

    /** Opens the detail as a home-tab product does: only the id, the rest is loaded. */
    static ProductDetailActivity open(String pdid) {
        // Only the id is set; the detail screen loads everything else from the stub.
        SuggestData s = new SuggestData();
        s.setPdid(pdid);
        return Robolectric.buildActivity(ProductDetailActivity.class,
                ProductDetailActivity.createDetailIntent(RuntimeEnvironment.getApplication(), s)).setup().get();
    }

    /**
     * Types the amount into the field and taps invest; the caller awaits whatever outcome it
     * expects.
     */
    static void invest(Activity a, String amount) {
        ((EditText) a.findViewById(R.id.et_inject)).setText(amount);
        a.findViewById(R.id.btn_Invest).performClick();
    }
}

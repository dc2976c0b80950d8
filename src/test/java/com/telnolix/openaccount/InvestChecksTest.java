package com.telnolix.openaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.telnolix.openaccount.MoneyJobs.next;
import static com.telnolix.openaccount.MoneyJobs.text;
import static com.telnolix.openaccount.ProductDetailTest.invest;
import static com.telnolix.openaccount.ProductDetailTest.open;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.jalrovex.core.AppConfig;
import com.telnolix.openaccount.stub.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The checks of investing on the product detail, in order: empty amount, a guest goes to log in,
 * below the minimum, not minimum plus whole increments, above the balance (routed to identity,
 * card binding or recharge by real name, pay channel and bound card); then the backend's refusals.
 */
@RunWith(AppTestRunner.class)
public class InvestChecksTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BackendServer server = TestBackend.start();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void investChecksAndRouting() {
        ProductDetailActivity a = open("P1001");
        TestBackend.await(() -> text(a, R.id.pdName).equals("稳盈90天"));
        assertEquals(View.GONE, a.findViewById(R.id.tv_yue).getVisibility());
        invest(a, "");
        assertEquals("投资金额不可为空！", ShadowToast.getTextOfLatestToast());
        invest(a, "1000");
        assertEquals(LoginActivity.class.getName(), next(a));

        // Logged in (the login screen stores it and asks for a refresh), 1500 yuan on the account.
        BackendServer.User u = TestBackend.logIn(server, "13800000009", "abc123");
        u.balance = 150000;
        app.sendBroadcast(new Intent("com.jinding.PROPERTY_REFRESH_BCAST"));
        TestBackend.await(() -> text(a, R.id.tv_yue).equals("您的账户余额1500.00元"));
        invest(a, "900");
        assertEquals("投资金额不可小于起投金额(1000元)", ShadowToast.getTextOfLatestToast());
        invest(a, "1050");
        assertEquals("请输入起投加递增的整数倍金额(1000 + n × 100)", ShadowToast.getTextOfLatestToast());

        // Above the balance: no real name yet goes to identity, then by channel and bound card.
        invest(a, "1600");
        assertEquals("余额不足，请充值", ShadowToast.getTextOfLatestToast());
        TestBackend.await(() -> "请先实名后再进行下一步操作".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(IdentityActivity.class.getName(), next(a));
        AppConfig.saveUserName("张三");
        String[][] routes = {{"llzf", "0", BindingCardActivity.class.getName()},
                {"llzf", "1", RechargeActivity.class.getName()}, {"ebatong", "0", EBatBindActivity.class.getName()},
                {"ebatong", "1", EBatRechargeActivity.class.getName()}};
        for (String[] r : routes) {
            server.payWay = r[0];
            AppConfig.saveBindCardFlag(r[1]);
            invest(a, "1600");
            TestBackend.await(() -> shadowOf(a).peekNextStartedActivity() != null);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(r[2], next.getComponent().getClassName());
            if (r[2].equals(BindingCardActivity.class.getName())) {
                assertEquals("张三", next.getStringExtra("BindingCardActivity_REALNAME"));
            } else if (r[2].equals(RechargeActivity.class.getName())) {
                assertEquals(10, next.getIntExtra("OPTIONTYPE", 0));
            }
        }
        server.payWay = "other";
        invest(a, "1600");
        TestBackend.await(() -> "由于系统升级，请您下载最新版进行操作".equals(ShadowToast.getTextOfLatestToast()));

        // The backend has the last word: it shows its refusals, and a balance spent meanwhile
        // routes to recharge too.
        server.payWay = "llzf";
        invest(a, "1000");
        TestBackend.await(() -> "请先完成实名认证".equals(ShadowToast.getTextOfLatestToast()));
        u.realName = "张三";
        u.balance = 0;
        invest(a, "1000");
        TestBackend.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertTrue(ShadowToast.showedToast("余额不足"));
        assertEquals(RechargeActivity.class.getName(), next(a));
        assertTrue(u.holdings.isEmpty());
        // An amount past the int range is above the balance too.
        invest(a, "100000000000");
        assertEquals("余额不足，请充值", ShadowToast.getTextOfLatestToast());
        TestBackend.await(() -> shadowOf(a).peekNextStartedActivity() != null);
    }
}

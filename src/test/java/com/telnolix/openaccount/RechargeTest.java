/*
 * Drives the recharge screen against the backend stub. Each test gets a fresh server from the
 * field initializer, a user with a bound card from bindCard, and a paid flag that is reset
 * afterwards. The first test reaches the screen from the assets tab and checks that a paid
 * recharge raises the shown balance. The others open it directly by intent, for the empty-amount,
 * unpaid and cardless cases and for the card-only view. The open helper is their shared entry
 * point and fails the test unless the bound card appears.
 */
package com.telnolix.openaccount;

import static com.telnolix.openaccount.MoneyJobs.popMessage;
import static com.telnolix.openaccount.MoneyJobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalrovex.core.AppConfig;
import com.telnolix.openaccount.stub.BackendServer;
import com.yintong.secure.service.PayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Recharging from the bound LianLian card, and the card screen. */
@RunWith(AppTestRunner.class)
public class RechargeTest {

    /**
     * Started per test instance, so each test talks to its own server and stop() must close it.
     */
    private final BackendServer server = TestBackend.start();
    private BackendServer.User user;

    @Before
    public void bindCard() {
        user = MoneyJobs.realUser(server, "13800000041");
        server.bindCard(user, "招商银行", "6225880000001234", user.mobile);
        // The stored bind flag "1" goes with the card bound on the server just above.
        AppConfig.saveBindCardFlag("1");
    }

    @After
    public void stop() {
        // The paid switch is set through a static call, so it is cleared here; otherwise a later
        // test expecting a cancelled payment would see a paid one.
        PayService.setPaid(false);
        server.stop();
    }

    @Test
    public void paidRechargeShowsOnTheAssetsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // The tab switched to just above, index 2, holds the assets fragment; its available
        // balance must read 0.00 before recharging, so the later 100.55 can only come from this
        // payment.
        FragmentProperty tab = (FragmentProperty) main.getSupportFragmentManager().findFragmentById(R.id.fragment_property);
        TextView available = (TextView) tab.totalView.getRootView().findViewById(R.id.property_available_money);
        TestBackend.await(() -> "0.00".equals(available.getText().toString()));
        tab.totalView.getRootView().findViewById(R.id.property_in).performClick();
        TestBackend.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        RechargeActivity screen = open(shadowOf(main).getNextStartedActivity());
        assertEquals("存钱", text(screen, R.id.header_title));

        PayService.setPaid(true);
        ((EditText) screen.findViewById(R.id.recharge_value)).setText("100.555");
        // Three decimals were typed to show the field keeps two: 100.555 reads back as 100.55,
        // which is also the amount credited below.
        assertEquals("100.55", text(screen, R.id.recharge_value));
        screen.findViewById(R.id.recharge_confirm).performClick();
        TestBackend.await(() -> {
            // Each poll advances the main looper by 500 ms so the payment result can be delivered.
            TestBackend.idle(500);
            return popMessage() != null;
        });
        assertEquals("存钱成功!", popMessage());
        TestBackend.await(() -> "100.55".equals(available.getText().toString()));
        // Confirming the success dialog is what closes the recharge screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_positive).performClick();
        TestBackend.idle(0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusesEmptyAmountShowsUnpaidAndSendsCardlessToBind() {
        // OPTIONTYPE 10 with IS_LIANLIAN is the recharge mode; OPTIONTYPE 11 in the last test
        // shows only the card.
        RechargeActivity screen = open(new Intent().putExtra("OPTIONTYPE", 10).putExtra("IS_LIANLIAN", true));
        screen.findViewById(R.id.recharge_confirm).performClick();
        assertEquals("请输入存款金额", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.recharge_value)).setText("50");
        screen.findViewById(R.id.recharge_confirm).performClick();
        TestBackend.await(() -> ShadowToast.shownToastCount() > 1);
        assertEquals("用户中途取消支付操作交易状态码：1006", ShadowToast.getTextOfLatestToast());
        // The payment was not made, so the server balance stays zero.
        assertEquals(0, user.balance);

        // With the card removed on the server, the screen closes itself and forwards to card
        // binding with the user's real name.
        user.card = null;
        RechargeActivity noCard = Robolectric.buildActivity(RechargeActivity.class,
                new Intent().putExtra("OPTIONTYPE", 10).putExtra("IS_LIANLIAN", true)).setup().get();
        TestBackend.await(noCard::isFinishing);
        Intent bind = shadowOf(noCard).getNextStartedActivity();
        assertEquals(BindingCardActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("张三", bind.getStringExtra("BindingCardActivity_REALNAME"));
    }

    @Test
    public void myBankCardShowsTheBoundCard() {
        RechargeActivity screen = open(new Intent().putExtra("OPTIONTYPE", 11));
        assertEquals("我的银行卡", text(screen, R.id.header_title));
        assertEquals(View.GONE, screen.findViewById(R.id.recharge_confirm).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.recharge_input_main).getVisibility());
    }

    /** Opens the screen and waits for the bound card, shown by bank name and masked number. */
    private RechargeActivity open(Intent intent) {
        RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
        View card = screen.findViewById(R.id.recharge_main);
        TestBackend.await(() -> card.getVisibility() == View.VISIBLE);
        assertEquals("招商银行", text(screen, R.id.recharge_bankname));
        // Only the last four digits of the bound number 6225880000001234 stay visible, with the
        // rest masked in groups of four.
        assertEquals("**** **** **** 1234", text(screen, R.id.recharge_banknum));
        return screen;
    }
}

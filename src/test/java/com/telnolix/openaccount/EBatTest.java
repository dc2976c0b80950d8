/*
 * Runs e-Batong recharges on a BackendServer made for each test, with a real-named user. The first
 * test binds a card through EBatBindActivity, feeds its started intent to EBatRechargeActivity and
 * recharges with the SMS code the server recorded. The second binds a card on the server first and
 * walks the recharge screen's checks in order. The third covers the bind form's checks and a
 * recharge screen that, with no card, hands off to binding. recharge() and awaitDialogGone() drive
 * the code request and confirm, and sent() looks for a broadcast by action.
 */
package com.telnolix.openaccount;

import static com.telnolix.openaccount.MoneyJobs.popMessage;
import static com.telnolix.openaccount.MoneyJobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.telnolix.openaccount.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** e-Batong: choose bank and card, then recharge with an SMS code; a bound card recharges at once. */
@RunWith(AppTestRunner.class)
public class EBatTest {

    private final BackendServer server = TestBackend.start();
    private BackendServer.User user;

    @Before
    public void logIn() {
        user = MoneyJobs.realUser(server, "13800000061");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void bindThenRechargeWithSmsCode() {
        EBatBindActivity bind = Robolectric.buildActivity(EBatBindActivity.class,
                new Intent().putExtra("BindingCardActivity_REALNAME", "张三")).setup().get();
        // The real-name extra is shown on the form.
        assertEquals("张三", text(bind, R.id.name));
        bind.findViewById(R.id.choose_bank).performClick();
        AlertDialog banks = ShadowAlertDialog.getLatestAlertDialog();
        // Item 5 of the bank dialog is picked, and its name fills the bank field.
        banks.getListView().performItemClick(null, 5, 5);
        assertEquals("招商银行", text(bind, R.id.bank_name));
        ((EditText) bind.findViewById(R.id.card)).setText("6225880000001234");
        bind.findViewById(R.id.nextStep).performClick();
        // Next finishes the bind screen, and the intent it started opens the recharge screen.
        assertTrue(bind.isFinishing());
        EBatRechargeActivity screen = Robolectric.buildActivity(EBatRechargeActivity.class,
                shadowOf(bind).getNextStartedActivity()).setup().get();
        assertEquals("招商银行", text(screen, R.id.ebat_bank_name));
        // Only the card's last four digits are shown.
        assertEquals("**** **** **** 1234", text(screen, R.id.ebat_bank_num));

        // An amount of 200 becomes a balance of 20000, a factor of 100, and the card is recorded
        // on the ebatong channel.
        recharge(screen, "200", "13900000061");
        assertEquals("充值成功", popMessage());
        assertEquals(20000, user.balance);
        assertEquals("ebatong", user.card.channel);
        assertTrue(sent("com.jinding.USERINFO_REFRESH_BCAST_DEALY"));
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_positive).performClick();
        TestBackend.idle(0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void boundCardRechargesAfterItsChecks() {
        // The card is bound on the server on the ebatong channel before the screen opens, so the
        // screen shows it with no binding step.
        server.bindCard(user, "中国建设银行", "6217000000005678", "13900000062").channel = "ebatong";
        EBatRechargeActivity screen = Robolectric.buildActivity(EBatRechargeActivity.class).setup().get();
        // The card layout turns visible only after the screen's card lookup returns.
        TestBackend.await(() -> screen.bankCardLayout.getVisibility() == View.VISIBLE);
        assertEquals("**** **** **** 5678", text(screen, R.id.ebat_bank_num));
        assertEquals("13900000062", text(screen, R.id.ebat_phone));
        // Confirm checks run in order: the amount first, then whether a code was requested.
        screen.findViewById(R.id.ebat_confirm).performClick();
        assertEquals("请输入存款金额", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.ebat_amount)).setText("80");
        screen.findViewById(R.id.ebat_confirm).performClick();
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.ebat_get_code).performClick();
        // After the code request's dialog closes, the get-code button stays disabled.
        awaitDialogGone();
        assertEquals(false, screen.findViewById(R.id.ebat_get_code).isEnabled());
        ((EditText) screen.findViewById(R.id.ebat_code)).setText("1234567");
        // The wrong code reaches the server and is refused, and the balance stays 0.
        screen.findViewById(R.id.ebat_confirm).performClick();
        TestBackend.await(() -> ShadowToast.getTextOfLatestToast().startsWith("操作失败"));
        assertEquals("操作失败：出错了:短信验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(0, user.balance);
        ((EditText) screen.findViewById(R.id.ebat_code)).setText(server.lastSmsCode("13900000062"));
        // lastSmsCode reads the code the server sent to this phone.
        screen.findViewById(R.id.ebat_confirm).performClick();
        TestBackend.await(() -> popMessage() != null);
        assertEquals("充值成功", popMessage());
        // An amount of 80 becomes 8000.
        assertEquals(8000, user.balance);
        assertTrue(sent("com.jinding.PROPERTY_REFRESH_BCAST"));
    }

    @Test
    public void bindChecksAndCardlessRecharge() {
        EBatBindActivity bind = Robolectric.buildActivity(EBatBindActivity.class).setup().get();
        // On an empty form the bank is checked before the card number.
        bind.findViewById(R.id.nextStep).performClick();
        assertEquals("请选择所属银行", ShadowToast.getTextOfLatestToast());
        bind.findViewById(R.id.choose_bank).performClick();
        // Picking any bank moves the failure on to the card number.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        bind.findViewById(R.id.nextStep).performClick();
        assertEquals("请填写您的银行卡号", ShadowToast.getTextOfLatestToast());
        // Recharging with no card bound leads to binding one.
        EBatRechargeActivity screen = Robolectric.buildActivity(EBatRechargeActivity.class).setup().get();
        // The screen finishes on its own once its card lookup finds none.
        TestBackend.await(screen::isFinishing);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(EBatBindActivity.class.getName(), next.getComponent().getClassName());
        // The hand-off carries the user's real name to the bind screen.
        assertEquals("张三", next.getStringExtra("BindingCardActivity_REALNAME"));
    }

    /** Amount and phone, get the code, type the code the SMS brought, confirm. */
    private void recharge(EBatRechargeActivity screen, String amount, String phone) {
        ((EditText) screen.findViewById(R.id.ebat_amount)).setText(amount);
        ((EditText) screen.findViewById(R.id.ebat_phone)).setText(phone);
        screen.findViewById(R.id.ebat_get_code).performClick();
        awaitDialogGone();
        ((EditText) screen.findViewById(R.id.ebat_code)).setText(server.lastSmsCode(phone));
        screen.findViewById(R.id.ebat_confirm).performClick();
        TestBackend.await(() -> popMessage() != null);
    }

    /**
     * Waits for the latest dialog, shown during the code request, to close.
     */
    private static void awaitDialogGone() {
        TestBackend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Scans every broadcast the application has sent so far, so one sent earlier in the same test
     * also counts.
     */
    private static boolean sent(String action) {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> action.equals(i.getAction()));
    }
}

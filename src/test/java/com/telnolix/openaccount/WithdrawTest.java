/*
 * Exercises RechargeActivity opened with option type 12, the withdrawal mode, for a real-named
 * user with a bound card and a balance set on the local server. open seeds the user and waits for
 * the screen's main view to become visible before any test acts. submit fills in the amount and
 * password and taps confirm. A confirmed withdrawal finishes the screen and starts
 * TikuanJingduActivity, which the test then builds from that intent to check its labels.
 */
package com.telnolix.openaccount;

import static com.telnolix.openaccount.MoneyJobs.popMessage;
import static com.telnolix.openaccount.MoneyJobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Withdrawing to the bound card (RechargeActivity type 12) and the withdrawal's progress. */
@RunWith(AppTestRunner.class)
public class WithdrawTest {

    private final BackendServer server = TestBackend.start();
    private BackendServer.User user;
    private RechargeActivity screen;

    @Before
    public void open() {
        user = MoneyJobs.realUser(server, "13800000051");
        server.bindCard(user, "招商银行", "6225880000001234", user.mobile);
        // Balances are held in hundredths of a yuan, so 30000 shows as 300.00 available.
        user.balance = 30000;
        screen = Robolectric.buildActivity(RechargeActivity.class, new Intent().putExtra("OPTIONTYPE", 12)).setup().get();
        // Tests act on the form only after its main view has become visible.
        TestBackend.await(() -> screen.findViewById(R.id.recharge_main).getVisibility() == View.VISIBLE);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void confirmedWithdrawalOpensItsProgress() {
        assertEquals("取钱", text(screen, R.id.header_title));
        assertEquals("可取金额300.00元", text(screen, R.id.recharge_balance));
        // Only the card's last four digits are shown.
        assertEquals("**** **** **** 1234", text(screen, R.id.recharge_banknum));
        submit("50", "abc123");
        // Under 100 yuan the backend asks to confirm the fee; "continue" sends it confirmed.
        TestBackend.await(() -> popMessage() != null);
        assertEquals("本次取钱将收取手续费2.00元，是否继续？", popMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_positive).performClick();
        TestBackend.await(screen::isFinishing);
        // 30000, less 5000 for the 50 yuan and 200 for the 2.00 fee, leaves 24800.
        assertEquals(24800, user.balance);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.jinding.PROPERTY_REFRESH_BCAST".equals(i.getAction())));
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The progress screen is built from the intent the finished withdrawal screen started.
        TikuanJingduActivity progress = Robolectric.buildActivity(TikuanJingduActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, progress.findViewById(R.id.tikuan_submitted).getVisibility());
        assertEquals("50.00元", text(progress, R.id.tikuan_money));
        assertEquals("正在飞速处理中…", text(progress, R.id.tikuan_state));
        assertEquals("取钱至招商银行(尾号1234)", text(progress, R.id.tikuan_memo));
    }

    @Test
    public void refusesEmptyFieldsWrongPasswordAndCancel() {
        submit("", "abc123");
        // Empty fields are refused at once, before any request, so these toasts need no wait.
        assertEquals("请输入取钱金额", ShadowToast.getTextOfLatestToast());
        submit("150", "");
        assertEquals("请输入您的登录密码", ShadowToast.getTextOfLatestToast());
        // 150 lies above the fee threshold, so no confirm dialog comes first, and the server's
        // password error arrives as a toast.
        submit("150", "wrong1");
        TestBackend.await(() -> ShadowToast.getTextOfLatestToast().startsWith("操作失败"));
        assertEquals("操作失败：登录密码错误", ShadowToast.getTextOfLatestToast());
        submit("50", "abc123");
        TestBackend.await(() -> popMessage() != null);
        // Cancel closes the fee dialog, and nothing is withdrawn.
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_negative).performClick();
        assertNull(popMessage());
        assertEquals(30000, user.balance);
    }

    private void submit(String amount, String pwd) {
        ((EditText) screen.findViewById(R.id.recharge_value)).setText(amount);
        ((EditText) screen.findViewById(R.id.recharge_pwd)).setText(pwd);
        // The click sends the form; which check answers depends on the values filled in above.
        screen.findViewById(R.id.recharge_confirm).performClick();
    }
}

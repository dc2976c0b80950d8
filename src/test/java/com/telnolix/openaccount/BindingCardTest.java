/*
 * Drives BindingCardActivity against a BackendServer made for each test, with a user from
 * MoneyJobs.realUser and the real name passed as an intent extra. PayService.setPaid decides
 * whether the pay step succeeds. The paid case checks the grouped card number, the popped message,
 * the card recorded on the server user and that confirming the dialog finishes the screen. The
 * unpaid case checks the cancel toast, that nothing is bound, and that a short number is refused.
 */
package com.telnolix.openaccount;

import static com.telnolix.openaccount.MoneyJobs.popMessage;
import static com.telnolix.openaccount.MoneyJobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.telnolix.openaccount.stub.BackendServer;
import com.yintong.secure.service.PayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Binding a LianLian card by paying a 0.01 order through the pay stand-in. */
@RunWith(AppTestRunner.class)
public class BindingCardTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own server, which stop()
     * shuts down.
     */
    private final BackendServer server = TestBackend.start();
    private BackendServer.User user;
    private BindingCardActivity screen;

    @Before
    public void open() {
        user = MoneyJobs.realUser(server, "13800000031");
        screen = Robolectric.buildActivity(BindingCardActivity.class,
                new Intent().putExtra("BindingCardActivity_REALNAME", "张三")).setup().get();
    }

    @After
    public void stop() {
        // setPaid is static, so it is reset here; the unpaid test relies on the default false.
        PayService.setPaid(false);
        server.stop();
    }

    @Test
    public void paidOrderBindsTheCard() {
        PayService.setPaid(true);
        submit("6225880000001234");
        // The field regroups the typed digits in blocks of four.
        assertEquals("6225 8800 0000 1234", text(screen, R.id.card));
        TestBackend.await(() -> {
            TestBackend.idle(500);
            return popMessage() != null;
        });
        assertEquals("您已绑定成功", popMessage());
        assertEquals("6225880000001234", user.card.cardNo);
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_positive).performClick();
        TestBackend.idle(0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unpaidOrBadCardShowsWhy() {
        submit("6225880000001234");
        TestBackend.await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("用户中途取消支付操作交易状态码：1006", ShadowToast.getTextOfLatestToast());
        // Waiting 3 s with still no message shows the unpaid order never reached the binding step.
        TestBackend.idle(3000);
        assertNull(popMessage());
        assertNull(user.card);
        assertFalse(screen.isFinishing());
        ShadowToast.reset();
        submit("1234");
        TestBackend.await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("操作失败：银行卡号有误", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Types the number into the card field and taps next, as a user would.
     */
    private void submit(String card) {
        ((EditText) screen.findViewById(R.id.card)).setText(card);
        screen.findViewById(R.id.nextStep).performClick();
    }
}

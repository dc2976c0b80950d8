/*
 * Builds one logged-in state for every test: a user holding 1000.00 cash and a 5000.00 holding of
 * P1001 with 104.79 expected interest, and a MainActivity whose FragmentProperty has finished its
 * first load. A TextWatcher then records each text the total view takes, without commas, so the
 * counting display can be sampled after the assets tab is selected. The tests cover the totals and
 * their reload on the refresh broadcast, the intents the rows start, and how recharge and withdraw
 * are routed by real name, bound card and the stub's payment channel. The helpers reach views
 * through the fragment's root view and the started intents through the activity's shadow.
 */
package com.telnolix.openaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.telnolix.openaccount.TestBackend.idle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TabHost;

import com.jalrovex.core.AppConfig;
import com.telnolix.openaccount.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;


/** The assets tab: totals from the backend, reloads on the refresh broadcast, its rows and buttons. */
@RunWith(AppTestRunner.class)
public class PropertyTabTest {

    /**
     * A new stub for each test instance; stop shuts it down after each test.
     */
    private final BackendServer server = TestBackend.start();
    private BackendServer.User user;
    private MainActivity main;
    private FragmentProperty tab;
    /**
     * Filled only by the watcher attached in open, so it holds the texts from the tab's display
     * after that point.
     */
    private final List<String> shown = new ArrayList<>();

    @Before
    public void open() {
        user = TestBackend.logIn(server, "13800000011", "abc123");
        // Amounts are in hundredths: 100000 is shown as 1000.00, the 500000 holding as 5000.00,
        // and together they make 6000.00.
        user.balance = 100000;
        BackendServer.Holding h = new BackendServer.Holding();
        h.buyId = "B1";
        h.product = server.products.get("P1001");
        h.amount = 500000;
        // 10479 hundredths appears as the expected income "104.79".
        h.interest = 10479;
        h.ibtype = "1";
        // The L suffix keeps the product in long: 90 * 24 * 3600 * 1000 = 7,776,000,000, more than
        // the int limit of 2,147,483,647.
        h.end = System.currentTimeMillis() + 90L * 24 * 3600 * 1000;
        user.holdings.add(h);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab = (FragmentProperty) main.getSupportFragmentManager().findFragmentById(R.id.fragment_property);
        // The available-money field is the signal that the first load from the stub has landed.
        TestBackend.await(() -> "1000.00".equals(text(R.id.property_available_money)));
        // Lets the display from the first load settle before the watcher starts recording.
        idle(1100);
        tab.totalView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void onTextChanged(CharSequence s, int a, int b, int c) {
                // Commas are removed so each sample can be parsed with Float.parseFloat.
                shown.add(s.toString().replace(",", ""));
            }

            public void afterTextChanged(Editable e) {
            }
        });
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void totalsCountUpAndReloadOnBroadcast() {
        // Opening the tab counts the total up from 0 to the backend's figure.
        idle(1100);
        // The second text recorded after the tab opens is the 0.00 the count starts from.
        assertEquals("0.00", shown.get(1));
        // A sample from the middle of the run lies strictly between 0 and 6000, showing the total
        // climbed in steps rather than jumping.
        float half = Float.parseFloat(shown.get(shown.size() / 2));
        assertTrue(half > 0 && half < 6000);
        assertEquals("6000.00", text(R.id.property_all));
        assertEquals("5000.00", text(R.id.property_bought_money));
        assertEquals("104.79", text(R.id.property_expect_income));
        assertEquals("0.00", text(R.id.property_all_income));
        // A recharge, purchase or login elsewhere broadcasts; the tab reloads.
        user.balance = 150000;
        // Sent from the activity with no change made on the tab, so only the broadcast can trigger
        // the reload.
        main.sendBroadcast(new Intent("com.jinding.PROPERTY_REFRESH_BCAST"));
        TestBackend.await(() -> "1500.00".equals(text(R.id.property_available_money)));
        idle(1100);
        assertEquals("6500.00", text(R.id.property_all));
    }

    @Test
    public void rowsOpenTheirScreens() {
        // Each tap consumes its started intent, so the next call sees only the next screen.
        assertEquals(LiQuanActivity.class.getName(), tap(R.id.property_liquan).getComponent().getClassName());
        Intent detail = tap(R.id.property_account_detail);
        assertEquals(AccountDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("charge", detail.getStringExtra("ACCOUNT_TYPE"));
        Intent all = tap(R.id.property_detail);
        assertEquals(AllPropertyDetailActivity.class.getName(), all.getComponent().getClassName());
        // The totals are passed as doubles and compared within 0.001.
        assertEquals(6000.0, all.getDoubleExtra("PROPERTY_ALL", 0), 0.001);
        assertEquals(1000.0, all.getDoubleExtra("PROPERTY_AVAILABLE", 0), 0.001);
        Intent earn = tap(R.id.total_to_earn);
        assertEquals(EarningsActivity.class.getName(), earn.getComponent().getClassName());
        assertTrue(earn.getBooleanExtra("EARNINGS_SHOW_TO_EARN", false));
        assertEquals("104.79", earn.getStringExtra("EARNINGS_TO_EARN"));
        // The default here is true, so a false result means the earned row passes false
        // explicitly.
        assertEquals(false, tap(R.id.total_earned).getBooleanExtra("EARNINGS_SHOW_TO_EARN", true));
    }

    @Test
    public void rechargeAndWithdrawGoByRealNameCardAndChannel() {
        // No real name yet: verify first.
        assertEquals(IdentityActivity.class.getName(), pay(R.id.property_in, "llzf"));
        assertEquals("请先实名后再进行下一步操作", ShadowToast.getTextOfLatestToast());
        user.realName = "张三";
        // Set both on the stub user and in the local config, so the backend and the app agree that
        // the name is verified.
        AppConfig.saveUserName("张三");
        // No card: bind one on the backend's channel.
        assertEquals(BindingCardActivity.class.getName(), pay(R.id.property_in, "llzf"));
        // Without a card, the ebatong channel sends a withdraw to EBatBindActivity.
        assertEquals(EBatBindActivity.class.getName(), pay(R.id.property_out, "ebatong"));
        // The card is bound on the stub and the local bind flag is saved, so both sides see it.
        server.bindCard(user, "招商银行", "6225880000001234", user.mobile);
        AppConfig.saveBindCardFlag("1");
        assertEquals(EBatRechargeActivity.class.getName(), pay(R.id.property_in, "ebatong"));
        // pay only peeks, so this intent is still queued for the getNextStartedActivity below.
        assertEquals(RechargeActivity.class.getName(), pay(R.id.property_in, "llzf"));
        Intent in = shadowOf(main).getNextStartedActivity();
        // Recharge on llzf carries OPTIONTYPE 10 and IS_LIANLIAN true; withdraw on llzf carries
        // 12.
        assertEquals(10, in.getIntExtra("OPTIONTYPE", 0));
        assertTrue(in.getBooleanExtra("IS_LIANLIAN", false));
        pay(R.id.property_out, "llzf");
        assertEquals(12, shadowOf(main).getNextStartedActivity().getIntExtra("OPTIONTYPE", 0));
        // An unknown channel asks for the new version; no answer shows the trouble.
        pay(R.id.property_in, "unionpay");
        // A channel that the app does not route shows the update toast instead of opening a
        // screen.
        assertEquals("由于系统升级，请您下载最新版进行操作", ShadowToast.getTextOfLatestToast());
        // With the stub stopped, the request fails and the toast starts with the error prefix.
        server.stop();
        pay(R.id.property_in, "llzf");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("出问题啦,"));
    }

    /** Taps recharge or withdraw with the backend on that channel; returns the screen opened (peeked). */
    private String pay(int button, String way) {
        // The stub answers with this channel when the tap asks which way to pay.
        server.payWay = way;
        // Clearing toasts and started activities first makes the await below react only to this
        // tap.
        ShadowToast.reset();
        shadowOf(main).clearNextStartedActivities();
        tab.totalView.getRootView().findViewById(button).performClick();
        // Returns once the tap has produced either a toast or a started activity.
        TestBackend.await(() -> ShadowToast.shownToastCount() > 0 || shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Unlike pay, this consumes the intent the tap started.
     */
    private Intent tap(int id) {
        tab.totalView.getRootView().findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Reads text through the fragment's root view, where the tab's rows and buttons are found.
     */
    private String text(int id) {
        return MoneyJobs.text(tab.totalView.getRootView(), id);
    }

}

/*
 * Covers the account statement, holdings, earnings and trade-record screens against one seeded
 * user. seed builds sixteen recharges, one investment and one pending withdrawal, plus an
 * unsettled and a settled holding. Money is stored in hundredths, so 5000 shows as 50.00. The
 * tests open each screen, wait for its adapter count, then idle so the list lays out its rows
 * before reading cells through row and cell. Tapping a purchase row must open the investment
 * detail for buy id B1, which assertPurchase checks.
 */
package com.telnolix.openaccount;

import static com.telnolix.openaccount.MoneyJobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrovex.data.ProductsData;
import com.telnolix.openaccount.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The statement, holdings, earnings and trade records screens. */
@RunWith(AppTestRunner.class)
public class StatementsTest {

    /**
     * One day in milliseconds, used for the withdrawal's expected time and the holding terms.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private final BackendServer server = TestBackend.start();
    private BackendServer.User user;

    @Before
    public void seed() {
        user = MoneyJobs.realUser(server, "13800000071");
        // Sixteen recharges are one more than a page of fifteen, so the statement needs the
        // load-more footer.
        for (int i = 0; i < 16; i++) {
            trade("recharge", "充值", "200", "连连支付充值", 10000);
        }
        trade("invest", "投资", "100", "稳盈90天|B1", 500000);
        // Trades get indices 0 to 15 for the recharges, 16 for the investment and 17 for this
        // withdrawal, which get(17) below targets.
        trade("drawMoney", "取钱", "", "取钱至招商银行(尾号1234)", 5000).tkresult = "取钱";
        // An expected time two days ahead keeps the withdrawal in progress, so its date cell shows
        // the processing text.
        user.trades.get(17).predict = System.currentTimeMillis() + 2 * DAY;
        hold("B1", "P1001", 500000, 10479, false);
        hold("B2", "P1002", 100000, 822, true);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void accountDetailPagesAndOpensRows() {
        AccountDetailActivity screen = Robolectric.buildActivity(AccountDetailActivity.class,
                new Intent().putExtra("ACCOUNT_TYPE", "charge")).setup().get();
        assertEquals("账户明细", text(screen, R.id.header_title));
        // The first page holds 15 of the 18 trades and the footer offers more; tapping it brings
        // in the remaining three.
        TestBackend.await(() -> screen.adapter.getCount() == 15);
        assertEquals(View.VISIBLE, more(screen.footerView));
        screen.footerView.performClick();
        TestBackend.await(() -> screen.adapter.getCount() == 18);
        TestBackend.idle(100);
        ListView list = (ListView) screen.findViewById(R.id.account_detail_list);
        // The newest trade comes first: the withdrawal of 5000 hundredths as -50.00元, then the
        // investment of 500000 as -5000.00元, then a recharge of 10000 as 100.00元.
        View withdrawal = row(list, 0);
        assertEquals("取钱", cell(withdrawal, R.id.account_detail_item_title));
        assertEquals("正在飞速处理中…", cell(withdrawal, R.id.account_detail_item_date));
        assertEquals("-50.00元", cell(withdrawal, R.id.account_detail_item_value));
        assertEquals("-5000.00元", cell(row(list, 1), R.id.account_detail_item_value));
        assertEquals("100.00元", cell(row(list, 2), R.id.account_detail_item_value));
        withdrawal.performClick();
        TikuanJingduActivity progress = Robolectric.buildActivity(TikuanJingduActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("50.00元", text(progress, R.id.tikuan_money));
        // The progress screen hides the submitted state for this still pending withdrawal.
        assertEquals(View.GONE, progress.findViewById(R.id.tikuan_submitted).getVisibility());
        row(list, 1).performClick();
        assertPurchase(screen, "B1");
    }

    @Test
    public void rechargesWithdrawalsEmptyAndFailure() {
        // The sixteen recharges fill one 15-row page.
        assertEquals(15, statement("recharge", "存钱明细").adapter.getCount());
        AccountDetailActivity withdrawals = statement("drawMoney", "取钱明细");
        assertEquals(1, withdrawals.adapter.getCount());
        // One withdrawal is less than a page, so no load-more row is shown.
        assertEquals(View.GONE, more(withdrawals.footerView));
        // A second user with no trades gives the empty view.
        TestBackend.logIn(server, "13800000072", "abc123");
        AccountDetailActivity empty = Robolectric.buildActivity(AccountDetailActivity.class).setup().get();
        TestBackend.await(() -> empty.noDataView.getVisibility() == View.VISIBLE);
        // With the server down, the next load fails and its toast starts with the error prefix.
        server.stop();
        Robolectric.buildActivity(AccountDetailActivity.class).setup();
        TestBackend.await(() -> ShadowToast.shownToastCount() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("出问题啦:"));
    }

    @Test
    public void holdingsAndEarnings() {
        AllPropertyDetailActivity all = Robolectric.buildActivity(AllPropertyDetailActivity.class, new Intent()
                .putExtra("PROPERTY_ALL", 6000.0).putExtra("PROPERTY_AVAILABLE", 1000.0)).setup().get();
        // The invested total is the whole minus the available: 6000.0 - 1000.0 = 5000.00元.
        assertEquals("5000.00元", text(all, R.id.property_detail_buy_all));
        // Only the unsettled holding B1 is listed; the settled B2 is not.
        TestBackend.await(() -> all.adapter.getCount() == 1);
        TestBackend.idle(100);
        View holding = row((ListView) all.findViewById(R.id.property_detail_buy_list), 0);
        assertEquals("中国工商银行", cell(holding, R.id.name));
        // B1's amount of 500000 hundredths shows as 5000元.
        assertEquals("投资本金\n5000元", cell(holding, R.id.money));
        holding.performClick();
        assertPurchase(all, "B1");

        // Tapping the earned total opens the earnings on the earned list.
        EarningsActivity earnings = Robolectric.buildActivity(EarningsActivity.class,
                EarningsActivity.createIntent(RuntimeEnvironment.getApplication(), "104.79", "8.22", false)).setup().get();
        assertEquals("8.22", text(earnings, R.id.earnings_earned));
        // The last intent argument, false, opened the earned list, so the to-earn list starts
        // hidden.
        assertEquals(View.GONE, earnings.firstListView.getVisibility());
        TestBackend.await(() -> earnings.secondAdapter.getCount() == 1);
        TestBackend.idle(100);
        // Only the settled B2 has earned: 822 hundredths, shown as 8.22元.
        assertEquals("到期收益\n8.22元", cell(row(earnings.secondListView, 0), R.id.earn));
        earnings.findViewById(R.id.earnings_tab_to_earn).performClick();
        assertEquals(View.VISIBLE, earnings.firstListView.getVisibility());
        TestBackend.await(() -> earnings.firstAdapter.getCount() == 1);
        TestBackend.idle(100);
        row(earnings.firstListView, 0).performClick();
        assertPurchase(earnings, "B1");
    }

    @Test
    public void tradeRecordsListPurchases() {
        TradeRecordActivity screen = Robolectric.buildActivity(TradeRecordActivity.class).setup().get();
        // Both holdings appear here, settled or not.
        TestBackend.await(() -> screen.adapter.getCount() == 2);
        TestBackend.idle(100);
        ListView list = (ListView) screen.findViewById(R.id.traderecord_list);
        assertEquals("新手专享30天", cell(row(list, 0), R.id.traderecord_item_productname));
        // Settled B2 shows principal plus interest received, 1000 + 8.22 = 1008.22; unsettled B1
        // shows the amount still due, 5000 + 104.79 = 5104.79.
        assertEquals("已收1008.22元", cell(row(list, 0), R.id.traderecord_item_in));
        assertEquals("待收5104.79元", cell(row(list, 1), R.id.traderecord_item_in));
        row(list, 1).performClick();
        assertPurchase(screen, "B1");
    }

    @Test
    public void holdingsAndRecordsShowABackendFailure() {
        user.holdings.get(0).product = null; // the backend fails the holdings query
        Robolectric.buildActivity(AllPropertyDetailActivity.class).setup();
        // Exactly one toast comes from the failed holdings query.
        TestBackend.await(() -> ShadowToast.shownToastCount() == 1);
        TradeRecordActivity records = Robolectric.buildActivity(TradeRecordActivity.class).setup().get();
        // Waits until the records screen has written its update time, then expects the same
        // backend failure message as the latest toast.
        TestBackend.await(() -> !records.preferences.getString("tradrecord_update", "").isEmpty());
        assertEquals("出问题啦:系统繁忙，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    private AccountDetailActivity statement(String type, String title) {
        AccountDetailActivity screen = Robolectric.buildActivity(AccountDetailActivity.class,
                new Intent().putExtra("ACCOUNT_TYPE", type)).setup().get();
        assertEquals(title, text(screen, R.id.header_title));
        TestBackend.await(() -> screen.adapter.getCount() > 0);
        return screen;
    }

    private static void assertPurchase(Activity from, String buyId) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(InvestDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(buyId, ((ProductsData) next.getSerializableExtra("FLAG_PRODUCT_DATA")).getProductType());
    }

    /** The row shown for an adapter position (lists carry a pull header). */
    private static View row(ListView list, int position) {
        // Maps an adapter position to a child view: with one header and first visible position 0,
        // position 0 is child 1.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** Visibility of the footer's "load more" row. */
    private static int more(View footer) {
        // Hidden when a page came back short, as with the single withdrawal.
        return footer.findViewById(R.id.xlistview_footer_content).getVisibility();
    }

    private static String cell(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds and appends a trade for the seeded user; its id is T plus the list size, so ids run
     * T0, T1 and on, and only recharges get biz "0".
     */
    private BackendServer.Trade trade(String cat, String name, String itype, String memo, long money) {
        BackendServer.Trade t = new BackendServer.Trade();
        t.id = "T" + user.trades.size();
        t.cat = cat;
        t.typename = name;
        t.itype = itype;
        t.memo = memo;
        t.biz = "recharge".equals(cat) ? "0" : "1";
        t.money = money;
        t.time = System.currentTimeMillis();
        user.trades.add(t);
        return t;
    }

    private void hold(String buyId, String pdid, long amount, long interest, boolean settled) {
        BackendServer.Holding h = new BackendServer.Holding();
        h.buyId = buyId;
        h.product = server.products.get(pdid);
        h.amount = amount;
        h.interest = interest;
        h.ibtype = "1";
        // Bought and started 40 days ago, so a settled 30-day term ended 10 days ago, while a
        // 90-day one still has 50 days to run.
        h.buyTime = h.start = System.currentTimeMillis() - 40 * DAY;
        h.end = h.start + (settled ? 30 : 90) * DAY;
        h.settled = settled;
        user.holdings.add(h);
    }
}

/*
 * Shows one product's detail screen, checks a typed investment amount and starts a purchase or a
 * recharge flow. onCreate reads the product and any liquan data from the Intent, builds the views,
 * fills them through bindProduct, then starts a countdown runnable and, when a phone number is
 * stored, loads the balance and account info. Network work runs in ProductListTask,
 * ServerTimeRequest, BuyRequest and RechargeTypeTask threads that all report through the shared
 * handler. The same progressDialog is reused across these requests. The liquan fields, balance and
 * serverTimeDelta are instance state that invest, checkAmount and updateCountDown read later.
 */
package com.telnolix.openaccount;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.jalrovex.adapter.ViewCache;
import com.jalrovex.core.AppConfig;
import com.jalrovex.core.AppUtils;
import com.jalrovex.core.ValidationPatterns;
import com.jalrovex.data.KeyValueData;
import com.jalrovex.data.ProductsData;
import com.jalrovex.data.SuggestData;
import com.jalrovex.net.BuyRequest;
import com.jalrovex.net.ProductListTask;
import com.jalrovex.net.RechargeTypeTask;
import com.jalrovex.net.ServerTimeRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ProductDetailActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * 待投资的项目
     */
    ProductsData product;

    /**
     * Root of the layout and the lookup root for every ViewCache.findViewCached call, so it must
     * be set in initViews before any binding runs.
     */
    private View rootView;
    /**
     * Each task field keeps the last started request, so a new one is started only when the old
     * one is not running.
     */
    private BuyRequest buyTask;
    private ProductListTask detailTask;
    private DisplayImageOptions imageOptions;

    /**
     * Created lazily by whichever request shows it first and then shared by loadDetail, submitBuy
     * and loadRechargeType; onDestroy dismisses it if it is still showing.
     */
    ProgressDialog progressDialog;

    /**
     * Starts as "1" and is set to "2" in invest when the screen came from a liquan; nothing in
     * this class sets it back.
     */
    private String buyType = "1";

    /**
     * 从优惠券列表进入详情
     */
    boolean fromLiquan;
    private String liquanId;
    private String liquanMoney;

    /**
     * Stays 0 until parseBalance runs, and becomes Float.MAX_VALUE when the text cannot be parsed,
     * which makes the amount > balance test in invest always false.
     */
    private float balance;	// 账户余额

    private RechargeTypeTask queryTask;
    private ServerTimeRequest accountInfoTask;

    /**
     * 时间差，用于校正产品截止时间
     */
    long serverTimeDelta = Long.MAX_VALUE;
    /**
     * The pattern must match the deadline string from ProductsData, or parse throws and the
     * countdown is skipped.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Holds Integer.MAX_VALUE until updateCountDown sets 8 or 60 seconds.
     */
    int countDownInterval = Integer.MAX_VALUE;

    /**
     * Task results come back as messages on this handler, so they are handled on the main thread.
     */
    Handler handler = new Handler(new ProductDetailHandlerCallback(this));
    private Runnable countDownRunnable = new ProductDetailRefreshTask(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_detail);

        // handleIntent must run before initViews, because initViews reads liquanMoney to lock the
        // amount field.
        handleIntent(getIntent());
        initViews();

        // Built before bindProduct, which passes these options to ImageLoader for the logo.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

        // serverTimeDelta is still Long.MAX_VALUE here, so the updateCountDown inside bindProduct
        // writes nothing; the text appears only on a later updateCountDown call.
        bindProduct(product);

        // Reads the saved delta and falls back to Long.MAX_VALUE when none was stored.
        serverTimeDelta = getSharedPreferences("AppStartInfo", 0).getLong("SP_SERVER_TIME_DELTA", Long.MAX_VALUE);
        handler.post(countDownRunnable);

        // Balance and account info are fetched only for a logged-in user, taken here as a
        // non-empty stored phone.
        if (!TextUtils.isEmpty(AppConfig.getInstance(this).getPhone())) {
            // A null argument makes refreshBalance fall back to the cached balance in AppConfig.
            refreshBalance(null);
            loadAccountInfo();
        }

        // Registered here and unregistered in onDestroy, so account info reloads whenever this
        // broadcast arrives while the screen exists.
        registerReceiver(receiver, new IntentFilter("com.jinding.PROPERTY_REFRESH_BCAST"));
    }

    @Override
    protected void onDestroy() {
        AppUtils.unbindDrawables(this, rootView);
        // Passing null removes every pending message and runnable, which stops the countdown and
        // drops task results that arrive after destruction.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // unregisterReceiver throws if the receiver is not registered, so the exception is
        // swallowed.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {}
        super.onDestroy();
    }

    final void updateCountDown() {
        String dl = product.getDeadLine();
        // Both a known server delta and a deadline are needed; otherwise the view and the interval
        // stay as they were.
        if (serverTimeDelta != Long.MAX_VALUE && !TextUtils.isEmpty(dl)) {
            try {
                Date deadline = dateFormat.parse(dl);
                long now = new Date().getTime();
                // The delta is added to the deadline before subtracting local time. For example,
                // with a deadline 30 minutes ahead of now and a delta of 0, countDown is 1,800,000
                // ms.
                long countDown = deadline.getTime() + serverTimeDelta - now;
                TextView endAtView = (TextView) ViewCache.findViewCached(rootView, R.id.countDown);
                if (countDown <= 0) {
                    endAtView.setText("已截止");
                } else {
                    endAtView.setText(AppUtils.formatCountdown(countDown) + "截止");
                }
                // With 1,800,000 ms left this picks 8 seconds; a passed deadline (countDown <= 0)
                // also falls below one hour and gets 8 seconds.
                if (countDown < 60 * 60 * 1000) {   // 剩余时间小于1小时
                    countDownInterval = 8 * 1000;
                } else {
                    countDownInterval = 60 * 1000;
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Needs a detail load, because data converted from SuggestData goes through loadDetail in
     * handleIntent before it is used as a full product.
     */
    public static Intent createDetailIntent(Context context, SuggestData suggestData) {
        // 将suggest数据结构转换为产品数据结构
        ProductsData productsData = ProductsData.fromSuggestData(suggestData);
        Intent intent = new Intent(context, ProductDetailActivity.class);
        intent.putExtra("FLAG_PRODUCT_DATA", productsData);
        intent.putExtra("FLAG_NEED_LOAD_DETAIL", true);
        return intent;
    }

    /**
     * Adds the liquan id and money; the money later fixes the amount field and both go with the
     * purchase request.
     */
    public static Intent createLiquanIntent(Context context,
                                            ProductsData productsData, String liquanId, String liquanMoney) {
        Intent intent = new Intent(context, ProductDetailActivity.class);
        intent.putExtra("FLAG_PRODUCT_DATA", productsData);
        intent.putExtra("FLAG_NEED_LOAD_DETAIL", true);
        intent.putExtra("FLAG_FROM_LIQUAN", true);
        intent.putExtra("FLAG_LIQUAN_ID", liquanId);
        intent.putExtra("FLAG_LIQUAN_MONEY", liquanMoney);
        return intent;
    }

    /**
     * The given data is used as is, with no detail request.
     */
    public static Intent createProductIntent(Context context,
                                             ProductsData productsData) {
        Intent intent = new Intent(context, ProductDetailActivity.class);
        intent.putExtra("FLAG_PRODUCT_DATA", productsData);
        intent.putExtra("FLAG_NEED_LOAD_DETAIL", false);
        return intent;
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            ProductsData pd = (ProductsData) intent
                    .getSerializableExtra("FLAG_PRODUCT_DATA");
            // A missing product or empty pdid throws, so onCreate fails instead of showing an
            // empty screen.
            if (pd == null || TextUtils.isEmpty(pd.getPdid())) {
                throw new IllegalArgumentException("未传入产品数据或pdid为空");
            }

            product = pd;
            // The liquan extras are read only when this flag is true, so liquanId and liquanMoney
            // stay null otherwise.
            fromLiquan = intent.getBooleanExtra("FLAG_FROM_LIQUAN",
                    false);
            if (fromLiquan) {
                liquanId = intent.getStringExtra("FLAG_LIQUAN_ID");
                liquanMoney = intent
                        .getStringExtra("FLAG_LIQUAN_MONEY");
            }

            // Defaults to true, so an Intent without this extra still loads the detail.
            boolean needLoadDetail = intent.getBooleanExtra(
                    "FLAG_NEED_LOAD_DETAIL", true);
            if (needLoadDetail) {
                loadDetail();
            }
        }
    }

    private void initViews() {
        rootView = findViewById(R.id.rootView);

        TextView buy_xy = (TextView) findViewById(R.id.xieyi);
        // The agreement string is parsed as HTML, so markup in the resource shows as styled text.
        buy_xy.setText(Html.fromHtml(getResources().getString(R.string.buy_xy)));
        buy_xy.setOnClickListener(this);

        // 标题栏
        TextView header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText("产品详情");
        header_title.setVisibility(View.VISIBLE);

        View header_back = findViewById(R.id.header_back);
        header_back.setVisibility(View.VISIBLE);
        header_back.setOnClickListener(this);

        findViewById(R.id.btn_Invest).setOnClickListener(this);

        // 注意，产品详情页面，若是来自优惠券点击事件，则相应投资金额EditText固定为优惠券定义的金额
        if (!TextUtils.isEmpty(liquanMoney)) {
            EditText inject = (EditText) ViewCache.findViewCached(rootView,
                    R.id.et_inject);
            inject.setEnabled(false);
            inject.setText(liquanMoney);
        }
    }

    /**
     * A non-empty argument is shown and parsed directly; an empty one uses the cached AppConfig
     * balance, and when that is empty too the view is hidden and the balance field keeps its old
     * value.
     */
    final void refreshBalance(String balance) {
        TextView balanceView = (TextView) ViewCache.findViewCached(rootView, R.id.tv_yue);
        if (TextUtils.isEmpty(balance)) {
            balance = AppConfig.getInstance(this).getBalance();
            if (TextUtils.isEmpty(balance)) {
                balanceView.setVisibility(View.GONE);
            } else {
                parseBalance(balance);
                balanceView.setText(buildBalanceText(balance));
                balanceView.setVisibility(View.VISIBLE);
            }
        } else {
            parseBalance(balance);
            balanceView.setText(buildBalanceText(balance));
            balanceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For example "1200.50" gives 1200.5, while "abc" gives Float.MAX_VALUE.
     */
    private void parseBalance(String balance) {
        try {
            this.balance = Float.parseFloat(balance);
        } catch (Exception e) {
            this.balance = Float.MAX_VALUE;
        }
    }

    /**
     * Only the balance part is colored red. For "100.50" the prefix is 6 characters, so the span
     * covers 6..12 and the trailing unit stays uncolored.
     */
    private CharSequence buildBalanceText(String balance) {
        SpannableString ss = new SpannableString("您的账户余额" + balance + "元");
        int start = "您的账户余额".length();
        int end = start + balance.length();
        int color = getResources().getColor(R.color.text_red);
        ss.setSpan(new ForegroundColorSpan(color), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.url:// 跳转到产品说明
                // The url view is hidden in bindProduct when unitNet is empty; this check guards
                // the click as well.
                if (product != null && !TextUtils.isEmpty(product.getUnitNet())) {
                    Intent intent = new Intent(this, WebActivity.class);
                    intent.putExtra("WEBPAGE_TITLE", "官方产品说明");
                    intent.putExtra("WEBPAGE_URL", product.getUnitNet());
                    startActivity(intent);
                }
                break;
            case R.id.header_back:// 返回
                onBackPressed();
                break;
            case R.id.xieyi:// 《委托购买协议》
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("WEBPAGE_TITLE", "委托购买协议");
                intent.putExtra("WEBPAGE_URL",
                        "http://www.finance-app.example/static/wtgmxy.html");
                startActivity(intent);
                break;
            case R.id.btn_Invest:// 投资
                invest();
                break;
        }
    }

    /**
     * 投资：校验登录、实名、投资金额与余额后提交购买请求，
     * 余额不足时加载充值方式
     */
    private void invest() {
        // The checks run in order: empty amount, then login (stored phone), then real name (stored
        // user name), and only then the amount rules; each failure stops there.
        EditText inject = (EditText) ViewCache.findViewCached(rootView, R.id.et_inject);
        String input = inject.getText().toString();
        if (TextUtils.isEmpty(input)) {
            showToast("投资金额不可为空！");
        } else if (TextUtils.isEmpty(AppConfig.getInstance(ProductDetailActivity.this).getPhone())) {
            Intent intent = new Intent(ProductDetailActivity.this, LoginActivity.class);
            startActivity(intent);
        } else if (TextUtils.isEmpty(AppConfig.getInstance(ProductDetailActivity.this).getUserName())) {
            Intent intent = new Intent(ProductDetailActivity.this, IdentityActivity.class);
            startActivity(intent);
        } else {
            // A liquan purchase skips checkAmount and the balance test, because the amount is
            // locked to the liquan money.
            if (fromLiquan) {
                buyType = "2";
            } else {
                // The input is a decimal string; checkAmount receives it as a double, while the
                // original string is what submitBuy sends.
                double amount = Double.parseDouble(input);
                if (checkAmount(amount)) {
                    // The amount is compared with the float balance. If the balance was never
                    // parsed it is still 0, so any positive amount goes to the recharge flow.
                    if (amount > balance) {
                        showToast("余额不足，请充值");
                        loadRechargeType();
                        return;
                    }
                } else {
                    // 不满足投资条件，return
                    return;
                }
            }

            // 提交购买请求
            submitBuy(product.getPdid(), input, buyType, fromLiquan ? liquanId
                    : null, liquanMoney);

            AppUtils.hideKeyboard(this, inject);
        }
    }

    /**
     * 根据产品信息，判断输入金额（作为投资金额的时候）是否合法
     */
    private boolean checkAmount(double amount) {
        // A null product makes this return false with no toast, so invest stops silently.
        boolean ok = false;
        if (product != null) {
            String lowest = product.getLowestAmount();
            String crease = product.getCreaseAmount();
            try {
                // Missing minimum or increment defaults to 1.
                int min = Integer
                        .valueOf(TextUtils.isEmpty(lowest) ? "1" : lowest);
                int inc = Integer
                        .valueOf(TextUtils.isEmpty(crease) ? "1" : crease);
                // With minimum 100 and increment 50: 80 fails here; 250 passes because
                // (250-100)%50 is 0; 260 fails below because 160%50 is 10.
                if (min > amount) {
                    showToast("投资金额不可小于起投金额("
                            + lowest + "元)");
                } else if (inc != 0 && (amount - min) % inc != 0) {
                    showToast("请输入起投加递增的整数倍金额(" + lowest +" + n × "+ crease +")");
                } else {
                    ok = true;
                }
            } catch (Exception e) {
                // A non-numeric minimum or increment lands here and the amount is accepted; an
                // increment of 0 skips the check above and accepts it too.
                ok = true;
            }
        }
        return ok;
    }

    void bindProduct(ProductsData pd) {

        // The logo is loaded only when a logo URL is present; otherwise the ImageView keeps
        // whatever it showed.
        if (!TextUtils.isEmpty(pd.getBkLogoUrl())) {
            ImageView logo = (ImageView) ViewCache.findViewCached(rootView, R.id.logo);
            String url = AppUtils.getImageUrl(this, pd.getBkLogoUrl());
            ImageLoader.getInstance().displayImage(url, logo, imageOptions);
        }

        TextView name = (TextView) ViewCache.findViewCached(rootView, R.id.bkName);
        name.setText(pd.getBkName());

        TextView pdname = (TextView) ViewCache.findViewCached(rootView, R.id.pdName);
        pdname.setText(pd.getPdName());

        updateCountDown();

        TextView expectRate = (TextView) ViewCache.findViewCached(rootView, R.id.rate);
        setExpectedRate(expectRate, pd.getRate(), pd.getSubsidy(), pd.getSubsidyRate());

        TextView range = (TextView) ViewCache.findViewCached(rootView, R.id.range);
        setLabelValue(range, "期限\n", pd.getCycle(), "天", false);

        TextView startDate = (TextView) ViewCache.findViewCached(rootView, R.id.startDate);
        setLabelValue(startDate, "收益起始时间\n", pd.getIncomeSDate(), "", false);

        TextView endDate = (TextView) ViewCache.findViewCached(rootView, R.id.endDate);
        setLabelValue(endDate, "收益到期时间\n", pd.getIncomeEDate(), "", false);

        TextView minMoney = (TextView) ViewCache.findViewCached(rootView, R.id.minMoney);
        setLabelValue(minMoney, "起投金额\n", pd.getLowestAmount(), "元", true);

        TextView addMoney = (TextView) ViewCache.findViewCached(rootView, R.id.addMoney);
        // An empty increment is shown as 1, the same default that checkAmount uses.
        setLabelValue(addMoney, "递增金额\n",
                TextUtils.isEmpty(pd.getCreaseAmount()) ? "1" : pd.getCreaseAmount(), "元", true);

        TextView incomeType = (TextView) ViewCache.findViewCached(rootView, R.id.type);
        setLabelValue(incomeType, "收益类型\n", pd.getIncomeType(), "", false);

        TextView risk = (TextView) ViewCache.findViewCached(rootView, R.id.risk);
        setRiskLevel(risk, pd.getILevel());

        // The url view is clickable only through this listener, and is hidden when there is no
        // unitNet to open.
        TextView url = (TextView) ViewCache.findViewCached(rootView, R.id.url);
        url.setOnClickListener(this);
        url.setVisibility(TextUtils.isEmpty(pd.getUnitNet()) ? View.GONE
                : View.VISIBLE);
    }

    /**
     * Levels 1 to 5 map to fixed labels; other integers and non-integer text are shown as given,
     * and an empty level shows as "--".
     */
    private void setRiskLevel(TextView target, String level) {
        if (!TextUtils.isEmpty(level)) {
            if (ValidationPatterns.integerPattern.matcher(level).matches()) {
                int l = Integer.parseInt(level);
                switch (l) {
                    case 1:// 极低
                        setLabelValue(target, "风险等级\n", "极低", "", false);
                        break;
                    case 2:// 较低
                        setLabelValue(target, "风险等级\n", "较低", "", false);
                        break;
                    case 3:// 中等
                        setLabelValue(target, "风险等级\n", "中等", "", false);
                        break;
                    case 4:// 较高
                        setLabelValue(target, "风险等级\n", "较高", "", false);
                        break;
                    case 5:// 很高
                        setLabelValue(target, "风险等级\n", "很高", "", false);
                        break;
                    default:
                        setLabelValue(target, "风险等级\n", level, "", false);
                        break;
                }
            } else {
                setLabelValue(target, "风险等级\n", level, "", false);
            }
        } else {
            setLabelValue(target, "风险等级\n", "", "", false);
        }
    }

    /**
     * 设置预期年化收益
     */
    private void setExpectedRate(TextView target, String rate, String flag,
                                 String addRate) {
        // The subsidy layout is used only when the third argument equals "1" and the fourth is
        // non-empty. bindProduct passes getSubsidy and getSubsidyRate here. For rate "5.2"
        // and addRate "1.0", the text is "预期年化收益率\n5.2%+1.0%(补贴)". That gives primary color on
        // 8..12 and red on 12..21.
        if ("1".equals(flag) && !TextUtils.isEmpty(addRate)) {
            // The split between colors is computed from the length of add, so the red span always
            // covers exactly the "+x%(补贴)" suffix.
            String add = "+" + addRate + "%(补贴)";
            String text = "预期年化收益率\n" + rate + "%" + add;
            SpannableString ss = new SpannableString(text);
            int red = getResources().getColor(R.color.text_red);
            int primary = getResources().getColor(R.color.text_primary);
            int sizeBig = 15;
            // The true flag makes the 15 a dip size, applied to everything after the label,
            // including the subsidy part.
            ss.setSpan(new AbsoluteSizeSpan(sizeBig, true),
                    "预期年化收益率\n".length(), ss.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(primary),
                    "预期年化收益率\n".length(), ss.length() - add.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(red),
                    ss.length() - add.length(), ss.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            target.setText(ss);
        } else {
            setLabelValue(target, "预期年化收益率\n", rate, "%", false);
        }
    }

    /**
     * The value and unit get the large size and the chosen color, and the label stays plain. For
     * label "期限\n", value "30" and unit "天", the text is "期限\n30天" and both spans cover 3..6; an
     * empty value shows "--天".
     */
    private void setLabelValue(TextView target, String label, String value,
                               String valueUnit, boolean colorValue) {
        if (TextUtils.isEmpty(value)) {
            value = "--" + valueUnit;
        } else {
            value += valueUnit;
        }
        SpannableString ss = new SpannableString(label + value);
        int sizeBig = 15;
        // colorValue is true only for money amounts in bindProduct, which shows them in red.
        int color = colorValue ? getResources().getColor(R.color.text_red)
                : getResources().getColor(R.color.text_primary);
        ss.setSpan(new AbsoluteSizeSpan(sizeBig, true), label.length(),
                ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(color), label.length(), ss.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        target.setText(ss);
    }

    /**
     * 加载产品详情
     */
    private void loadDetail() {
        // A new request starts only when none exists or the last one reports it is not running; a
        // click during a running load does nothing.
        if (detailTask == null || !detailTask.isRunning()) {
            // A finished task whose thread is still alive is interrupted before it is replaced.
            if (detailTask != null && detailTask.isAlive()) {
                detailTask.interrupt();
            }
            if (progressDialog == null) {
                progressDialog = AppUtils.createProgressDialog(this);
            }
            progressDialog.show();
            String url = AppConfig.getInstance(this).getProductDetailUrl();
            // The request is keyed by pdid, which handleIntent already checked is non-empty.
            detailTask = new ProductListTask(this, handler, url,
                    product.getPdid());
            detailTask.start();
        }
    }

    /**
     * 加载账户信息
     */
    final void loadAccountInfo() {
        // Same start guard as loadDetail, but with no progress dialog, since it runs quietly in
        // the background and on each refresh broadcast.
        if (accountInfoTask == null || !accountInfoTask.isRunning()) {
            if (accountInfoTask != null && accountInfoTask.isAlive()) {
                accountInfoTask.interrupt();
            }

            String url = AppConfig.getInstance(this).getBalanceUrl();
            accountInfoTask = new ServerTimeRequest(this, handler, url);
            accountInfoTask.start();
        }
    }

    private void submitBuy(String pdId, String amount, String buyType,
                           String liquanId, String liquanMoney) {
        // Empty product id, buy type or amount shows a toast and sends nothing.
        if (TextUtils.isEmpty(pdId) || TextUtils.isEmpty(this.buyType)
                || TextUtils.isEmpty(amount)) {
            showToast("参数异常");
        } else if (buyTask == null || !buyTask.isRunning()) {
            if (buyTask != null && buyTask.isAlive()) {
                buyTask.interrupt();
            }

            if (progressDialog == null) {
                progressDialog = AppUtils.createProgressDialog(this);
            }
            progressDialog.show();

            String url = AppConfig.getInstance(this).getPurchaseUrl();
            ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("productId", pdId));
            pairs.add(new BasicNameValuePair("buyAmount", amount));
            pairs.add(new BasicNameValuePair("buyType", buyType));
            // couponMoney is sent only with a couponId, so a normal purchase carries three pairs
            // and a liquan purchase five.
            if (!TextUtils.isEmpty(liquanId)) {
                pairs.add(new BasicNameValuePair("couponId", liquanId));
                pairs.add(new BasicNameValuePair("couponMoney", liquanMoney));
            }

            buyTask = new BuyRequest(this, handler, url, pairs);
            buyTask.start();
        }
    }

    /**
     * 根据支付方式启动对应的绑卡或充值页面
     */
    void navigateByPayType(KeyValueData kva) {
        if (kva != null) {
            Intent intent = new Intent();
            // A user name equal to "未实名" sends the user to IdentityActivity first, whatever the
            // pay type.
            if ("未实名".equals(AppConfig.getInstance(this).getUserName())) {
                showToast("请先实名后再进行下一步操作");
                intent.setClass(this, IdentityActivity.class);
                startActivity(intent);
            } else {
                // An empty or "0" card flag means no bound card, so both known keys go to a
                // binding screen; any other flag goes to recharge.
                String card = AppConfig.getInstance(this).getBindCardFlag();
                if ("llzf".equals(kva.getKey())) {// 连连快捷支付
                    if (TextUtils.isEmpty(card) || "0".equals(card)) {
                        // 去绑卡
                        intent.setClass(this, BindingCardActivity.class);
                        intent.putExtra("BindingCardActivity_REALNAME", AppConfig
                                .getInstance(this).getUserName());
                        startActivity(intent);
                    } else {
                        // 去充值
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(this, RechargeActivity.class);
                        intent.putExtra("OPTIONTYPE", 10);
                        intent.putExtra("IS_LIANLIAN", true);
                        startActivity(intent);
                    }
                } else if ("ebatong".equals(kva.getKey())){ //e宝通充值
                    if (TextUtils.isEmpty(card) || "0".equals(card)) {
                        // 去绑卡
                        intent.setClass(this, EBatBindActivity.class);
                        intent.putExtra("BindingCardActivity_REALNAME", AppConfig
                                .getInstance(this).getUserName());
                        startActivity(intent);
                    } else {
                        // 去充值
                        intent.setClass(this, EBatRechargeActivity.class);
                        startActivity(intent);
                    }
                } else {    // 其它支付方式
                    showToast("由于系统升级，请您下载最新版进行操作");
                }
            }
        } else {
            // A null result means the pay types could not be read, so only an error toast is
            // shown.
            showToast("出问题啦，等一会儿再试试吧");
        }
    }

    /**
     * 加载充值方式信息
     */
    final void loadRechargeType() {
        // Unlike the other loaders, this always starts a new request and interrupts one that is
        // still running, so each tap on insufficient balance queries again.
        if (queryTask != null && queryTask.isRunning()) {
            queryTask.interrupt();
            queryTask = null;
        }

        String url = AppConfig.getInstance(this).getPayConfigUrl();
        queryTask = new RechargeTypeTask(this, handler, url);
        queryTask.start();

        if (progressDialog == null) {
            progressDialog = AppUtils.createProgressDialog(this);
        }
        progressDialog.show();
    }

    /**
     * Reloads account info on the refresh broadcast, which can update the balance shown while the
     * screen is open.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.jinding.PROPERTY_REFRESH_BCAST".equals(intent.getAction())) {
                loadAccountInfo();
            }
        }
    };
}

/*
 * Investment detail screen for one product: the product arrives serialized in the launching intent
 * and is bound at once, while a background detail request reports back through the handler's
 * message callback. bindProduct turns raw string fields into labelled rows. It picks the earnings
 * line from the product's expiry, sale and risk fields, formats the expected rate with an optional
 * subsidy part, and maps numeric risk levels to words. Tapping the status row opens the
 * step-by-step state screen once status data exists, and tapping the link row opens the product's
 * web page.
 */
package com.telnolix.openaccount;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalrovex.adapter.ViewCache;
import com.jalrovex.data.LabelValue;
import com.jalrovex.data.ProductsData;
import com.jalrovex.net.ProductDetailRequest;
import com.jalrovex.core.AppConfig;
import com.jalrovex.core.AppUtils;
import com.jalrovex.core.ValidationPatterns;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class InvestDetailActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Formats earnings with exactly two decimals, so 500 becomes "500.00".
	 */
	private DecimalFormat moneyFormat = new DecimalFormat("0.00");
	ProductsData product;
	private ProductDetailRequest detailLoader;
	private DisplayImageOptions imageOptions;
	ProgressDialog progressDialog;
	/**
	 * Stays null until filled by code outside this class; while it is null, tapping the status row
	 * only shows a toast.
	 */
	ArrayList<LabelValue> statusList;
	private View rootView;

	public static Intent createIntent(Context context,ProductsData product)
	{
		Intent intent = new Intent(context, InvestDetailActivity.class);
		intent.putExtra("FLAG_PRODUCT_DATA", product);
		return intent;
	}
	
	/**
	 * Builds a product that holds only its type, which is all loadDetail reads when it requests
	 * the full details.
	 */
	public static Intent createIntentFromName(Context context,String name) {
		ProductsData product=new ProductsData();
		product.setProductType(name);
		return createIntent(context, product);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invest_dtail);
		initViews();

		// The extra must be present, because loadDetail below reads the product type without a
		// null check.
		product = (ProductsData) getIntent().getSerializableExtra("FLAG_PRODUCT_DATA");
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		// The request thread starts before binding, so the fetch is already under way while the
		// intent's copy of the product is shown.
		loadDetail();
		bindProduct(product);
	}

	private void initViews()
	{
		rootView=findViewById(R.id.rootView);
		TextView titleText = (TextView)findViewById(R.id.header_title);
		titleText.setText("投资详情");
		titleText.setVisibility(View.VISIBLE);
		View backBtn = findViewById(R.id.header_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new InvestDetailBackClickListener(this));
		
		((TextView)findViewById(R.id.invested)).setText("");
		((TextView)findViewById(R.id.to_earn)).setText("");
		
		findViewById(R.id.status).setOnClickListener(this);
	}
	
	/**
	 * Maps null or empty text to "--" so missing fields never show as blank.
	 */
	private static String valueOrDefault(String raw)
	{
		return TextUtils.isEmpty(raw)?"--":raw;
	}

	void bindProduct(ProductsData product)
	{
		if(product != null)
		{
			((TextView)ViewCache.findViewCached(rootView, R.id.invested)).setText(valueOrDefault(product.getBuyNum())+"元");
			TextView toEarnName = (TextView)ViewCache.findViewCached(rootView, R.id.to_earn_name);
			TextView toEarn = (TextView)ViewCache.findViewCached(rootView, R.id.to_earn);
			
			// The checks run in order: an expiry value of "1" wins over the sale state, and the
			// sale state wins over the risk level. Every branch colours the amount red.
			if("1".equals(product.getExpireDate())){
				// 1.产品过期状态为“1.已经撤销”
				toEarn.setTextColor(getResources().getColor(R.color.text_red));
				toEarnName.setText("方案状态");
				toEarn.setText("已撤销");	
			} else if("1".equals(product.getSaleState())){
				// 2.产品购买状态为“已收本息”
				toEarn.setTextColor(getResources().getColor(R.color.text_red));
				toEarnName.setText("已收本息");
				toEarn.setText(valueOrDefault(product.getEarned())+"元");
			} else {
				// 3. 其它所有状态下显示
				toEarn.setTextColor(getResources().getColor(R.color.text_red));
				if("2".equals(product.getRiskLevel())){
					// 3-1. 产品风险等级为“2”
					toEarnName.setText("到期收益");
					toEarn.setText(valueOrDefault(product.getToEarn())+"元");
					
				} else {
					// 3-2. 其它情况下
					try {
						// 3-2-1. 保证有数
						double earnNum = Double.valueOf(product.getToEarn());
						// Double.valueOf throws NumberFormatException for non-numeric text and
						// NullPointerException for null, and either exception lands in the catch
						// below.
						double invested = Double.valueOf(product.getBuyNum());
						// For example, toEarn "10500" and buyNum "10000" give 500.0, shown as
						// "500.00元".
						double toEarnNum = earnNum - invested;
						toEarn.setText(moneyFormat.format(toEarnNum)+"元");
						toEarnName.setText("到期收益");
					}catch(Exception e){
						// 3-2-2. 保障发生异常时的显示
						toEarn.setText(valueOrDefault(product.getToEarn())+"元");
						toEarnName.setText("预计本息");
					}
				}
			}
			
			// The logo is loaded only when a logo URL is present; otherwise the layout's own image
			// stays.
			if(!TextUtils.isEmpty(product.getBkLogoUrl())){
				ImageView logoIcon = (ImageView)ViewCache.findViewCached(rootView, R.id.logo);
				String url = AppUtils.getImageUrl(this, product.getBkLogoUrl());
				ImageLoader.getInstance().displayImage(url, logoIcon,imageOptions);
			}

			((TextView)ViewCache.findViewCached(rootView, R.id.bkName)).setText(product.getBkName());
			((TextView)ViewCache.findViewCached(rootView, R.id.pdName)).setText(product.getPdName());

			final TextView rate = (TextView)ViewCache.findViewCached(rootView, R.id.rate);
			// subsidy is passed as the flag and subsidyRate as the subsidy rate. The subsidy
			// appears only when the flag is "1".
			bindExpectedRate(rate, product.getRate(),product.getSubsidy(),product.getSubsidyRate());

			final TextView rangeInfo = (TextView)ViewCache.findViewCached(rootView, R.id.range);
			bindInfoRow(rangeInfo, "期限\n", product.getCycle(), "天",false);
			
			final TextView startDateInfo = (TextView)ViewCache.findViewCached(rootView, R.id.startDate);
			bindInfoRow(startDateInfo, "收益起始时间\n", product.getIncomeSDate(), "",false);
			
			final TextView endDateInfo = (TextView)ViewCache.findViewCached(rootView, R.id.endDate);
			bindInfoRow(endDateInfo, "收益到期时间\n", product.getIncomeEDate(), "",false);
			
			final TextView minMoneyInfo = (TextView)ViewCache.findViewCached(rootView, R.id.minMoney);
			bindInfoRow(minMoneyInfo, "起投金额\n", product.getLowestAmount(), "元",true);
			
			final TextView addMoneyInfo = (TextView)ViewCache.findViewCached(rootView, R.id.addMoney);
			// An empty increment amount is shown as 1.
			String creaseAmount = TextUtils.isEmpty(product.getCreaseAmount())?"1":product.getCreaseAmount();
			bindInfoRow(addMoneyInfo, "递增金额\n", creaseAmount, "元",true);
			
			final TextView typeInfo = (TextView)ViewCache.findViewCached(rootView, R.id.type);
			bindInfoRow(typeInfo, "收益类型\n", product.getIncomeType(), "",false);
			
			final TextView riskInfo = (TextView)ViewCache.findViewCached(rootView, R.id.risk);
			bindRiskLevel(riskInfo,product.getILevel());
			
			final TextView urlInfo = (TextView)ViewCache.findViewCached(rootView, R.id.url);
			// The listener is set even when the row is hidden; onClick checks the link again
			// before opening it.
			urlInfo.setOnClickListener(this);
			urlInfo.setVisibility(TextUtils.isEmpty(product.getUnitNet())?View.GONE:View.VISIBLE);

		}
		
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.status:
			if(statusList == null)
			{
				showToast("抱歉，未获取到进度数据！");
				return;
			}

			// product.getStatus() becomes the index of the current step on the state screen.
			startActivity(InvestStateActivity.createIntent(this, product.getStatus(), statusList));
			break;
		case R.id.url:
			// The product and its link are checked again here, so a tap never opens a page with an
			// empty address.
			if(product!=null&&!TextUtils.isEmpty(product.getUnitNet()))
			{
				Intent intent = new Intent(this, WebActivity.class);
				intent.putExtra("WEBPAGE_TITLE", "官方产品说明");
				intent.putExtra("WEBPAGE_URL", product.getUnitNet());
				startActivity(intent);
			}
			break;
		}

	}

	private void bindRiskLevel(TextView riskInfo, String iLevel)
	{
		// An empty level shows "--"; whole numbers 1 to 5 map to a word, and any other number or
		// non-numeric text is shown as given.
		if(TextUtils.isEmpty(iLevel))
		{
			bindInfoRow(riskInfo, "风险等级\n", "", "",false);
		}

		else if(ValidationPatterns.integerPattern.matcher(iLevel).matches())
		{
			switch(Integer.parseInt(iLevel))
			{
			case 1:
				bindInfoRow(riskInfo, "风险等级\n", "极低", "",false);
				break;
			case 2:
				bindInfoRow(riskInfo, "风险等级\n", "较低", "",false);
				break;
			case 3:
				bindInfoRow(riskInfo, "风险等级\n", "中等", "",false);
				break;
			case 4:
				bindInfoRow(riskInfo, "风险等级\n", "较高", "",false);
				break;
			case 5:
				bindInfoRow(riskInfo, "风险等级\n", "很高", "",false);
				break;
			default:
				bindInfoRow(riskInfo, "风险等级\n", iLevel, "",false);
				break;
			}
		}
		else
		{
			bindInfoRow(riskInfo, "风险等级\n", iLevel, "",false);
		}
	}

	/**
	 * With flag "1" and a non-empty subsidy rate, the value part is sized 15dp, the rate and its
	 * percent sign take the primary colour, and the subsidy suffix is red. With the 8-character
	 * prefix, rate "4.5" and subsidy "0.5", the suffix "+0.5%(补贴)" has 9 characters and the whole
	 * text 21, so the rate spans 8 to 12 and the subsidy 12 to 21. In every other case the rate is
	 * shown as a plain row.
	 */
	private void bindExpectedRate(TextView rateInfo, String rate, String flag, String addRate)
	{
		String preffix = "预期年化收益率\n";
		if("1".equals(flag)&&!TextUtils.isEmpty(addRate))
		{
			String suffix = "+"+addRate+"%(补贴)";
			SpannableString sp = new SpannableString(preffix+rate+"%"+suffix);
			int subsidyColor = getResources().getColor(R.color.text_red);
			int rateColor = getResources().getColor(R.color.text_primary);
			sp.setSpan(new AbsoluteSizeSpan(15,true), preffix.length(), sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new ForegroundColorSpan(rateColor), preffix.length(), sp.length()-suffix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new ForegroundColorSpan(subsidyColor), sp.length()-suffix.length(), sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			rateInfo.setText(sp);
		}
		else
		{
			bindInfoRow(rateInfo, preffix, rate, "%",false);
		}
	}
	
	

	/**
	 * Only the value after the prefix is styled: it is sized 15dp, red when highlight is set and
	 * the primary colour otherwise. An empty value keeps its unit, so a missing cycle shows as
	 * "--天". The prefix "期限\n" (3 characters) with cycle "90" gives "期限\n90天", with spans from 3
	 * to 6.
	 */
	private void bindInfoRow(TextView infoRow, String preffix, String value, String suffix, boolean highlight)
	{
		String v = value;
		v = TextUtils.isEmpty(v)?"--"+suffix:value+suffix;
		SpannableString sp = new SpannableString(preffix+v);
		int normalColor = highlight?getResources().getColor(R.color.text_red):getResources().getColor(R.color.text_primary);
		sp.setSpan(new AbsoluteSizeSpan(15,true), preffix.length(), sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new ForegroundColorSpan(normalColor), preffix.length(), sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		infoRow.setText(sp);
	}


	/**
	 * Field initializers run when the activity is constructed, so the handler exists before
	 * onCreate calls loadDetail; the callback is given the activity itself.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(new InvestDetailMessageCallback(this));




	private void loadDetail()
	{
		// A new request starts only if none exists or the last one is no longer running; a
		// previous thread that is still alive at that point is interrupted first.
		if(detailLoader == null||!detailLoader.isRunning())
		{
			if(detailLoader != null&&detailLoader.isAlive())
			{
				detailLoader.interrupt();
			}
			// The dialog is created once and reused on later loads.
			if(progressDialog == null)
			{
				progressDialog = AppUtils.createProgressDialog(this);
			}
			progressDialog.show();
			AppConfig.getInstance(this);
			String detailUrl = AppConfig.getPurchaseDetailUrl();
			detailLoader = new ProductDetailRequest(this, handler, detailUrl, product.getProductType());
			detailLoader.start();
		}
	}





}

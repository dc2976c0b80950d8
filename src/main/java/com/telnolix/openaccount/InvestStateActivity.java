/*
 * Shows an investment's progress as a vertical list of steps, drawing finished, current and
 * pending steps in different colours. The steps and the index of the current step arrive in the
 * launching intent. With no list, or fewer than two steps, the screen closes at once.
 */
package com.telnolix.openaccount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrovex.data.LabelValue;

import java.util.ArrayList;
import java.util.List;

public class InvestStateActivity extends BaseActivity {

	public static Intent createIntent(Context context,int statusPos,ArrayList<LabelValue> statusList)
	{
		Intent intent = new Intent(context, InvestStateActivity.class);
		intent.putExtra("FLAG_STATUS_POS", statusPos);
		intent.putExtra("FLAG_STATUS_LIST", statusList);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invest_state);

		TextView titleText = (TextView)findViewById(R.id.header_title);
		titleText.setText("投资状态");
		titleText.setVisibility(View.VISIBLE);
		View backBtn = findViewById(R.id.header_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new InvestStateBackClickListener(this));

		// Defaults to 0 when the extra is missing, which leaves every later step styled as
		// pending.
		int statusPos = getIntent().getIntExtra("FLAG_STATUS_POS", 0);
		ArrayList<LabelValue> statusList = (ArrayList)getIntent().getSerializableExtra("FLAG_STATUS_LIST");
		if(statusList==null||statusList.size()<2)
		{
			finish();
		}
		else
		{
			bindStatusSteps(statusPos, statusList);
		}
	}

	private void bindStatusSteps(int statusIndex, List<LabelValue> steps)
	{
		LinearLayout statusContainer = (LinearLayout)findViewById(R.id.content);
		// Clearing first keeps a repeated bind from stacking rows.
		statusContainer.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();

		int circleColor = getResources().getColor(R.color.text_green);
		for(int i = 0 ; i < steps.size();i++)
		{
			LabelValue currentStep = steps.get(i);
			View itemView = inflater.inflate(R.layout.invest_state_item, statusContainer, false);
			View line1 = itemView.findViewById(R.id.line1);
			View line2 = itemView.findViewById(R.id.line2);
			TextView nameLabel = (TextView)itemView.findViewById(R.id.name);
			TextView dateLabel = (TextView)itemView.findViewById(R.id.date);
			TextView descLabel = (TextView)itemView.findViewById(R.id.desc);
			
			// The first row never shows connector lines, and because this check comes first, its
			// circle keeps the layout's styling whatever the current index is.
			if(i==0)
			{
				line1.setVisibility(View.GONE);
				line2.setVisibility(View.GONE);
			}
			else if(i<statusIndex)
			{
				// Steps before the current one are complete: both connectors and the circle turn
				// green, with white text. With index 2 and four steps, row 1 is complete, row 2 is
				// current and row 3 is pending.
				line1.setBackgroundColor(circleColor);
				line2.setBackgroundColor(circleColor);
				nameLabel.setBackgroundResource(R.drawable.invest_circle_green);
				nameLabel.setTextColor(0xFFFFFFFF);
			}
			else if(i==statusIndex)
			{
				// The current step's upper connector is green and its lower one grey.
				line1.setBackgroundColor(circleColor);
				line2.setBackgroundColor(0xFFE0E0E0);
				nameLabel.setBackgroundResource(R.drawable.invest_circle_grey);
				nameLabel.setTextColor(0xFF757575);
			}
			else
			{
				line1.setBackgroundColor(0xFFE0E0E0);
				line2.setBackgroundColor(0xFFE0E0E0);
				nameLabel.setBackgroundResource(R.drawable.invest_circle_grey);
				nameLabel.setTextColor(0xFF757575);
			}
			nameLabel.setText(currentStep.getLabel());
			if(!TextUtils.isEmpty(currentStep.getValue()))
			{
				// Surrounding spaces are trimmed and inner spaces become line breaks, so "A B"
				// shows on two lines.
				String date = currentStep.getValue().trim().replace(' ', '\n');
				dateLabel.setText(date);
				dateLabel.setVisibility(View.VISIBLE);
			}
			if(i>0)
			{
				// Each row shows the hint of the step before it, so a step's hint appears under
				// the following step.
				String desc = steps.get(i-1).getHint();
				if(!TextUtils.isEmpty(desc))
				{
					descLabel.setText(desc);
					descLabel.setVisibility(View.VISIBLE);
				}
			}
			
			// The last step's own hint has no following row to show it, so it gets the extra
			// description view.
			if(i==steps.size()-1&&!TextUtils.isEmpty(currentStep.getHint()))
			{
				TextView extraDesc = (TextView)itemView.findViewById(R.id.last_desc);
				extraDesc.setVisibility(View.VISIBLE);
				extraDesc.setText(currentStep.getHint());
			}
			
			statusContainer.addView(itemView);
		}
	}



}

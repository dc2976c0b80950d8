/*
 * Limits a recharge amount field to at most two digits after the decimal point, and otherwise
 * moves the cursor to the end of the text.
 */
package com.telnolix.openaccount;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

final class EBatRechargeAmountWatcher implements TextWatcher {

	private final EBatRechargeActivity activity;

	EBatRechargeAmountWatcher(EBatRechargeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {

		String temp = s.toString();
		// 判断小数点后只能输入两位
		if (temp.contains(".")) {
			int posDot = temp.indexOf(".");
			// For example, "12.345" has its dot at index 2; 6 - 2 = 4 > 3, so the text is cut to
			// "12.34".
			if (temp.length() - posDot > 3) {
				temp = temp.substring(0, posDot + 3);
				activity.amountEdit.setText(temp);
				// Returns right after setText, so the cursor step is never applied to the text
				// that was just replaced.
				return;
			}
		}
		Selection.setSelection(s, s.length());
	}
}

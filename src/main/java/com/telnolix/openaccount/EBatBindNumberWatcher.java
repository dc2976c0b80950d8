/*
 * Keeps a bank-card number field formatted as digit groups of four separated by spaces, rebuilding
 * the whole text after every edit and discarding anything that is not a digit.
 */
package com.telnolix.openaccount;

import android.text.Editable;
import android.text.TextWatcher;

final class EBatBindNumberWatcher implements TextWatcher {

	private final EBatBindActivity activity;
	private final int groupSize;
	private final int groupOffset;

	EBatBindNumberWatcher(EBatBindActivity activity) {
		this.activity = activity;
		this.groupSize = 5; // 4位数字 + 1个空格 = 5
		this.groupOffset = groupSize - 1;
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
		char[] chars = s.toString().toCharArray();
		StringBuilder result = new StringBuilder();
		for (char c : chars) {
			// At built length 4, 9, 14 and so on, a space goes in before the current character is
			// considered. For example, "12345678" becomes "1234 5678".
			if (result.length() % groupSize == groupOffset) {
				result.append('\u0020'); // 空格
			}
			if (c >= '0' && c <= '9') {
				result.append(c);
			}
		}
		// 如果最后一位正好是空格，则将空格删除
		if (result.length() > 0
				&& result.charAt(result.length() - 1) == '\u0020') {
			// A typed trailing space would otherwise stay. For example, "1234 " builds "1234 " and
			// is trimmed to "1234".
			result.deleteCharAt(result.length() - 1);
		}
		// Skipping an unchanged text matters because replace re-enters afterTextChanged.
		if (!s.toString().equals(result.toString())) {
			s.replace(0, s.length(), result);
		}
	}

}

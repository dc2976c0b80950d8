/*
 * Reformats a card-number field after each edit into groups of four digits separated by single
 * spaces, and drops every character that is not a digit.
 */
package com.telnolix.openaccount;

import android.text.Editable;
import android.text.TextWatcher;

final class BindingCardNumberWatcher implements TextWatcher {

		private final BindingCardActivity activity;
		/**
		 * Length of one period in the formatted text: four digits plus one space. groupOffset,
		 * which is 4, is the position within a period where the space goes.
		 */
		private final int groupSize;
		private final int groupOffset;

		BindingCardNumberWatcher(BindingCardActivity activity) {
			this.activity = activity;
			this.groupSize = 5; // 4位数字 + 1个空格 = 5
			this.groupOffset = groupSize - 1;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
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
				// A space is added just before the fifth character of each period, so at built
				// lengths 4, 9, 14 and so on. For example, input "12345" becomes "1234 5".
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
				result.deleteCharAt(result.length() - 1);
			}
			// Writes back only on a real change; replace fires this watcher again, and that second
			// pass finds the text already formatted, which stops the loop.
			if (!s.toString().equals(result.toString())) {
				s.replace(0, s.length(), result);
			}
		}

	}

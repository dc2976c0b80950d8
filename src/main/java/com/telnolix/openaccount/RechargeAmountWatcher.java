/*
 * Text watcher for the recharge amount that cuts input to at most two decimals and otherwise moves
 * the cursor to the end.
 */
package com.telnolix.openaccount;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

final class RechargeAmountWatcher implements TextWatcher {
  final RechargeActivity activity;
  
  RechargeAmountWatcher(RechargeActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    String amount = s.toString();
    // 最多保留两位小数
    if (amount.contains(".")) {
      int index = amount.indexOf(".");
      // Example: "12.345" has its dot at 2 and length 6, and 6 - 2 = 4 > 3, so it becomes "12.34".
      // The return skips the cursor move on this pass.
      if (amount.length() - index > 3) {
        amount = amount.substring(0, index + 3);
        activity.valueInput.setText(amount);
        return;
      }
    }
    Selection.setSelection(s, s.length());
  }
}

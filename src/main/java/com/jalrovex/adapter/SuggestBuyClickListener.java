/*
 * Schedules or cancels a reminder for one timed product through SuggestAdapter.toggleAlarm, with a
 * notice text built from the bank name and rate.
 */
package com.jalrovex.adapter;

import android.view.View;

import com.jalrovex.data.SuggestData;

import java.util.Date;

final class SuggestBuyClickListener implements View.OnClickListener {

    private final SuggestAdapter host;
    private final SuggestData product;

    SuggestBuyClickListener(SuggestAdapter host, SuggestData product) {
        this.host = host;
        this.product = product;
    }

    @Override
    public final void onClick(View v) {
        
        // The delay ends 90000 ms (3*1000*30) before the start shifted by serverTimeDelta; a start
        // ten minutes away gives 600000 - 90000 = 510000.
        long delayMillis = product.getStartTime()+host.serverTimeDelta-new Date().getTime()-3*1000*30;
        String content = product.getBkName()+product.getRate()+"%收益率产品即将开抢，点击进入准备吧!";
        host.toggleAlarm(product.getPdid(), delayMillis, content);
    }
}

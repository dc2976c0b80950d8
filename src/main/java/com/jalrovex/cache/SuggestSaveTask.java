/*
 * Replaces every row of the suggest table with the given SuggestData list. doWork deletes all
 * rows, then inserts one row per item, mapping each getter to its SuggestColumn; with an empty
 * list the table is just left empty.
 */
package com.jalrovex.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.jalrovex.data.SuggestData;

import java.util.List;

final class SuggestSaveTask extends Transaction {
	final List<SuggestData> products;

	SuggestSaveTask(List<SuggestData> products) {
		this.products = products;
	}

	@Override
	protected final boolean doWork(SQLiteDatabase database) {
		// A null where clause deletes all rows, so rows from an earlier save never mix with the
		// new list.
		database.delete("suggest", null, null);
		ContentValues cv = new ContentValues();

		for (SuggestData model : this.products) {
			cv.clear();
			cv.put(SuggestCache.SuggestColumn.pdid.name(), model.getPdid());
			cv.put(SuggestCache.SuggestColumn.bkname.name(), model.getBkName());
			cv.put(SuggestCache.SuggestColumn.pdname.name(),
					model.getPdName());
			cv.put(SuggestCache.SuggestColumn.tag.name(), model.getTag());
			cv.put(SuggestCache.SuggestColumn.rate.name(), model.getRate());
			cv.put(SuggestCache.SuggestColumn.desc.name(), model.getDesc());
			cv.put(SuggestCache.SuggestColumn.title.name(), model.getTitle());
			cv.put(SuggestCache.SuggestColumn.deadline.name(),
					model.getDeadLine());

			cv.put(SuggestCache.SuggestColumn.isorder.name(),
					model.isOrder() ? 1 : 0);
			cv.put(SuggestCache.SuggestColumn.stime.name(),
					model.getStartTime());
			cv.put(SuggestCache.SuggestColumn.etime.name(),
					model.getEndTime());
			cv.put(SuggestCache.SuggestColumn.buycount.name(),
					model.getRemark());
			cv.put(SuggestCache.SuggestColumn.leftmoney.name(),
					model.getLeftMoney());
			database.insert("suggest", null, cv);
		}

		// Returns true whatever insert returned, so a row that failed to insert (row id -1) does
		// not change the result.
		return true;
	}
}

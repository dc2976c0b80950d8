/*
 * Caches the suggested-product list in the suggest table, in the database the other caches share.
 * loadSuggestions reads every row into a SuggestData on the caller's thread. saveSuggestions also
 * runs its SuggestSaveTask on the caller's thread, in one transaction, instead of queuing it like
 * ContentCache.putEntry.
 */
package com.jalrovex.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalrovex.data.SuggestData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class SuggestCache extends CacheDatabase {
	
	/**
	 * Constant names are the column names in suggestTableSql and addSuggestColumns, so the three
	 * must change together.
	 */
	public enum SuggestColumn {
		_id,
		pdid,
		bkname,
		pdname ,
		rate,
		tag,
		desc,
		title,
		deadline,
		isorder,
		stime,
		etime,
		leftmoney,
		buycount
	}
	
	private static SuggestCache instance;
	
	private SuggestCache(Context context, Executor executor, SQLiteOpenHelper helper) {
		super(context, executor, helper);
	}
	
	public static synchronized SuggestCache getInstance(Context context) {
		if (instance == null) {
			context = context.getApplicationContext();
			Executor executor = Executors.newSingleThreadExecutor(
					Executors.defaultThreadFactory());
			SQLiteOpenHelper helper = CacheOpenHelper.getInstance(context, "CaiYi.db");
			
			instance = new SuggestCache(context, executor, helper);
		}
		return instance;
	}
	
	/**
	 * Returns null only for a null cursor, otherwise a list that may be empty, in the query's
	 * unspecified row order. _id is selected but not copied. isorder equal to 1 becomes true and
	 * any other value false, buycount goes to setRemark, and stime and etime are read as long.
	 */
	public final ArrayList<SuggestData> loadSuggestions() {
		final String table = "suggest";
		
		final String[] columns = new String[] {
				SuggestColumn._id.name(),
				SuggestColumn.pdid.name(),
				SuggestColumn.bkname.name(),
				SuggestColumn.pdname.name(),
				SuggestColumn.rate.name(),
				SuggestColumn.tag.name(),
				SuggestColumn.desc.name(),
				SuggestColumn.title.name(),
				SuggestColumn.deadline.name(),
				SuggestColumn.isorder.name(),
				SuggestColumn.leftmoney.name(),
				SuggestColumn.buycount.name(),
				SuggestColumn.stime.name(),
				SuggestColumn.etime.name()};
		final SQLiteDatabase db = helper.getReadableDatabase();		
		final Cursor cursor = db.query(table, columns, null, null, null, null, null);
		
		ArrayList<SuggestData> result = null;
		
		if (cursor != null) {
			
			result = new ArrayList<SuggestData>(cursor.getCount());
					
			while (cursor.moveToNext()) {
				
				SuggestData info = new SuggestData();
				info.setPdid(cursor.getString(cursor.getColumnIndex(
						SuggestColumn.pdid.name())));
				info.setBkName(cursor.getString(cursor.getColumnIndex(
						SuggestColumn.bkname.name())));
				info.setPdName(cursor.getString(cursor.getColumnIndex(
						SuggestColumn.pdname.name())));
				info.setRate(cursor.getString(cursor.getColumnIndex(
						SuggestColumn.rate.name())));
				info.setTag(cursor.getString(cursor.getColumnIndex(
						SuggestColumn.tag.name())));
				info.setDesc(cursor.getString(cursor.getColumnIndex(
						SuggestColumn.desc.name())));
				info.setTitle(cursor.getString(cursor.getColumnIndex(
						SuggestColumn.title.name())));
				info.setDeadLine(cursor.getString(cursor.getColumnIndex(
						SuggestColumn.deadline.name())));
				info.setOrder(cursor.getInt(cursor.getColumnIndex(
						SuggestColumn.isorder.name())) == 1);
				info.setRemark(cursor.getString(cursor.getColumnIndex(
						SuggestColumn.buycount.name())));				
				info.setLeftMoney(cursor.getString(cursor.getColumnIndex(
						SuggestColumn.leftmoney.name())));
				info.setStartTime(cursor.getLong(cursor.getColumnIndex(
						SuggestColumn.stime.name())));
				info.setEndTime(cursor.getLong(cursor.getColumnIndex(
						SuggestColumn.etime.name())));
				result.add(info);
				
			}
			cursor.close();
		}
		
		return result;
	}
	
	/**
	 * A null list is ignored. Saving runs on the caller's thread (the startup request's), so the
	 * rows are stored before the request announces them with ACTION_UPDATE_MAIN_DATA.
	 */
	public final void saveSuggestions(List<SuggestData> products) {
		if (products == null) {
			return;
		}
		// This execute is Transaction.execute, run now on the writable database, so the task's
		// doWork result decides whether the rows commit.
		new SuggestSaveTask(products).execute(helper.getWritableDatabase());
	}

}

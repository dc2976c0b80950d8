/*
 * Caches content per string key in the contentcache table, with one header name and value per row.
 * getEntry and removeEntry run on the caller's thread. putEntry only queues a ContentWriteTask on
 * this cache's single-thread executor, so a getEntry made right after it can still return the old
 * row or null. The instance lock taken by synchronized does not cover the queued write.
 */
package com.jalrovex.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalrovex.data.CacheEntry;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class ContentCache extends CacheDatabase {

	private static ContentCache instance;
	
	private static final String[] columns = new String[] { "key",
			"header_name", "header_value", "content" };
	
	private ContentCache(Context context, Executor executor, SQLiteOpenHelper helper) {
		super(context, executor, helper);
	}
	
	public static synchronized ContentCache getInstance(Context context) {
		if (instance == null) {
			context = context.getApplicationContext();
			Executor executor = Executors.newSingleThreadExecutor(
					Executors.defaultThreadFactory());
			SQLiteOpenHelper helper = CacheOpenHelper.getInstance(context, "CaiYi.db");
			instance = new ContentCache(context, executor, helper);
		}
		return instance;
	}

	/**
	 * Returns null when no row matches or the cursor is null. With several rows for a key, the
	 * first one the cursor yields wins.
	 */
	public final synchronized CacheEntry getEntry(final String key) {

		final SQLiteDatabase db = helper.getWritableDatabase();

		final Cursor cursor = db.query("contentcache", columns,
				"key =?", new String[] { key }, null, null, null);

		CacheEntry entry = null;

		if (cursor != null) {

			if (cursor.moveToFirst()) {
				entry = new CacheEntry(cursor.getString(cursor
						.getColumnIndex("key")), cursor.getString(cursor
						.getColumnIndex("header_name")), cursor.getString(cursor
						.getColumnIndex("header_value")),
						cursor.getString(cursor.getColumnIndex("content")));
				cursor.close();
			} else
				try {
					cursor.close();
				} catch (Exception e) {

				}
		}

		return entry;
	}

	/**
	 * Deletes immediately, so a putEntry queued earlier but not yet run can insert the row again
	 * afterwards.
	 */
	public final synchronized void removeEntry(final String key) {

		final SQLiteDatabase db = helper.getWritableDatabase();

		db.delete("contentcache", "key =?", new String[] { key });
	}

	/**
	 * A null entry or key is ignored, and the entry's fields are read now, when the task is
	 * queued.
	 */
	public final synchronized void putEntry(final CacheEntry entry) {

		if (entry == null) return;
			
		final String key = entry.getKey();
		if (key == null) return;
		
		final ContentValues cv = new ContentValues();
		cv.put("key", entry.getKey());
		cv.put("header_name", entry.getHeaderName());
		cv.put("header_value", entry.getHeaderValue());
		cv.put("content", entry.getContent());

		execute(new ContentWriteTask(key, cv));
	}
	
}

package com.jalrovex.cache;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.jalrovex.core.AppUtils;
import com.jalrovex.data.BannerInfo;
import com.telnolix.openaccount.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class BannerCache extends CacheDatabase {
	
	/**
	 * Constant names are used verbatim as column names here and in CacheOpenHelper's CREATE TABLE,
	 * so renaming one renames a column that existing databases do not have.
	 */
	public enum BannerColumn {
		_id,
		bannerimg,
		bannerurl
	}
	
	private static BannerCache instance;
	
	private BannerCache(Context context, Executor executor, SQLiteOpenHelper helper) {
		super(context, executor, helper);
	}
	
	/**
	 * The first call builds the instance on the application context with its own single-thread
	 * executor; later calls return it and ignore their argument.
	 */
	public static synchronized BannerCache getInstance(Context context) {
		if (instance == null) {
			context = context.getApplicationContext();
			Executor executor = Executors.newSingleThreadExecutor(
					Executors.defaultThreadFactory());
			SQLiteOpenHelper helper = CacheOpenHelper.getInstance(context, "CaiYi.db");
			
			instance = new BannerCache(context, executor, helper);
		}
		return instance;
	}
	
	/**
	 * Maps each stored URL to its row id. A URL stored twice keeps the id of the last row the
	 * cursor yields, and a null cursor gives an empty map.
	 */
	public final HashMap<String, Integer> getBannerUrlIds() {
		final String table = "banner";
		final String[] columns = new String[]{
				BannerColumn.bannerurl.name(), 
				BannerColumn._id.name()};		
		
		final SQLiteDatabase db = helper.getWritableDatabase();
		final Cursor cursor = db.query(table, columns, null, null, null, null, null);
		final HashMap<String, Integer> urlIds;		
		if (cursor != null) {

			urlIds = new HashMap<String, Integer>(cursor.getCount());
			
			while (cursor.moveToNext()) {
				urlIds.put(cursor.getString(cursor.getColumnIndex(
						BannerColumn.bannerurl.name())), cursor.getInt(cursor
								.getColumnIndex(BannerColumn._id.name())));
			}
			cursor.close();

		} else urlIds = new HashMap<String, Integer>(0);
		
		return urlIds;
	}
	
	/**
	 * ids is spliced into the SQL as is, so it must be a comma-separated list of integers such as
	 * "3,5"; null or empty deletes nothing.
	 */
	public final void deleteByIds(final String ids) {
		if (TextUtils.isEmpty(ids)) return;		
		final String table = "banner";
		final StringBuilder where = new StringBuilder();
		where.append("delete from ").append(table).append(" where ")
			.append(BannerColumn._id.name()).append(" in (")
			.append(ids).append(")");
		
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL(where.toString());
	}
	
	/**
	 * Gives each URL in selected, in the map's iteration order, the next id from a start value.
	 * The Boolean values are not read, and a URL with no row still uses up an id.
	 */
	public final void updateOrder(LinkedHashMap<String, Boolean> selected) {
		String updateSql = "update banner set _id=? where "
				+ BannerColumn.bannerurl.name() + "=?";
		final SQLiteDatabase db = helper.getWritableDatabase();
		final Cursor cursor = db.rawQuery("select max(_id), min(_id) from banner",
				null);
		cursor.moveToFirst();
		int maxId = cursor.getInt(0);
		int minId = cursor.getInt(1);
		cursor.close();

		// New ids must not collide with the keys still in the table, so they start at maxId + 1
		// unless the count fits below minId. Example: ids 1..3 with two URLs give 4 and 5, while
		// ids 5..7 with three URLs give 1, 2 and 3.
		int order = selected.size() >= minId ? maxId + 1 : 1;
		db.beginTransaction();
		try {
			Iterator<String> it = selected.keySet().iterator();

			while (it.hasNext())
				db.execSQL(updateSql, new String[] { "" + (order++),
						it.next(), });
			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
		}
		
	}
	
	/**
	 * Returns false for a null banner or image, or when the insert throws, and leaves _id for
	 * SQLite to assign. The bitmap is recycled in every case, so the caller must not draw it
	 * afterwards.
	 */
	public final boolean insertBanner(BannerInfo banner) {		

		boolean state = false;
		if (null == banner || null == banner.getBannerImg()) return false;
		
		final String table = "banner";
		
		final ContentValues cv = new ContentValues();		
		cv.put(BannerColumn.bannerurl.name(),banner.getBannerUrl());		
		cv.put(BannerColumn.bannerimg.name(), AppUtils.bitmapToBytes(
				banner.getBannerImg()));

		try {
			final SQLiteDatabase db = helper.getWritableDatabase();
			db.insertOrThrow(table, null, cv);
			state = true;
		} catch (Exception e) {
			// insert failed: report false
		} finally {
			banner.getBannerImg().recycle();
		}
		
		return state;
	}
	
	public static String buildImageQuery(int id) {
		StringBuilder sqlbuild = new StringBuilder();
		sqlbuild.append("dbbanner://").append("select ")
				.append(BannerColumn.bannerimg.name()).append(" from banner").append(" where ")
				.append(BannerColumn._id.name()).append(" = ")
				.append(id);
		return sqlbuild.toString();
	}
	
	/**
	 * extra is cast to String[] and used as the bind arguments. Every failure is rethrown as an
	 * IOException with the URI appended: invalid SQL, a null cursor, or no matching row, where
	 * data stays null and ByteArrayInputStream throws.
	 */
	public final InputStream openImage(String imageUri, Object extra)
			throws IOException {
		try {
			// strip the scheme prefix and everything from the last '_' to get the query
			final String query = imageUri.replace("dbbanner://", "");
			final String sql = query.substring(0, query.lastIndexOf("_"));
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, (String[]) extra);
			byte[] data = null;
			if (cursor != null) {
				if (cursor.moveToNext()) {
					data = cursor.getBlob(cursor.getColumnIndex(BannerColumn.bannerimg.name()));
				}
				cursor.close();
			} else
				throw new Exception("Cursor null");
			return new ByteArrayInputStream(data);		
		} catch (Exception e) {		
			throw new IOException(e.getMessage() + "\n" + "\u8bfb\u53d6banner\u56fe\u7247\u5931\u8d25" + "->imageUri="
					+ imageUri);
		}

	}
	
	/**
	 * Each row's _id is passed to setImageType, and rows whose blob decodeAndCache rejects are
	 * dropped. The result is never null: an empty table or no decodable row yields the defaults.
	 */
	public final ArrayList<BannerInfo> loadBanners() {		
		
		ArrayList<BannerInfo> list = null;	
		
		SQLiteDatabase db = helper.getReadableDatabase();
		String table = "banner";
		String[] cols = new String[] {
				BannerColumn.bannerimg.name(),
				BannerColumn.bannerurl.name(),
				BannerColumn._id.name()};
		Cursor cursor = db.query(table,cols,null,null,null,null,null);
		if(cursor != null){			
			if(cursor.moveToFirst()){
				list = new ArrayList<BannerInfo>();
				BannerInfo info;
				byte[] image = null;				
				do{
					info = new BannerInfo();
					info.setBannerUrl(cursor.getString(cursor.getColumnIndex(BannerColumn.bannerurl.name())));
					info.setImageType(cursor.getInt(cursor.getColumnIndex(BannerColumn._id.name())));
					image = cursor.getBlob(cursor.getColumnIndex(BannerColumn.bannerimg.name()));
					if(info.decodeAndCache(image)){
						list.add(info);
					}					
				}while(cursor.moveToNext());				
			}
			cursor.close();	
		}		
		if (null == list || list.size() == 0) {
			list = getDefaultBanners();
		}
		return list;
	}

	/**
	 * Reads resources through appContext, which any cache's constructor sets. The defaults carry
	 * drawables and URLs but no image type.
	 */
	private static ArrayList<BannerInfo> getDefaultBanners() {
		ArrayList<BannerInfo> list;
		list = new ArrayList<BannerInfo>(2);
		Resources res = appContext.getResources();
		
		Drawable drawable = res.getDrawable(R.drawable.banner);
		BannerInfo info = new BannerInfo();
		info.setBannerDrawable(drawable);
		info.setBannerUrl("http://www.finance-app.example/static/share/welcome.html?yqm=888888");
		list.add(info);
		
		drawable = res.getDrawable(R.drawable.banner_why);
		info = new BannerInfo();
		info.setBannerDrawable(drawable);
		info.setBannerUrl("http://www.finance-app.example/static/down/intro.html");
		list.add(info);
		return list;
	}
	
}

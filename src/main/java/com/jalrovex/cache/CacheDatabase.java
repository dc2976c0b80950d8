/*
 * Base for the SQLite caches and home of their shared schema. Each subclass holds the helper, an
 * executor and the static application context. execute wraps a Transaction in a
 * TransactionRunnable and queues it, so the work later runs on the executor against the writable
 * database. CacheOpenHelper is one instance per process, so every cache shown shares its
 * connection, and close on any of them closes it for all. onCreate builds the banner, suggest and
 * contentcache tables at the current version, and onUpgrade replays one step per older version.
 */
package com.jalrovex.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.Closeable;
import java.util.concurrent.Executor;

public abstract class CacheDatabase implements Closeable {

	/**
	 * Static and overwritten by every constructor; each subclass passes the application context,
	 * so the value stays the same.
	 */
	protected static Context appContext;
	
	protected final Executor executor;
	
	protected final SQLiteOpenHelper helper;
		
	protected CacheDatabase(Context context, Executor executor, SQLiteOpenHelper helper) {
		appContext = context;
		this.executor = executor;
		this.helper = helper;
	}
	
	/**
	 * Returns at once and drops the task's result. Each subclass owns a single-thread executor, so
	 * one cache's tasks run in submission order.
	 */
	protected final void execute(Transaction task) {
		executor.execute(new TransactionRunnable(this, task));
	}
	
	@Override
	public void close() {
		helper.close();
	}
	
	public static final class CacheOpenHelper extends SQLiteOpenHelper {
		
		private static CacheOpenHelper instance = null;
		private String path;
		
		private CacheOpenHelper(Context context, String name) {
			// Schema version 3. Raising it runs onUpgrade on existing installs, so each new column
			// or table must go into both the create SQL and the upgrade steps.
			super(context, name, null, 3);
		}
		
		/**
		 * Returns the first instance whatever name later calls pass; each caller shown passes the
		 * same name.
		 */
		public static synchronized CacheOpenHelper getInstance(Context context, String name) {
			if (instance == null) {
				instance = new CacheOpenHelper(context, name);
			}
			return instance;
		}
		
		@Override
		public final void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
			path = db.getPath();
		}

		/**
		 * A fresh install gets the current schema directly and onUpgrade is not called. That is
		 * why the suggest create SQL already holds the version-2 columns and contentcache is made
		 * here too.
		 */
		@Override
		public final void onCreate(SQLiteDatabase db) {

			// createContentTable is the same step onUpgrade runs for 2 to 3, and suggestTableSql
			// must list every column addSuggestColumns adds.
			db.beginTransaction();
			
			createBannerTable(db);
			
			createSuggestTable(db);

			createContentTable(db);

			db.setTransactionSuccessful();
			db.endTransaction();
		}
				
		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
			// Applies one step per version, so a device several versions behind replays each step
			// in order. Case 1 is the 1 to 2 step, case 2 the 2 to 3 step.
			while(oldVersion < newVersion) {
				// Example: oldVersion 1 and newVersion 3 first add the suggest columns, then
				// create contentcache, then stop at 3. A version with no case only advances.
				switch(oldVersion) {
				case 1:
					addSuggestColumns(db);
					break;
				case 2:
					createContentTable(db);
					break;
				default:
					break;
			}
				oldVersion++;
			}
	
		}
		
	}
		/**
		 * Adds the five version-2 suggest columns in one transaction, with the same types
		 * suggestTableSql gives them.
		 */
		private static void addSuggestColumns(SQLiteDatabase db) {
			db.beginTransaction();
			db.execSQL(new StringBuilder().append("alter table ").append("suggest add column ")
					.append(SuggestCache.SuggestColumn.isorder.name())
					.append(" INTEGER").toString());
			db.execSQL(new StringBuilder().append("alter table ").append("suggest add column ")
					.append(SuggestCache.SuggestColumn.stime.name())
					.append(" INTEGER").toString());
			db.execSQL(new StringBuilder().append("alter table ").append("suggest add column ")
					.append(SuggestCache.SuggestColumn.etime.name())
					.append(" INTEGER").toString());
			
			db.execSQL(new StringBuilder().append("alter table ").append("suggest add column ")
					.append(SuggestCache.SuggestColumn.buycount.name())
					.append(" TEXT").toString());
			db.execSQL(new StringBuilder().append("alter table ").append("suggest add column ")
					.append(SuggestCache.SuggestColumn.leftmoney.name())
					.append(" TEXT").toString());
			
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	
		private static void createBannerTable(SQLiteDatabase db) {
			db.execSQL(bannerTableSql());
		}

		/**
		 * _id INTEGER PRIMARY KEY aliases SQLite's rowid, so an insert without _id gets one
		 * assigned, usually one above the largest. bannerimg holds the compressed bitmap bytes.
		 */
		private static String bannerTableSql() {
			StringBuilder sb = new StringBuilder();
			
			sb.append("CREATE TABLE banner(");
			sb.append(BannerCache.BannerColumn._id.name());
			sb.append(" INTEGER PRIMARY KEY,");
			
			sb.append(BannerCache.BannerColumn.bannerurl.name());
			sb.append(" TEXT,");
			
			sb.append(BannerCache.BannerColumn.bannerimg.name());
			sb.append(" BLOB DEFAULT NULL");
			sb.append(")");
			
			return sb.toString();
		}
		
		/**
		 * The table ContentCache reads and writes: one row per key.
		 */
		private static void createContentTable(SQLiteDatabase db) {
			// key has no UNIQUE constraint, so one row per key holds only because ContentWriteTask
			// deletes before it inserts.
			db.execSQL("CREATE TABLE contentcache(_id INTEGER PRIMARY KEY,key TEXT,header_name TEXT,"
					+ "header_value TEXT,content TEXT)");
		}

		private static void createSuggestTable(SQLiteDatabase db) {
			db.execSQL(suggestTableSql());
		}
		/**
		 * Column order here differs from SuggestColumn's, which does not matter because readers
		 * look columns up by name.
		 */
		private static String suggestTableSql() {
			StringBuilder sb = new StringBuilder();
			
			sb.append("CREATE TABLE suggest(");
			sb.append(SuggestCache.SuggestColumn._id.name());
			sb.append(" INTEGER PRIMARY KEY,");
			
			sb.append(SuggestCache.SuggestColumn.pdid.name());
			sb.append(" TEXT,");
			sb.append(SuggestCache.SuggestColumn.bkname.name());
			sb.append(" TEXT,");
			sb.append(SuggestCache.SuggestColumn.pdname.name());
			sb.append(" TEXT,");
			sb.append(SuggestCache.SuggestColumn.rate.name());
			sb.append(" TEXT,");
			sb.append(SuggestCache.SuggestColumn.tag.name());
			sb.append(" TEXT,");
			sb.append(SuggestCache.SuggestColumn.desc.name());
			sb.append(" TEXT,");
			sb.append(SuggestCache.SuggestColumn.deadline.name());
			sb.append(" TEXT,");
			sb.append(SuggestCache.SuggestColumn.title.name());
			sb.append(" TEXT,");
			sb.append(SuggestCache.SuggestColumn.isorder.name());
			sb.append(" INTEGER,");
			sb.append(SuggestCache.SuggestColumn.stime.name());
			sb.append(" INTEGER,");
			sb.append(SuggestCache.SuggestColumn.etime.name());
			sb.append(" INTEGER,");
			sb.append(SuggestCache.SuggestColumn.leftmoney.name());
			sb.append(" TEXT,");
			sb.append(SuggestCache.SuggestColumn.buycount.name());
			sb.append(" TEXT");
			sb.append(")");
			
			return sb.toString();
		}
	
}

/*
 * Runs doWork inside a transaction, committing only when it returns true; false or an exception
 * rolls back.
 */
package com.jalrovex.cache;

import android.database.sqlite.SQLiteDatabase;

public abstract class Transaction {

	protected abstract boolean doWork(SQLiteDatabase db);

	public final void execute(SQLiteDatabase db) {
		
		db.beginTransaction();
		try {
			if (doWork(db))
				db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
}

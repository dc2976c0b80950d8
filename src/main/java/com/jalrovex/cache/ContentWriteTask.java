/*
 * Replaces the rows for one key by deleting, then inserting, inside Transaction.execute's
 * transaction; a failed insert throws, so the delete rolls back too.
 */
package com.jalrovex.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

final class ContentWriteTask extends Transaction {

    final String key;
    final ContentValues values;

	ContentWriteTask(String key, ContentValues values) {
		this.key = key;
		this.values = values;
	}

	@Override
	protected final boolean doWork(SQLiteDatabase db) {

		db.delete("contentcache", "key =?", new String[] { key });

		return db.insertOrThrow("contentcache", null, values) != -1;
	}

}

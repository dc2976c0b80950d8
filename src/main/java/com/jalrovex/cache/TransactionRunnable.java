/*
 * Lets an executor run a Transaction, fetching the owner's writable database only when the task
 * runs.
 */
package com.jalrovex.cache;

final class TransactionRunnable implements Runnable {

	final CacheDatabase owner;

	final Transaction transaction;
			
	TransactionRunnable(CacheDatabase owner, Transaction transaction) {
		this.owner = owner;
		this.transaction = transaction;
	}

	@Override
	public final void run() {
		transaction.execute(owner.helper.getWritableDatabase());				
	}

}

/*
 * A Runnable that finishes the given activity when it runs, so the call can be posted to a
 * handler.
 */
package net.rennedor.kittenwalk;

import android.app.Activity;

/**
 * アクティビティを終了するタスク
 */
class FinishActivityTask implements Runnable {
	
	private final Activity activity;
	
	FinishActivityTask(Activity act) {
		activity = act;
	}
	
	@Override
	public void run() {
		activity.finish();
	}
}

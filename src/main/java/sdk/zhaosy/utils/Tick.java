/*
 * Subclasses supply run. start cancels any pending run first, so repeated calls reschedule it
 * instead of stacking.
 */
package sdk.zhaosy.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 定时器：start 之后在主线程延时执行 run，可取消
 */
public abstract class Tick implements Runnable {
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void start(long delay) {
		cancel();
		handler.postDelayed(this, delay);
	}

	public void cancel() {
		handler.removeCallbacks(this);
	}
}

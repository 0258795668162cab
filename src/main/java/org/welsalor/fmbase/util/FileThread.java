package org.welsalor.fmbase.util;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

/**
 * Worker thread for file jobs: run() calls preRun(), realRun() and postRun() in turn. realRun()
 * loops until stopIt() is called, checking isStop(). A partial wake lock is ready for subclasses
 * that must finish with the screen off.
 */
public class FileThread extends Thread {
	protected Context mContext;
	protected Handler mHandler;
	protected PowerManager.WakeLock mWakeLock;
	protected int miStatus = 0;
	private volatile boolean mStop = false;

	public FileThread(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (pm != null) {
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		}
	}

	@Override
	public final void run() {
		preRun();
		realRun();
		postRun();
	}

	public void preRun() {
	}

	protected void realRun() {
	}

	public void postRun() {
	}

	public void stopIt() {
		mStop = true;
		interrupt();
	}

	public boolean isStop() {
		return mStop;
	}
}

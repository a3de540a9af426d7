package com.elreNia.util;

import android.os.Looper;

/**
 * A one-signal semaphore: take() raises the signal and wakes a waiter; release() waits for the
 * signal and lowers it. ConnectionService waits in release() after bindService until
 * onServiceConnected calls take().
 */
public class Semaphore {

	/**
	 * Longest wait in release(), so a service that never connects does not block the caller for
	 * ever.
	 */
	private static final long MAX_WAIT_MS = 10000;

	private boolean signal = false;

	public synchronized void take() {
		signal = true;
		notify();
	}

	/**
	 * On the main thread there is no wait: onServiceConnected is delivered on that same thread,
	 * so the signal could only come after this call returns.
	 */
	public synchronized void release() throws InterruptedException {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			long end = System.currentTimeMillis() + MAX_WAIT_MS;
			long left = MAX_WAIT_MS;
			while (!signal && left > 0) {
				wait(left);
				left = end - System.currentTimeMillis();
			}
		}
		signal = false;
	}
}

package com.elreNia.util;

/**
 * Called once per LongTaskFactory.progress call, off the calling thread.
 */
public interface LongTaskListener
{
	/**
	 * Performs the long-running work on a background thread.
	 * 
	 */
	public void perform();

}

/*
 * Callback contract through which implementers are handed integer arrays.
 */
package com.jalrarel.listener;

public interface MockDataListener {
	/**
	 * Boxed elements mean array entries may be null.
	 */
	public void onReviced(Integer[] data);
}

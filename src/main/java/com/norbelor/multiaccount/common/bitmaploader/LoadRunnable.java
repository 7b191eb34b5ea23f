/*
 * Runs one full load on a worker thread, then posts message 2 so the result is handled on the
 * loader thread.
 */
package com.norbelor.multiaccount.common.bitmaploader;

class LoadRunnable implements Runnable {
	final BitmapLoader loader;
	final BitmapRequest request;
	LoadRunnable(BitmapLoader loader, BitmapRequest request) {
		this.loader = loader;
		this.request = request;
	}

	@Override
	public void run() {
		loader.loadBitmapInternal(request);
		loader.sendMessage(2, request);
	}
}

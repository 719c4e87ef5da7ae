package com.trplabs.biblio.utils;

/**
 * Small replacement for the utility library's WaitObject: threads that call waitForResult()
 * block until the next notifyAllWithResult(result) and all receive that result.
 */
public class WaitObject<T> {
	private T result;
	private long published;

	public synchronized T waitForResult() {
		long seen = published;
		while (seen == published) {
			try {
				wait();
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return result;
	}

	public synchronized void notifyAllWithResult(T result) {
		this.result = result;
		published++;
		notifyAll();
	}
}

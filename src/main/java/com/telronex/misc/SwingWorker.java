package com.telronex.misc;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a thread of its own; when it returns, finished() runs on the event thread.
 */
public abstract class SwingWorker {

	private Object value;
	private final Thread thread;

	public SwingWorker() {
		thread = new Thread(new Runnable() {
			public void run() {
				value = construct();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						finished();
					}
				});
			}
		});
	}

	public abstract Object construct();

	public void finished() {
	}

	/**
	 * Waits for construct() to return and gives its value.
	 */
	public Object get() {
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return value;
	}

	public void start() {
		thread.start();
	}
}

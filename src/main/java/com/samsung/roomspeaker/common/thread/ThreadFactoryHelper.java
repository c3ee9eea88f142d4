/*
 * A builder holds a name format. Each factory it builds numbers its threads from 0 with its own
 * counter and makes them daemon threads.
 */
package com.samsung.roomspeaker.common.thread;

import java.util.Locale;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes ThreadFactories whose threads are named from a format with one %d, the thread's number.
 */
public class ThreadFactoryHelper {

	public static class Builder {

		private String nameFormat = "Thread-%d";

		public Builder setNameFormat(String nameFormat) {
			this.nameFormat = nameFormat;
			return this;
		}

		public ThreadFactory build() {
			final String format = nameFormat;
			// Each factory gets its own counter, so two factories built from one builder both
			// start at 0.
			final AtomicInteger count = new AtomicInteger();
			return new ThreadFactory() {
				@Override
				public Thread newThread(Runnable runnable) {
					Thread thread = new Thread(runnable,
							String.format(Locale.US, format, count.getAndIncrement()));
					// Daemon threads do not keep the JVM alive.
					thread.setDaemon(true);
					return thread;
				}
			};
		}
	}
}

/*
 * Passes any exception a thread leaves uncaught to the shared exception handler, so it is logged
 * instead of lost.
 */
package zalmeno.ccs.comp.proxycollector.common;

import com.zalmeno.util.logging.ExceptionHandler;

import java.util.logging.Logger;

/**
 * Logs what a thread did not catch.
 */
public class CThreadUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final Logger logger = Logger.getLogger(CThreadUncaughtExceptionHandler.class.getName());

	public void uncaughtException(Thread t, Throwable e) {
		// The thread's name goes in as the message argument, so the log shows which thread ended.
		ExceptionHandler.handle(logger, e, "Uncaught exception in thread {0}.", t.getName());
	}
}

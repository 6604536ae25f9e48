/*
 * Installs itself once as the default uncaught-exception handler, keeping the previous one; each
 * crash is appended to crash.log under the configured directory and then passed to that previous
 * handler.
 */
package com.dalvitec.support.common;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * 未捕获的异常追加写入日志目录下的 crash.log，再交给原来的处理器。
 */
public class YiCrashHandler implements Thread.UncaughtExceptionHandler {

	private static String logPath;
	private static YiCrashHandler instance;

	private final Thread.UncaughtExceptionHandler defaultHandler;

	private YiCrashHandler(Thread.UncaughtExceptionHandler defaultHandler) {
		this.defaultHandler = defaultHandler;
	}

	/**
	 * @param path 日志目录，以 "/" 结尾
	 */
	public static synchronized void setLogPath(String path) {
		logPath = path;
		// Later calls only change the directory, so the handler is never chained to itself.
		if (instance == null) {
			instance = new YiCrashHandler(Thread.getDefaultUncaughtExceptionHandler());
			Thread.setDefaultUncaughtExceptionHandler(instance);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			new File(logPath).mkdirs();
			// Appends because the second FileWriter argument is true; with a path of /sdcard/app/
			// the file is /sdcard/app/crash.log.
			PrintWriter writer = new PrintWriter(new FileWriter(logPath + "crash.log", true));
			writer.println(new Date() + " " + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}

/*
 * Provides one shared logger that switches five numbered log levels on and off and forwards
 * messages to the YiLog instance. Each setEnableLog* method writes its level to the native core
 * through ZQCore.setLogLevel and also to the matching static YiLog flag. Each isEnableLog* method
 * reads only the native side.
 */
package cn.garrora.zq.sdk.api;

import cn.garrora.zq.sdk.core.ZQCore;

import com.dalvitec.support.util.YiLog;

public class ZQXmppLog {

	private static ZQXmppLog mInstance = null;

	private ZQXmppLog() {

	}

	/**
	 * Creates the single instance on first use. The method is synchronized so two threads calling
	 * at once cannot each build their own object.
	 */
	public final static synchronized ZQXmppLog getInstance() {
		if (mInstance == null) {
			mInstance = new ZQXmppLog();
		}
		return mInstance;
	}

	/**
	 * Alias of getInstance that returns the same shared object.
	 */
	public final static ZQXmppLog defaultLog() {
		return getInstance();
	}

	// Log levels: 0 verbose, 1 debug, 2 info, 3 warn, 4 error
	public boolean isEnableLogVerbose() {
		return ZQCore.isLogLevelOpened(0);
	}

	public boolean isEnableLogDebug() {
		return ZQCore.isLogLevelOpened(1);
	}

	public boolean isEnableLogInfo() {
		return ZQCore.isLogLevelOpened(2);
	}

	public boolean isEnableLogWarn() {
		return ZQCore.isLogLevelOpened(3);
	}

	public boolean isEnableLogError() {
		return ZQCore.isLogLevelOpened(4);
	}

	/**
	 * Updates level 0 in the native core and in YiLog together. If only YiLog.ENABLE_VERBOSE were
	 * set, isEnableLogVerbose would still report the old native state.
	 */
	public void setEnableLogVerbose(boolean enableLog) {
		ZQCore.setLogLevel(0, enableLog);
		YiLog.ENABLE_VERBOSE = enableLog;
	}

	/**
	 * Passes the message and its arguments straight to YiLog; no level check is made here.
	 */
	public void v(String msg, Object... args) {
		YiLog.getInstance().v(msg, args);
	}

	public void setEnableLogDebug(boolean enableLog) {
		ZQCore.setLogLevel(1, enableLog);
		YiLog.ENABLE_DEBUG = enableLog;
	}

	public void d(String msg, Object... args) {
		YiLog.getInstance().d(msg, args);
	}

	public void setEnableLogInfo(boolean enableLog) {
		ZQCore.setLogLevel(2, enableLog);
		YiLog.ENABLE_INFO = enableLog;
	}

	public void i(String msg, Object... args) {
		YiLog.getInstance().i(msg, args);
	}

	public void setEnableLogWarn(boolean enableLog) {
		ZQCore.setLogLevel(3, enableLog);
		YiLog.ENABLE_WARN = enableLog;
	}

	public void w(String msg, Object... args) {
		YiLog.getInstance().w(msg, args);
	}

	public void setEnableLogError(boolean enableLog) {
		ZQCore.setLogLevel(4, enableLog);
		YiLog.ENABLE_ERROR = enableLog;
	}

	public void e(String msg, Object... args) {
		YiLog.getInstance().e(msg, args);
	}

	/**
	 * verbose, info, debug, warn and error call the same YiLog methods as v, i, d, w and e.
	 */
	public void verbose(String msg, Object... args) {
		YiLog.getInstance().v(msg, args);
	}

	public void info(String msg, Object... args) {
		YiLog.getInstance().i(msg, args);
	}

	public void debug(String msg, Object... args) {
		YiLog.getInstance().d(msg, args);
	}

	public void warn(String msg, Object... args) {
		YiLog.getInstance().w(msg, args);
	}

	public void error(String msg, Object... args) {
		YiLog.getInstance().e(msg, args);
	}
}

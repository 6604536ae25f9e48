/*
 * Holds a compile-time debug switch, currently off, for the whole app.
 */
package cn.garrora.zq;

public final class DebugFlags {

	public static final boolean DEBUG = false;
}

/*
 * Result object passed to ZQXmppListener. It holds the command, a result code, two int arguments
 * and an object, and defaults to the unknown command and result. success() is true only when ret
 * is XMPP_ERR_SUCCESS.
 */
package cn.garrora.zq.sdk.api;

public class ZQXmppFlag {

	public ZQXmppCmd what = ZQXmppCmd.XMPP_UNKNOWN;

	public ZQXmppRet ret = ZQXmppRet.XMPP_ERR_UNKNOWN;

	public int arg0 = 0;

	public int arg1 = 0;

	public Object obj = null;

	public boolean success() {
		return this.ret.equals(ZQXmppRet.XMPP_ERR_SUCCESS);
	}

	public enum ZQXmppCmd {
		XMPP_UNKNOWN(-1), XMPP_CONNECT(0), XMPP_DISCONNECT(1), XMPP_LOGIN(2), XMPP_REGISTER(
				3), XMPP_LOGIN_VISTOR(4);

		int value;

		ZQXmppCmd(int value) {
			this.value = value;
		}

		public int intValue() {
			return this.value;
		}

		/**
		 * Linear scan over all constants; unmatched values map to XMPP_UNKNOWN, so eval(2) gives
		 * XMPP_LOGIN and eval(7) gives XMPP_UNKNOWN.
		 */
		public static ZQXmppCmd eval(int value) {
			for (ZQXmppCmd cmd : ZQXmppCmd.values()) {
				if (cmd.intValue() == value) {
					return cmd;
				}
			}
			return ZQXmppCmd.XMPP_UNKNOWN;
		}

		@Override
		public String toString() {
			return ZQXmppCmd.class.getSimpleName() + "#" + this.value;
		}
	}

	public enum ZQXmppRet {
		/**
		 * Codes jump from 9 to 16, so eval(10) through eval(15) fall back to XMPP_ERR_UNKNOWN.
		 */
		XMPP_ERR_UNKNOWN(-1), XMPP_ERR_SUCCESS(0), XMPP_ERR_NULL_USERNAME(1), XMPP_ERR_NULL_PASSWORD(
				2), XMPP_ERR_NULL_UERNAME_OR_PASSWORD(3), XMPP_ERR_ILLEGAL_USERNAME_EXIST(
				4), XMPP_ERR_ILLEGAL_USERNAME_LEGAL(5), XMPP_ERR_ILLEGAL_USERNAME_PASSWORD(
				6), XMPP_ERR_ILLEGAL_SMS_CODE(7), XMPP_ERR_SERVER_NOT_CONNECTED(
				8), XMPP_ERR_NOT_AUTHED(9), XMPP_ERR_NOT_USERNAME(16), XMPP_ERR_NOT_SERVER(
				17);

		int value;

		ZQXmppRet(int value) {
			this.value = value;
		}

		public int intValue() {
			return this.value;
		}

		public static ZQXmppRet eval(int value) {
			for (ZQXmppRet ret : ZQXmppRet.values()) {
				if (ret.intValue() == value) {
					return ret;
				}
			}
			return ZQXmppRet.XMPP_ERR_UNKNOWN;
		}

		@Override
		public String toString() {
			return ZQXmppRet.class.getSimpleName() + "#" + this.value;
		}
	}
}

package cn.garrora.zq.corejni;

import cn.garrora.zq.sdk.core.ZQCore;
import cn.garrora.zq.sdk.core.listener.ZQConnectionListener;
import cn.garrora.zq.sdk.core.listener.ZQCoreListener;
import cn.garrora.zq.sdk.core.listener.ZQMessageListener;
import cn.garrora.zq.sdk.util.ZQParamsExt;
import cn.garrora.zq.server.ZQChat;
import cn.garrora.zq.server.ZQServer;
import cn.garrora.zq.server.ZQServer.Rec;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * 代替原生库 core_jni 的 Robolectric 影子类：sdk/core/ZQCore 的 native 方法在进程内调用替代服务器的聊天一侧
 * （ZQServer.current().chat），参数包的键见 ZQParamsExt。
 * Stands in for the native library core_jni behind ZQCore. Each native works on the data of the running ZQServer,
 * under its lock, as the logged-in user; without a login, int natives answer 9 (not authed) and the others null.
 * The listeners are called back on the stand-in's own "zq-core" thread: routing info, TLS, connect after a login,
 * disconnect after stop() or when the server stops, a conflict (then a disconnect) when the account logs in elsewhere,
 * messages, receipts (when on) and help pushes for the logged-in user.
 * Arguments by position where the names lie: sendMessage(msgId, to, body), sendSubscribeMessage(msgId, body),
 * addHelp(title, beginMs, endMs, lng, lat, address, tagId, maxVisible, isFixed, content), modifyHelp(hid, beginMs, endMs),
 * pages (limit, offset), getHelpList*(keyword, gender 2 all|1|0, lng, lat, type, limit, offset),
 * getServiceList*(keyword, gender, lng, lat, limit, offset), setUser*(value..., uid) acting for the logged-in user.
 */
@Implements(ZQCore.class)
public class ShadowZQCore {

	private static final int NOT_AUTHED = 9, NOT_SERVER = 17;
	private static final ExecutorService CORE = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "zq-core");
		t.setDaemon(true);
		return t;
	});

	private static volatile ZQServer server;
	private static volatile ZQChat.Link link;
	private static volatile String uid, basePath, serverName, resource, routingInfo, lastName, lastPwd;
	private static volatile int port, loginCode = -1, msgSeq;
	private static volatile boolean connected, authed, receipt;
	private static final boolean[] logLevels = { true, true, true, true, true };
	private static volatile ZQConnectionListener connListener;
	private static volatile ZQCoreListener coreListener;
	private static volatile ZQMessageListener msgListener;

	@Implementation
	protected static void __staticInitializer__() {
		// 不加载 libcore_jni.so
	}

	// ---------------------------------------------------------------- 连接与本地状态

	@Implementation
	protected static int start(String basePath) {
		ShadowZQCore.basePath = basePath;
		return 0;
	}

	@Implementation
	protected static void stop() {
		ZQServer s = server;
		ZQChat.Link l = link;
		if (s != null) synchronized (s) {
			s.chat.logout(uid, l);
		}
		drop(l, 0);
	}

	@Implementation
	protected static boolean connected() {
		return connected;
	}

	@Implementation
	protected static boolean authed() {
		return authed;
	}

	@Implementation
	protected static int getPort() {
		return port;
	}

	@Implementation
	protected static void setPort(int port) {
		ShadowZQCore.port = port;
	}

	@Implementation
	protected static String getUserId() {
		return uid;
	}

	@Implementation
	protected static String getResource() {
		return resource;
	}

	@Implementation
	protected static void setResource(String res) {
		resource = res;
	}

	@Implementation
	protected static void setServerName(String paramIp) {
		serverName = paramIp;
	}

	@Implementation
	protected static String getServerName() {
		return serverName;
	}

	/** 集群地址是本机；/api 请求再按 zq.server 改写 */
	@Implementation
	protected static String getClusterIp() {
		return "127.0.0.1";
	}

	@Implementation
	protected static void setRoutingInfo(String routingInfo) {
		ShadowZQCore.routingInfo = routingInfo;
	}

	@Implementation
	protected static void setMsgReceipt(boolean flag) {
		receipt = flag;
	}

	@Implementation
	protected static boolean isLogLevelOpened(int flag) {
		return logLevels[flag];
	}

	@Implementation
	protected static void setLogLevel(int flag, boolean open) {
		logLevels[flag] = open;
	}

	@Implementation
	protected static ZQParamsExt getConfigInfo() {
		return new ZQParamsExt();
	}

	@Implementation
	protected static void setConnectionListener(ZQConnectionListener connListener) {
		ShadowZQCore.connListener = connListener;
	}

	@Implementation
	protected static void setCoreListener(ZQCoreListener listener) {
		coreListener = listener;
	}

	@Implementation
	protected static void setMessageListener(ZQMessageListener listener) {
		msgListener = listener;
	}

	/** 连接在进程内，服务器停止时它自己断开连接 */
	@Implementation
	protected static void ping() {
	}

	@Implementation
	protected static String getMsgId() {
		synchronized (ShadowZQCore.class) {
			return System.currentTimeMillis() + "-" + (++msgSeq);
		}
	}

	// ---------------------------------------------------------------- 登录

	@Implementation
	protected static boolean login(String userName, String userPwd, String host, String resource, String apn, boolean pushFlag,
			String routingInfo, String configUrl) {
		if (link != null) stop();
		ZQServer s = ZQServer.current();
		if (s == null) {
			loginCode = NOT_SERVER;
			return false;
		}
		ZQChat.Link l = newLink();
		Rec r;
		synchronized (s) {
			r = s.chat.login(userName, userPwd, l);
		}
		loginCode = r.i("code");
		if (loginCode != 0) return false;
		server = s;
		link = l;
		uid = r.s("uid");
		lastName = userName;
		lastPwd = userPwd;
		connected = authed = true;
		final String routing = r.s("routing");
		post(() -> {
			if (coreListener != null) coreListener.handleRequestRoutingInfo(routing);
			ZQParamsExt tls = new ZQParamsExt();
			tls.addParam("host", host);
			if (connListener != null && !connListener.onTLSConnect(tls)) stop();
			else if (connListener != null) connListener.onConnect();
		});
		synchronized (s) {
			s.chat.flush(uid);
		}
		return true;
	}

	@Implementation
	protected static int getLoginCode() {
		return loginCode;
	}

	/** 用上次的帐号重新登录 */
	@Implementation
	protected static void reLogin(boolean flag) {
		if (lastName != null) login(lastName, lastPwd, serverName, resource, null, flag, routingInfo, null);
	}

	@Implementation
	protected static int modifyPassword(String oldPwd, String newPwd) {
		return call(NOT_AUTHED, c -> c.modifyPassword(uid, oldPwd, newPwd));
	}

	/** 不必登录：phone 位置上是短信验证码 */
	@Implementation
	protected static int forgetPasswd(String userName, String phone, String newPwd) {
		ZQServer s = ZQServer.current();
		if (s == null) return NOT_SERVER;
		synchronized (s) {
			return s.chat.forgetPasswd(userName, phone, newPwd);
		}
	}

	@Implementation
	protected static int modifyCardId(String vcardId) {
		return call(NOT_AUTHED, c -> c.modifyCardId(uid, vcardId));
	}

	// ---------------------------------------------------------------- 名片与资料

	@Implementation
	protected static ZQParamsExt getUserInfo(String pid, String type) {
		return bag(call(null, c -> c.userInfo(uid, pid, 0)));
	}

	@Implementation
	protected static ZQParamsExt getUserInfoByName(String nickName, String flag) {
		return bag(call(null, c -> c.userInfo(uid, nickName, 1)));
	}

	@Implementation
	protected static ZQParamsExt getUserInfoByVcardId(String vcardId, String flag) {
		return bag(call(null, c -> c.userInfo(uid, vcardId, 2)));
	}

	@Implementation
	protected static int setUserInfo(ZQParamsExt param1, String param2) {
		return call(NOT_AUTHED, c -> c.setUserInfo(uid, map(param1)));
	}

	@Implementation
	protected static List<ZQParamsExt> getCardList(String count) {
		return bags(call(null, c -> c.cards(uid)));
	}

	@Implementation
	protected static int addCard(String cardName) {
		return call(NOT_AUTHED, c -> c.addCard(uid, cardName));
	}

	@Implementation
	protected static int removeCard(String cardId) {
		return call(NOT_AUTHED, c -> c.removeCard(uid, cardId));
	}

	@Implementation
	protected static List<ZQParamsExt> getCardListById(String userId, String cardId) {
		return bags(call(null, c -> c.byCardId(uid, userId)));
	}

	@Implementation
	protected static List<ZQParamsExt> getCardListByUid(String cardId, String uid) {
		return bags(call(null, c -> c.findCards(ShadowZQCore.uid, u -> u.s("uid").equals(cardId))));
	}

	@Implementation
	protected static List<ZQParamsExt> getCardListByUName(String strUserId, String uName) {
		return bags(call(null, c -> c.byPhone(uid, strUserId)));
	}

	@Implementation
	protected static int addNote(String pid, String note) {
		return call(NOT_AUTHED, c -> c.note(uid, pid, "memo", note));
	}

	@Implementation
	protected static int addTagNote(String tagName, String needFlag) {
		return call(NOT_AUTHED, c -> c.note(uid, tagName, "tagnames", needFlag));
	}

	@Implementation
	protected static int setUserMsgSetting(String tagName, String flag, String setting) {
		return call(NOT_AUTHED, c -> c.set(uid, "isopennews", tagName, "maxvisible", flag));
	}

	@Implementation
	protected static int setUserServiceTime(String paramString1, String paramString2, String paramString3) {
		return call(NOT_AUTHED, c -> c.set(uid, "isservicetime", paramString1, "servicetime", paramString2));
	}

	@Implementation
	protected static int setUserServiceAddress(String paramString1, String paramString2, String paramString3, String paramString4) {
		return call(NOT_AUTHED, c -> c.set(uid, "isfixaddress", paramString1, "lat", paramString2, "lng", paramString3));
	}

	@Implementation
	protected static int setUserIsFindById(String paramString1, String paramString2) {
		return call(NOT_AUTHED, c -> c.set(uid, "isfindbyid", paramString1));
	}

	@Implementation
	protected static int setUserIsOpenCard(String userId, String isOpenCard) {
		return call(NOT_AUTHED, c -> c.set(uid, "isopencard", userId));
	}

	@Implementation
	protected static int setUserIntroduction(String userId, String introduction) {
		return call(NOT_AUTHED, c -> c.set(uid, "introduction", userId));
	}

	@Implementation
	protected static int updateLBS(double latitude, double longitude, String address) {
		return call(NOT_AUTHED, c -> c.set(uid, "lbslat", String.valueOf(latitude), "lbslng", String.valueOf(longitude), "lbsaddress", address));
	}

	// ---------------------------------------------------------------- 求助与服务者

	@Implementation
	protected static List<ZQParamsExt> addHelp(String title, String id, String pname, double latitude, double longitude, String address,
			String serverpid, int number, int pageSize, String text) {
		return bags(call(null, c -> c.addHelp(uid, title, id, pname, longitude, latitude, address, serverpid, number, pageSize, text)));
	}

	@Implementation
	protected static int getCanIAddHelp() {
		return call(NOT_AUTHED, c -> c.liveHelps(uid));
	}

	@Implementation
	protected static int modifyHelp(String pid, String title, String note) {
		return call(NOT_AUTHED, c -> c.modifyHelp(uid, pid, title, note));
	}

	@Implementation
	protected static int removeHelp(String pid) {
		return call(NOT_AUTHED, c -> c.removeHelp(uid, pid));
	}

	@Implementation
	protected static int addMyHelp(String pid, String status) {
		return call(NOT_AUTHED, c -> c.join(uid, pid, true));
	}

	@Implementation
	protected static int reMoveMyHelp(String blogPid, String note) {
		return call(NOT_AUTHED, c -> c.join(uid, blogPid, false));
	}

	@Implementation
	protected static List<ZQParamsExt> getPublishHelpList(int pageIndex, int pageSize) {
		return bags(call(null, c -> c.publishedHelps(uid, pageIndex, pageSize)));
	}

	@Implementation
	protected static List<ZQParamsExt> getJoinedHelpList(int pageIndex, int pageSize) {
		return bags(call(null, c -> c.joinedHelps(uid, pageIndex, pageSize)));
	}

	@Implementation
	protected static List<ZQParamsExt> getHelpList(String keyword, int pageindex, double lon, double lan, int type, int pageSize, int status) {
		return bags(call(null, c -> c.nearHelps(uid, keyword, pageindex, lon, lan, pageSize, status)));
	}

	@Implementation
	protected static List<ZQParamsExt> getHelpListByname(String keyword, int pageindex, double lon, double lan, int type, int pageSize,
			int status) {
		return getHelpList(keyword, pageindex, lon, lan, type, pageSize, status);
	}

	@Implementation
	protected static List<ZQParamsExt> getServiceList(String keyword, int pageIndex, double lon, double lan, int pageSize, int flag) {
		return bags(call(null, c -> c.services(uid, keyword, pageIndex, lon, lan, pageSize, flag)));
	}

	@Implementation
	protected static List<ZQParamsExt> getServiceListByName(String keyword, int pageIndex, double lon, double lan, int pageSize, int flag) {
		return getServiceList(keyword, pageIndex, lon, lan, pageSize, flag);
	}

	// ---------------------------------------------------------------- 关注与消息

	@Implementation
	protected static int subscribeUser(String userId) {
		return call(NOT_AUTHED, c -> c.subscribe(uid, userId, true));
	}

	@Implementation
	protected static int unsubscribeUser(String userId) {
		return call(NOT_AUTHED, c -> c.subscribe(uid, userId, false));
	}

	@Implementation
	protected static boolean isSubscribedUser(String userid) {
		return call(false, c -> c.subscribed(uid, userid));
	}

	@Implementation
	protected static List<ZQParamsExt> getSubscribedCardList() {
		return bags(call(null, c -> c.subscribedCards(uid)));
	}

	@Implementation
	protected static int getSubscribeMessageCount() {
		return call(NOT_AUTHED, c -> c.subscribeCount(uid));
	}

	@Implementation
	protected static ZQParamsExt sendSubscribeMessage(String msgId, String tagName) {
		return bag(call(null, c -> c.sendSubscribe(uid, msgId, tagName)));
	}

	@Implementation
	protected static int sendMessage(String gcUserPid, String messageBody, String type) {
		return call(NOT_AUTHED, c -> c.send(uid, gcUserPid, messageBody, type, "general"));
	}

	/** 把文件存到服务器（OSS 对象），返回 key；读不到文件时为 null */
	@Implementation
	protected static String generateFileKey(String filePath, boolean flag) {
		try {
			byte[] data = Files.readAllBytes(new File(filePath).toPath());
			return call(null, c -> c.storeFile(uid, new File(filePath).getName(), data));
		} catch (IOException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- 标签

	@Implementation
	protected static List<ZQParamsExt> getUserTag(String indicate) {
		return bags(call(null, c -> c.userTags(indicate == null || indicate.isEmpty() ? uid : indicate)));
	}

	@Implementation
	protected static int addMyTag(List<ZQParamsExt> list, String indicateStr) {
		List<Map<String, String>> tags = maps(list);
		return call(NOT_AUTHED, c -> c.setTags(uid, tags));
	}

	@Implementation
	protected static int reMoveTag(String tagName) {
		return call(NOT_AUTHED, c -> c.editTag(uid, tagName, false));
	}

	@Implementation
	protected static int setMainTAG(String tagName, int flag) {
		return call(NOT_AUTHED, c -> c.editTag(uid, tagName, true));
	}

	@Implementation
	protected static String getIsTag() {
		return call(null, c -> c.userTags(uid).isEmpty() ? "0" : "1");
	}

	@Implementation
	protected static List<ZQParamsExt> getHotTag(int pageIndex, int pageSize) {
		return bags(call(null, c -> c.topTags(false, pageIndex, pageSize)));
	}

	@Implementation
	protected static List<ZQParamsExt> getRecommendTag(int pageIndex, int pageSize) {
		return bags(call(null, c -> c.topTags(true, pageIndex, pageSize)));
	}

	// ---------------------------------------------------------------- 相册、通讯录、屏蔽

	@Implementation
	protected static List<ZQParamsExt> getGarrery(String pid, int pageIndex, int pageSize) {
		return bags(call(null, c -> c.gallery(pid, pageIndex, pageSize)));
	}

	@Implementation
	protected static int addGarreryItem(ZQParamsExt param) {
		return call(NOT_AUTHED, c -> c.addPhoto(uid, param.getParam("TITLE"), param.getParam("URL")));
	}

	@Implementation
	protected static int addGarreryItems(List<ZQParamsExt> params) {
		int code = 0;
		for (ZQParamsExt p : params) code = Math.max(code, addGarreryItem(p));
		return code;
	}

	@Implementation
	protected static int modifyGarrery(String pid, String note) {
		return call(NOT_AUTHED, c -> c.editPhoto(uid, pid, note == null ? "" : note));
	}

	@Implementation
	protected static int removeGarrery(String pid) {
		return call(NOT_AUTHED, c -> c.editPhoto(uid, pid, null));
	}

	@Implementation
	protected static int uploadContacts(List<ZQParamsExt> contacts, boolean overwrite) {
		List<Map<String, String>> list = maps(contacts);
		return call(NOT_AUTHED, c -> c.uploadContacts(uid, list, overwrite));
	}

	@Implementation
	protected static List<ZQParamsExt> getContact() {
		return bags(call(null, c -> c.contacts(uid)));
	}

	@Implementation
	protected static int modifyContact(ZQParamsExt param) {
		return call(NOT_AUTHED, c -> c.editContact(uid, param.getParam("CID"), map(param)));
	}

	@Implementation
	protected static int removeContact(String name) {
		return call(NOT_AUTHED, c -> c.editContact(uid, name, null));
	}

	@Implementation
	protected static int addBlockingItem(ZQParamsExt param) {
		return call(NOT_AUTHED, c -> c.block(uid, param.getParam("jid"), true));
	}

	@Implementation
	protected static int removeBlockingItem(ZQParamsExt param) {
		return call(NOT_AUTHED, c -> c.block(uid, param.getParam("jid"), false));
	}

	@Implementation
	protected static boolean isBlocked(String userId) {
		return call(false, c -> c.blocked(uid, userId));
	}

	@Implementation
	protected static List<String> privacyList() {
		return call(new ArrayList<String>(), c -> c.blockList(uid));
	}

	// ---------------------------------------------------------------- 举报、反馈

	@Implementation
	protected static int report(String username, String reasons) {
		return call(NOT_AUTHED, c -> c.report(uid, username, reasons));
	}

	@Implementation
	protected static int feedback(int channel, String param2, String param3, String param4, String param5) {
		return call(NOT_AUTHED, c -> c.feedback(uid, channel, param2, param3, param4, param5));
	}

	// ---------------------------------------------------------------- 小工具

	/** 在服务器锁内以登录用户执行 op；没有登录时答 fail */
	private static <T> T call(T fail, Function<ZQChat, T> op) {
		ZQServer s = server;
		if (s == null || !authed) return fail;
		synchronized (s) {
			return op.apply(s.chat);
		}
	}

	/** 回调在核心自己的线程上执行 */
	private static void post(Runnable r) {
		CORE.execute(() -> {
			try {
				r.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		});
	}

	/** 服务器到本客户端的推送 */
	private static ZQChat.Link newLink() {
		return new ZQChat.Link() {
			@Override
			public void message(Rec m) {
				ZQParamsExt bag = bag(m);
				post(() -> {
					if (msgListener != null) msgListener.handleMessage(bag);
				});
			}

			@Override
			public void receipt(String id) {
				ZQParamsExt bag = bag(new Rec("id", id, "type", 1));
				post(() -> {
					if (receipt && msgListener != null) msgListener.handleMessageReceipt(bag);
				});
			}

			@Override
			public void helps(List<Rec> posts) {
				List<ZQParamsExt> bags = bags(posts);
				post(() -> {
					if (msgListener != null) msgListener.handleMessageRecommendHelpList(bags);
				});
			}

			@Override
			public void closed(int code) {
				drop(this, code);
			}

			@Override
			public void conflict() {
				if (this != link) return;
				post(() -> {
					if (coreListener != null) coreListener.handleConflict();
				});
				drop(this, 0);
			}
		};
	}

	/** 连接 l 断了：清掉登录状态，报告断开 */
	private static void drop(ZQChat.Link l, int code) {
		if (l == null || l != link) return;
		server = null;
		link = null;
		uid = null;
		connected = authed = false;
		post(() -> {
			if (connListener != null) connListener.onDisconnect(code);
		});
	}

	private static ZQParamsExt bag(Map<String, Object> rec) {
		if (rec == null) return null;
		ZQParamsExt p = new ZQParamsExt();
		for (Map.Entry<String, Object> e : rec.entrySet()) p.addParam(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
		return p;
	}

	private static List<ZQParamsExt> bags(List<Rec> recs) {
		if (recs == null) return null;
		List<ZQParamsExt> out = new ArrayList<>();
		for (Rec r : recs) out.add(bag(r));
		return out;
	}

	private static List<Map<String, String>> maps(List<ZQParamsExt> bags) {
		List<Map<String, String>> out = new ArrayList<>();
		for (ZQParamsExt p : bags) out.add(map(p));
		return out;
	}

	private static Map<String, String> map(ZQParamsExt p) {
		Map<String, String> out = new LinkedHashMap<>();
		try {
			JSONObject json = new JSONObject(p.paramsToJson());
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				out.put(key, json.getString(key));
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return out;
	}
}

package cn.garrora.zq.server;

import cn.garrora.util.Md5Utils;
import cn.garrora.zq.server.ZQServer.Rec;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * 替代服务器的聊天服务器一侧（测试用）：X 代原生核心（stubs/core-jni 的替身）在进程内调用的操作，和 /api/* 接口。
 * The chat server's side of the backend replacement: the operations that the stand-in of the X generation's native
 * core calls in process (the caller holds the server's lock), and the /api routes ("error":0 is success there).
 * Its users, photos, blocks, reports, feedback, tag catalogue and SMS codes are the HTTP side's own records.
 * Results use the keys of ZQParamsExt; codes as the X callers read them: 0 success, 6 wrong password,
 * 16 no such user or record; a tag set of more than five is 1025; subscribe messages with no subscriber 1023;
 * card id 404, 1009 (changed once already), 1010 (taken), 1016 (format).
 */
public class ZQChat {

	/** 一个已登录客户端的连接，服务器经它推送 */
	public interface Link {
		void message(Rec m);

		void receipt(String id);

		void helps(List<Rec> posts);

		void closed(int code);

		/** 同一帐号在另一处登录，这个连接被顶下线 */
		void conflict();
	}

	public static final int OK = 0, WRONG_PASSWORD = 6, SERVER_NOT_CONNECTED = 8, NOT_FOUND = 16, MAX_TAGS = 5, MAX_SUBSCRIBE = 5;
	/** 名片包的键与用户记录的字段，成对 */
	private static final String[] CARD = { "UID", "uid", "UNAME", "uname", "CARD_ID", "zqcardid", "VNAME", "vname",
			"NICKNAME", "nickname", "COMPANY", "company", "PHONE", "phone", "EMAIL", "email", "FAX", "fax", "WEB_URL", "weburl",
			"ADDRESS", "address", "LOGO", "logo", "PHOTO_URL", "photo", "GENDER", "gender", "AGE", "age",
			"INTRODUCTION", "introduction", "IS_OPEN_CARD", "isopencard", "IS_FIND_BY_ID", "isfindbyid",
			"IS_FIXED", "isfixaddress", "LATITUDE", "lat", "LONGITUDE", "lng", "IS_SERVICE_TIME", "isservicetime",
			"SERVICE_TIME", "servicetime", "IS_OPEN_NEWS", "isopennews", "MAX_VISIBLE", "maxvisible" };
	private static final String[] DOCS = { "register", "用户协议", "注册即表示你同意遵守众圈的使用规则，对自己发布的内容负责。",
			"aboutus", "关于众圈", "众圈：找到身边能帮忙的人，也帮身边的人。",
			"privacy", "隐私政策", "你的名片和位置只按你的设置公开，不会交给第三方。" };

	// 数据，测试可直接读取和预置
	public final Map<String, Rec> helps = new LinkedHashMap<>();
	/** joins (hid, uid)；cards (owner, uid, memo, tagnames)；subscriptions (uid, subuid)；contacts (owner + 通讯录键)；
	 * messages (消息键 + state：0 待送达，1 已送达，-1 被对方屏蔽)；loginNotes (/api/zq_loginnote) */
	public final List<Rec> joins = new ArrayList<>(), cards = new ArrayList<>(), subscriptions = new ArrayList<>(),
			contacts = new ArrayList<>(), messages = new ArrayList<>(), loginNotes = new ArrayList<>();
	private final Map<String, List<Rec>> pendingHelps = new HashMap<>();
	private final Map<String, Link> online = new HashMap<>();
	private final ZQServer s;

	ZQChat(ZQServer server) {
		s = server;
		s.on("api/tag", r -> x(0).set("tags", tagGroups(r.s("fid"), r.i("limit", 6), r.i("isshow", 1), s.users.get(r.s("uid")))));
		s.on("api/zq_serverdate", r -> x(0).set("serverdate", String.valueOf(System.currentTimeMillis() / 1000)));
		s.on("api/checkupdate", r -> x(0).set("versioncode", s.version.i("versioncode"), "forcedupdate", s.version.i("forcedupdate"),
				"url", s.version.s("url")));
		s.on("api/smscode_register", r -> sms(r, 0));
		s.on("api/smscode_forget", r -> sms(r, 1));
		s.on("api/zq_httpregister", r -> {
			r.p.put("uname", r.s("username"));
			r.p.put("pwd", r.s("password"));
			Rec e = s.register(r);
			if (e.i("error") == 1) s.byPhone(r.s("username")).set("nickname", r.s("nickname"));
			return x(e);
		});
		s.on("api/forgetpwd", r -> {
			r.p.put("uname", r.s("username"));
			return x(s.routes.get("user/forgetpwd.jsp").call(r));
		});
		s.on("api/zq_loginnote", r -> !s.users.containsKey(r.s("uid")) ? x(NOT_FOUND) : add(loginNotes, new Rec("uid", r.s("uid"),
				"channel", r.s("channel"), "version", r.s("version"), "platform", r.s("platform"), "network", r.s("network"),
				"phoneversion", r.s("phoneversion"), "ctime", ZQServer.now())));
	}

	/** 一条消息：from 发给 to（uid、环信名或众圈号），对方在线时即送达，否则等他登录；返回消息 id。测试也用它代另一个帐号发消息 */
	public String send(String from, String to, String body) {
		synchronized (s) {
			String id = "s" + s.id();
			send(from, id, to, body, "general");
			return id;
		}
	}

	// ---------------------------------------------------------------- 连接与帐号

	/** 登录：name 为手机号（或 uid、众圈号），pwd 为明文或 md5；答 code、uid 与路由信息 */
	public Rec login(String name, String pwd, Link link) {
		boolean noName = name == null || name.isEmpty(), noPwd = pwd == null || pwd.isEmpty();
		if (noName || noPwd) return new Rec("code", noName && noPwd ? 3 : noName ? 1 : 2);
		Rec u = s.byPhone(name) != null ? s.byPhone(name) : s.user(name);
		if (u == null) return new Rec("code", NOT_FOUND);
		if (!u.s("pwd").equalsIgnoreCase(md5(pwd))) return new Rec("code", WRONG_PASSWORD);
		Link old = online.put(u.s("uid"), link);
		if (old != null && old != link) old.conflict();
		return new Rec("code", OK, "uid", u.s("uid"), "routing", s.base());
	}

	/** 登录后送达他不在线时收到的消息和求助推送 */
	public void flush(String uid) {
		for (Rec m : messages) if (m.s("to").equals(uid) && m.i("state") == 0) deliver(m);
		List<Rec> posts = pendingHelps.remove(uid);
		if (posts != null && online.containsKey(uid)) online.get(uid).helps(posts);
	}

	public void logout(String uid, Link link) {
		online.remove(uid, link);
	}

	/** 服务器停止：断开所有连接 */
	void close() {
		for (Link l : new ArrayList<>(online.values())) l.closed(SERVER_NOT_CONNECTED);
		online.clear();
	}

	public int modifyPassword(String uid, String oldPwd, String newPwd) {
		Rec u = s.users.get(uid);
		if (u == null || !u.s("pwd").equalsIgnoreCase(md5(oldPwd))) return WRONG_PASSWORD;
		u.set("pwd", md5(newPwd));
		return OK;
	}

	/** 找回密码：验证码是发往手机 name 的 mtype 1 验证码 */
	public int forgetPasswd(String name, String smsCode, String newPwd) {
		Rec u = s.byPhone(name);
		if (u == null) return NOT_FOUND;
		if (!s.useCode(name, 1, smsCode)) return 7;
		u.set("pwd", md5(newPwd));
		return OK;
	}

	public int modifyCardId(String uid, String cardId) {
		Rec u = s.users.get(uid);
		String id = cardId == null ? "" : cardId.toLowerCase();
		if (u == null) return 404;
		if (!id.matches("[a-z][a-z0-9_]{5,19}")) return 1016;
		if (u.i("cardchanged") == 1) return 1009;
		if (s.user(id) != null) return 1010;
		u.set("zqcardid", id, "cardchanged", 1);
		return OK;
	}

	// ---------------------------------------------------------------- 名片与资料

	/** uid 的资料，as seen by viewer；kind 0 按 uid，1 按昵称，2 按众圈号 */
	public Rec userInfo(String viewer, String key, int kind) {
		for (Rec u : s.users.values())
			if (kind == 0 ? u.s("uid").equals(key) : kind == 1 ? u.s("nickname").equals(key) : u.s("zqcardid").equalsIgnoreCase(key))
				return card(viewer, u);
		return null;
	}

	/** 改资料：包里带的名片字段（uid、帐号、众圈号除外） */
	public int setUserInfo(String uid, Map<String, String> bag) {
		Rec u = s.users.get(uid);
		if (u == null) return NOT_FOUND;
		for (int i = 6; i < CARD.length; i += 2) if (bag.containsKey(CARD[i])) put(u, CARD[i + 1], bag.get(CARD[i]));
		return OK;
	}

	/** 改几个字段，如 set(uid, "isopennews", "1", "maxvisible", "1000") */
	public int set(String uid, String... kv) {
		Rec u = s.users.get(uid);
		if (u == null) return NOT_FOUND;
		for (int i = 0; i < kv.length; i += 2) put(u, kv[i], kv[i + 1]);
		return OK;
	}

	/** 我收藏的名片 */
	public List<Rec> cards(String owner) {
		List<Rec> out = new ArrayList<>();
		for (Rec c : cards) if (c.s("owner").equals(owner) && s.users.containsKey(c.s("uid"))) out.add(card(owner, s.users.get(c.s("uid"))));
		return out;
	}

	public int addCard(String owner, String uid) {
		if (!s.users.containsKey(uid)) return NOT_FOUND;
		if (ZQServer.find(cards, "owner", owner, "uid", uid) == null) cards.add(new Rec("owner", owner, "uid", uid, "memo", "", "tagnames", ""));
		return OK;
	}

	public int removeCard(String owner, String uid) {
		return cards.removeIf(c -> c.s("owner").equals(owner) && c.s("uid").equals(uid)) ? OK : NOT_FOUND;
	}

	/** 按众圈号（不许按号找到的除外）、uid 或手机号找用户 */
	public List<Rec> findCards(String viewer, Predicate<Rec> test) {
		List<Rec> out = new ArrayList<>();
		for (Rec u : s.users.values()) if (test.test(u)) out.add(card(viewer, u));
		return out;
	}

	public List<Rec> byCardId(String viewer, String cardId) {
		return findCards(viewer, u -> u.s("zqcardid").equalsIgnoreCase(cardId) && !u.s("isfindbyid").equals("0"));
	}

	public List<Rec> byPhone(String viewer, String phone) {
		return findCards(viewer, u -> u.s("uname").equals(phone) || u.s("phone").equals(phone));
	}

	/** 给收藏的名片写备注（field memo）或标签（field tagnames） */
	public int note(String owner, String uid, String field, String value) {
		Rec c = ZQServer.find(cards, "owner", owner, "uid", uid);
		if (c == null) return NOT_FOUND;
		c.set(field, value == null ? "" : value);
		return OK;
	}

	public Rec card(String viewer, Rec u) {
		Rec c = new Rec();
		for (int i = 0; i < CARD.length; i += 2) c.put(CARD[i], u.s(CARD[i + 1]));
		Rec mine = ZQServer.find(cards, "owner", viewer, "uid", u.s("uid"));
		return c.set("MEMO", mine == null ? "" : mine.s("memo"), "TAG_NAMES", mine == null ? "" : mine.s("tagnames"),
				"IS_COLLECTION", mine == null ? 0 : 1, "SUBSCRIBE", subscribed(viewer, u.s("uid")) ? "1" : "0");
	}

	// ---------------------------------------------------------------- 求助

	/** 发求助：存下，推给附近（maxVisible 米内）带该标签、公开名片的服务者，并按距离返回他们 */
	public List<Rec> addHelp(String uid, String title, String begin, String end, double lat, double lng, String address,
			String tagId, int maxVisible, int fixed, String content) {
		String hid = s.id();
		Rec h = new Rec("HID", hid, "UID", uid, "TITLE", title, "BEGIN_TIME", begin, "END_TIME", end, "LATITUDE", lat, "LONGITUDE", lng,
				"ADDRESS", address, "TAG_ID", tagId, "TNAME", tagName(tagId), "MAX_VISIBLE", maxVisible, "IS_FIXED", fixed, "CONTENT", content);
		helps.put(hid, h);
		double[] at = { lat, lng };
		List<Rec> out = new ArrayList<>();
		for (Rec u : near(at, u -> u.i("isopencard") == 1 && !u.s("uid").equals(uid) && hasTag(u, tagId)
				&& ZQServer.dist(at, ZQServer.userLat(u), ZQServer.userLng(u)) <= maxVisible
				&& !s.blocked(uid, 0, u.s("uid")) && !s.blocked(u.s("uid"), 0, uid))) {
			List<Rec> post = new ArrayList<>();
			post.add(help(h, u.s("uid")));
			Link l = online.get(u.s("uid"));
			if (l != null) l.helps(post);
			else pendingHelps.computeIfAbsent(u.s("uid"), k -> new ArrayList<>()).addAll(post);
			out.add(service(uid, u, at));
		}
		return out;
	}

	/** 我还没结束的求助数 */
	public int liveHelps(String uid) {
		return ZQServer.filter(helps.values(), h -> h.s("UID").equals(uid) && live(h)).size();
	}

	public int modifyHelp(String uid, String hid, String begin, String end) {
		Rec h = helps.get(hid);
		if (h == null || !h.s("UID").equals(uid)) return NOT_FOUND;
		h.set("BEGIN_TIME", begin, "END_TIME", end);
		return OK;
	}

	public int removeHelp(String uid, String hid) {
		Rec h = helps.get(hid);
		if (h == null || !h.s("UID").equals(uid)) return NOT_FOUND;
		helps.remove(hid);
		joins.removeIf(j -> j.s("hid").equals(hid));
		return OK;
	}

	/** 参加（join true）或退出别人的求助 */
	public int join(String uid, String hid, boolean join) {
		if (!helps.containsKey(hid)) return NOT_FOUND;
		Rec j = ZQServer.find(joins, "hid", hid, "uid", uid);
		if (join && j == null) joins.add(new Rec("hid", hid, "uid", uid, "ctime", ZQServer.now()));
		return join || joins.remove(j) ? OK : NOT_FOUND;
	}

	public List<Rec> publishedHelps(String uid, int limit, int offset) {
		return helps(uid, ZQServer.filter(helps.values(), h -> h.s("UID").equals(uid)), limit, offset);
	}

	public List<Rec> joinedHelps(String uid, int limit, int offset) {
		return helps(uid, ZQServer.filter(helps.values(), h -> ZQServer.find(joins, "hid", h.s("HID"), "uid", uid) != null), limit, offset);
	}

	/** 附近的求助：没结束、(lat, lng) 在求助的可见距离内、发布者性别合条件（2 不限），关键字在标题、内容或标签里；近的在前 */
	public List<Rec> nearHelps(String uid, String keyword, int gender, double lng, double lat, int limit, int offset) {
		double[] at = { lat, lng };
		List<Rec> list = ZQServer.filter(helps.values(), h -> {
			Rec a = s.users.get(h.s("UID"));
			return a != null && live(h) && !s.blocked(uid, 0, a.s("uid")) && (gender == 2 || a.s("gender").equals(String.valueOf(gender)))
					&& ZQServer.dist(at, h.d("LATITUDE"), h.d("LONGITUDE")) <= h.i("MAX_VISIBLE")
					&& (empty(keyword) || (h.s("TITLE") + h.s("CONTENT") + h.s("TNAME")).contains(keyword));
		});
		list.sort(Comparator.comparingInt(h -> ZQServer.dist(at, h.d("LATITUDE"), h.d("LONGITUDE"))));
		return helps(uid, list, limit, offset);
	}

	private List<Rec> helps(String viewer, List<Rec> list, int limit, int offset) {
		List<Rec> out = new ArrayList<>();
		for (Rec h : ZQServer.page(list, limit, offset)) out.add(help(h, viewer));
		return out;
	}

	private Rec help(Rec h, String viewer) {
		Rec a = s.users.get(h.s("UID")), out = new Rec();
		out.putAll(h);
		return out.set("IS_COLLECTION", ZQServer.find(joins, "hid", h.s("HID"), "uid", viewer) == null ? "0" : "1",
				"NICKNAME", a == null ? "" : a.s("nickname"), "PHOTO_URL", a == null ? "" : a.s("photo"), "AGE", a == null ? "" : a.s("age"));
	}

	private static boolean live(Rec h) {
		return h.s("END_TIME").isEmpty() || Long.parseLong(h.s("END_TIME")) > System.currentTimeMillis();
	}

	// ---------------------------------------------------------------- 服务者

	/** 附近公开名片的服务者：性别（2 不限）、关键字（昵称、介绍、公司、标签）；近的在前，含自己 */
	public List<Rec> services(String uid, String keyword, int gender, double lng, double lat, int limit, int offset) {
		double[] at = lat == 0 && lng == 0 ? null : new double[] { lat, lng };
		List<Rec> out = new ArrayList<>();
		for (Rec u : ZQServer.page(near(at, u -> u.i("isopencard") == 1 && !s.blocked(uid, 0, u.s("uid"))
				&& (gender == 2 || u.s("gender").equals(String.valueOf(gender)))
				&& (empty(keyword) || (u.s("nickname") + u.s("introduction") + u.s("company") + u.s("taglist")).contains(keyword))), limit, offset))
			out.add(service(uid, u, at));
		return out;
	}

	private List<Rec> near(double[] at, Predicate<Rec> test) {
		List<Rec> list = ZQServer.filter(s.users.values(), test);
		if (at != null) list.sort(Comparator.comparingInt(u -> ZQServer.dist(at, ZQServer.userLat(u), ZQServer.userLng(u))));
		return list;
	}

	private Rec service(String viewer, Rec u, double[] at) {
		return new Rec("UID", u.s("uid"), "NICKNAME", u.s("nickname"), "PHOTO_URL", u.s("photo"), "GENDER", u.s("gender"), "AGE", u.s("age"),
				"TAG_NAMES", tagNames(u), "DISTANCE", at == null ? 0 : ZQServer.dist(at, ZQServer.userLat(u), ZQServer.userLng(u)),
				"LATITUDE", ZQServer.userLat(u), "LONGITUDE", ZQServer.userLng(u),
				"LBS_ADDRESS", u.i("isfixaddress") == 1 ? u.s("serviceaddress") : u.s("lbsaddress"),
				"IS_COLLECTION", ZQServer.find(cards, "owner", viewer, "uid", u.s("uid")) == null ? "0" : "1", "SERVICE_TIME", u.s("servicetime"));
	}

	// ---------------------------------------------------------------- 关注

	public int subscribe(String uid, String subuid, boolean on) {
		if (!s.users.containsKey(subuid) || subuid.equals(uid)) return NOT_FOUND;
		if (!on) return subscriptions.removeIf(x -> x.s("uid").equals(uid) && x.s("subuid").equals(subuid)) ? OK : NOT_FOUND;
		if (!subscribed(uid, subuid)) subscriptions.add(new Rec("uid", uid, "subuid", subuid, "ctime", ZQServer.now()));
		return OK;
	}

	public boolean subscribed(String uid, String subuid) {
		return ZQServer.find(subscriptions, "uid", uid, "subuid", subuid) != null;
	}

	/** 我关注的人的名片 */
	public List<Rec> subscribedCards(String uid) {
		List<Rec> out = new ArrayList<>();
		for (Rec x : ZQServer.filter(subscriptions, x -> x.s("uid").equals(uid))) out.add(card(uid, s.users.get(x.s("subuid"))));
		return out;
	}

	/** 今天已发的关注消息数；没人关注我时 1023 */
	public int subscribeCount(String uid) {
		if (ZQServer.find(subscriptions, "subuid", uid) == null) return 1023;
		Set<String> ids = new HashSet<>();
		String today = ZQServer.now().substring(0, 10);
		for (Rec m : messages) if (m.s("from").equals(uid) && m.s("msgtype").equals("subscribe") && m.s("day").equals(today)) ids.add(m.s("id"));
		return ids.size();
	}

	/** 关注消息：发给关注我的每个人 */
	public Rec sendSubscribe(String uid, String id, String body) {
		for (Rec x : ZQServer.filter(subscriptions, x -> x.s("subuid").equals(uid))) send(uid, id, x.s("uid"), body, "subscribe");
		return new Rec("id", id, "count", subscribeCount(uid));
	}

	// ---------------------------------------------------------------- 消息

	/** 存下并送达；对方屏蔽了我时只存不送 */
	public int send(String from, String id, String to, String body, String type) {
		Rec u = s.user(to);
		if (u == null) return NOT_FOUND;
		long now = System.currentTimeMillis();
		Rec m = new Rec("id", id, "from", from, "to", u.s("uid"), "body", body, "msgtype", type, "time", now,
				"day", ZQServer.now().substring(0, 10), "state", s.blocked(u.s("uid"), 0, from) ? -1 : 0);
		messages.add(m);
		if (m.i("state") == 0) deliver(m);
		return OK;
	}

	private void deliver(Rec m) {
		Link to = online.get(m.s("to")), from = online.get(m.s("from"));
		if (to == null) return;
		m.set("state", 1);
		Rec out = new Rec("id", m.get("id"), "from", m.get("from"), "to", m.get("to"), "body", m.get("body"), "msgtype", m.get("msgtype"),
				"time", m.get("time"));
		to.message(out);
		if (from != null) from.receipt(m.s("id"));
	}

	/** 聊天里的文件：存为 OSS 对象，返回其 key */
	public String storeFile(String uid, String name, byte[] data) {
		String key = "chat/" + uid + "/" + s.id() + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
		s.objects.put(key, data);
		return key;
	}

	// ---------------------------------------------------------------- 标签

	/** 用户的标签：taglist 里的 "tid|名称"（自定义的 tid 为 0），第一个为主标签 */
	public List<Rec> userTags(String uid) {
		Rec u = s.users.get(uid);
		List<Rec> out = new ArrayList<>();
		if (u != null) for (String t : u.s("taglist").split(",")) if (t.contains("|")) {
			String tid = t.substring(0, t.indexOf('|'));
			out.add(tag(tid, t.substring(t.indexOf('|') + 1)).set("IS_MAIN", out.isEmpty() ? 1 : 0));
		}
		return out;
	}

	/** 换掉用户的标签：目录里的带 TAG_ID，自定义的只有 TAG_NAME；IS_MAIN 为 1 的排第一 */
	public int setTags(String uid, List<Map<String, String>> list) {
		if (!s.users.containsKey(uid)) return NOT_FOUND;
		if (list.size() > MAX_TAGS) return 1025;
		List<String> out = new ArrayList<>();
		for (Map<String, String> t : list) {
			String tid = empty(t.get("TAG_ID")) ? "0" : t.get("TAG_ID"), name = empty(t.get("TAG_NAME")) ? tagName(tid) : t.get("TAG_NAME");
			out.add("1".equals(t.get("IS_MAIN")) ? 0 : out.size(), tid + "|" + name);
		}
		s.users.get(uid).set("taglist", String.join(",", out));
		return OK;
	}

	/** 去掉一个标签（tid 或名称）；main 时改为设它为主标签 */
	public int editTag(String uid, String tag, boolean main) {
		Rec u = s.users.get(uid);
		if (u == null) return NOT_FOUND;
		List<String> list = new ArrayList<>();
		String hit = null;
		for (String t : u.s("taglist").split(","))
			if (t.startsWith(tag + "|") || t.endsWith("|" + tag)) hit = t;
			else if (!t.isEmpty()) list.add(t);
		if (hit == null) return NOT_FOUND;
		if (main) list.add(0, hit);
		u.set("taglist", String.join(",", list));
		return OK;
	}

	/** 热门标签（用的人多的在前）或推荐标签（求助里用得多的在前） */
	public List<Rec> topTags(boolean byHelps, int limit, int offset) {
		List<Rec> all = new ArrayList<>();
		for (Rec g : s.tags) for (Object t : (List<?>) g.get("childlist")) all.add(tag(((Rec) t).s("id"), ((Rec) t).s("tname")));
		all.sort(Comparator.comparingInt(t -> -t.i(byHelps ? "TAG_RECOMMENDED_TATE" : "TAG_CLICKRATE")));
		return ZQServer.page(all, limit, offset);
	}

	private Rec tag(String tid, String name) {
		int users = ZQServer.filter(s.users.values(), u -> hasTag(u, tid)).size();
		return new Rec("TAG_ID", tid.equals("0") ? null : tid, "TAG_TID", tid, "TAG_NAME", name, "TAG_FID", parentTag(tid), "TAG_CLICKRATE", users,
				"TAG_RECOMMENDED_TATE", ZQServer.filter(helps.values(), h -> h.s("TAG_ID").equals(tid)).size());
	}

	private String tagName(String tid) {
		Rec[] t = catalogue(tid);
		return t == null ? "" : t[1].s("tname");
	}

	private String parentTag(String tid) {
		Rec[] t = catalogue(tid);
		return t == null ? "0" : t[0].s("id");
	}

	/** 目录里 tid 的 {组, 标签}，没有时为 null */
	private Rec[] catalogue(String tid) {
		for (Rec g : s.tags) for (Object t : (List<?>) g.get("childlist")) if (((Rec) t).s("id").equals(tid)) return new Rec[] { g, (Rec) t };
		return null;
	}

	/** 用户的 taglist 里有目录标签 tid */
	private static boolean hasTag(Rec u, String tid) {
		return ("," + u.s("taglist")).contains("," + tid + "|");
	}

	private String tagNames(Rec u) {
		List<String> names = new ArrayList<>();
		for (String t : u.s("taglist").split(",")) if (t.contains("|")) names.add(t.substring(t.indexOf('|') + 1));
		return String.join(",", names);
	}

	/** /api/tag：fid 为 0 时是标签组（isshow 1 前 limit 组，0 其余的组），否则是那一组；isCheck 为 viewer 已选 */
	private List<Rec> tagGroups(String fid, int limit, int isshow, Rec viewer) {
		List<Rec> out = new ArrayList<>();
		for (int i = 0; i < s.tags.size(); i++) {
			Rec g = s.tags.get(i);
			if (fid.isEmpty() || fid.equals("0") ? (i < limit) != (isshow == 0) : g.s("id").equals(fid)) {
				List<Rec> subs = new ArrayList<>();
				for (Object o : (List<?>) g.get("childlist")) {
					Rec t = (Rec) o;
					subs.add(new Rec("id", t.s("id"), "name", t.s("tname"), "fid", g.s("id"), "isCheck",
							viewer != null && hasTag(viewer, t.s("id")) ? 1 : 0));
				}
				out.add(new Rec("id", g.s("id"), "name", g.s("tname"), "fid", "0", "subtags", subs));
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- 相册（与 HTTP 一侧的照片相同）

	public List<Rec> gallery(String uid, int limit, int offset) {
		List<Rec> out = new ArrayList<>();
		for (Rec p : ZQServer.page(ZQServer.filter(s.photos.values(), p -> p.s("uid").equals(uid)), limit, offset))
			out.add(new Rec("ID", p.s("id"), "TITLE", p.s("title"), "URL", p.s("uniquekey")));
		return out;
	}

	public int addPhoto(String uid, String title, String url) {
		if (empty(url)) return 3;
		String id = s.id();
		s.photos.put(id, new Rec("id", id, "uid", uid, "title", empty(title) ? " " : title, "uniquekey", url, "ctime", ZQServer.now()));
		return OK;
	}

	/** 改标题（title 不为 null）或删除 */
	public int editPhoto(String uid, String id, String title) {
		Rec p = s.photos.get(id);
		if (p == null || !p.s("uid").equals(uid)) return NOT_FOUND;
		if (title == null) s.photos.remove(id);
		else p.set("title", title.isEmpty() ? " " : title);
		return OK;
	}

	// ---------------------------------------------------------------- 通讯录

	public int uploadContacts(String uid, List<Map<String, String>> list, boolean overwrite) {
		if (overwrite) contacts.removeIf(c -> c.s("owner").equals(uid));
		for (Map<String, String> m : list) {
			Rec c = new Rec("owner", uid);
			c.putAll(m);
			if (empty(c.s("CID"))) c.put("CID", s.id());
			contacts.add(c);
		}
		return OK;
	}

	public List<Rec> contacts(String uid) {
		List<Rec> out = new ArrayList<>();
		for (Rec c : contacts) if (c.s("owner").equals(uid)) {
			Rec o = new Rec();
			o.putAll(c);
			o.remove("owner");
			out.add(o);
		}
		return out;
	}

	/** 改（bag 不为 null）或删除一条联系人 */
	public int editContact(String uid, String cid, Map<String, String> bag) {
		Rec c = ZQServer.find(contacts, "owner", uid, "CID", cid);
		if (c == null) return NOT_FOUND;
		if (bag == null) contacts.remove(c);
		else c.putAll(bag);
		return OK;
	}

	// ---------------------------------------------------------------- 屏蔽（与 HTTP 一侧的黑名单相同，type 0）

	/** jid 为 uid 或 uid@域名 */
	public int block(String uid, String jid, boolean on) {
		Rec u = s.user(bare(jid));
		if (u == null) return NOT_FOUND;
		if (!on) return s.blocks.removeIf(b -> b.s("uid").equals(uid) && b.s("subuid").equals(u.s("uid")) && b.i("type") == 0) ? OK : NOT_FOUND;
		if (!s.blocked(uid, 0, u.s("uid"))) s.blocks.add(new Rec("uid", uid, "subuid", u.s("uid"), "type", 0, "jid", jid));
		return OK;
	}

	public boolean blocked(String uid, String jid) {
		Rec u = s.user(bare(jid));
		return u != null && s.blocked(uid, 0, u.s("uid"));
	}

	/** 我屏蔽的人，按屏蔽时给的 jid */
	public List<String> blockList(String uid) {
		List<String> out = new ArrayList<>();
		for (Rec b : s.blocks) if (b.s("uid").equals(uid) && b.i("type") == 0) out.add(b.containsKey("jid") ? b.s("jid") : b.s("subuid"));
		return out;
	}

	// ---------------------------------------------------------------- 举报、反馈

	public int report(String uid, String subuid, String content) {
		Rec u = s.user(bare(subuid));
		if (u == null) return NOT_FOUND;
		s.reports.add(new Rec("uid", uid, "subuid", u.s("uid"), "content", content, "pic", "", "type", "", "ctime", ZQServer.now()));
		return OK;
	}

	public int feedback(String uid, int type, String content, String version, String platform, String channel) {
		if (empty(content)) return 3;
		s.feedbacks.add(new Rec("uid", uid, "content", content, "ftype", type, "platfrom", platform, "version", version, "channel", channel,
				"ctime", ZQServer.now()));
		return OK;
	}

	// ---------------------------------------------------------------- /api 与小工具

	/** /api/zq_document?type=…：协议、关于、隐私页，未知类型为 null */
	String document(String type) {
		for (int i = 0; i < DOCS.length; i += 3) if (DOCS[i].equals(type)) return ZQServer.html(DOCS[i + 1], "<p>" + DOCS[i + 2] + "</p>");
		return null;
	}

	private Rec sms(ZQServer.Req r, int mtype) {
		r.p.put("phone", r.s("username"));
		r.p.put("mtype", String.valueOf(mtype));
		return x(s.sendMsg(r));
	}

	/** X 的应答：error 0 为成功；HTTP 一侧的应答按其码换成 X 的码（4 已注册，7 验证码错，16 无此用户，3 缺参数） */
	private static Rec x(Rec e) {
		int code = e.i("error");
		return x(code == 1 ? 0 : code == -6 ? 4 : code == -13 ? 7 : code == -3 ? NOT_FOUND : code == -2 ? 3 : -code);
	}

	private static Rec x(int code) {
		return new Rec("error", code);
	}

	private static Rec add(List<Rec> list, Rec rec) {
		list.add(rec);
		return x(OK);
	}

	/** 值按字段原有的类型存（数字字段的空值为 0） */
	private static void put(Rec u, String field, String value) {
		String v = value == null ? "" : value.trim();
		if (u.get(field) instanceof Integer) u.put(field, v.isEmpty() ? 0 : Integer.parseInt(v));
		else if (u.get(field) instanceof Double) u.put(field, v.isEmpty() ? 0.0 : Double.parseDouble(v));
		else u.put(field, value == null ? "" : value);
	}

	private static String bare(String jid) {
		return jid == null ? "" : jid.split("@")[0];
	}

	private static boolean empty(String v) {
		return v == null || v.trim().isEmpty();
	}

	/** 明文密码的 md5；已是 32 位十六进制的原样返回 */
	private static String md5(String pwd) {
		return pwd == null ? "" : pwd.matches("[0-9a-fA-F]{32}") ? pwd : Md5Utils.md5Hex(pwd);
	}
}

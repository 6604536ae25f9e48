/*
 * Runs the SDK's work for ZQService on one scheduled worker thread. Every execute variant ends in
 * executeDelayed, so queued tasks run one at a time in submission order. Server calls go to
 * ZQCore, results go to listeners on the thread that ran the task, and card and chat data pass
 * through CardManager and ChatLogCleaner. Methods taking isLoading or isLoad run on the worker
 * when it is true and on the caller's thread otherwise. login saves the account in
 * UserInfoProvider, and connect reads it back to log in again.
 */
package cn.garrora.zq.sdk.service;

import android.content.Context;
import android.database.Cursor;
import android.os.Binder;

import cn.garrora.zq.sdk.api.ZQXmppConstant;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppFlag.ZQXmppCmd;
import cn.garrora.zq.sdk.api.ZQXmppFlag.ZQXmppRet;
import cn.garrora.zq.sdk.api.ZQXmppListener;
import cn.garrora.zq.sdk.api.ZQXmppLog;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.NearHelpBean;
import cn.garrora.zq.sdk.bean.NearHelpBean.ZQNearHelpListener;
import cn.garrora.zq.sdk.bean.NearServerBean;
import cn.garrora.zq.sdk.bean.NearServerBean.ZQNearServerListener;
import cn.garrora.zq.sdk.bean.TagBean;
import cn.garrora.zq.sdk.bean.TagBean.ZQTagListener;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.sdk.bean.VcardBean.ZQVCardListener;
import cn.garrora.zq.sdk.bean.ZQMessage;
import cn.garrora.zq.sdk.core.ZQCore;
import cn.garrora.zq.sdk.db.CardManager;
import cn.garrora.zq.sdk.db.ChatLogCleaner;
import cn.garrora.zq.sdk.user.UserInfoProvider;
import cn.garrora.zq.sdk.util.ZQParamsExt;
import cn.garrora.util.BroadcastUtils;
import cn.garrora.util.OssStorage;

import com.dalvitec.support.listener.YiHttpResponseListener;
import com.dalvitec.support.net.YiHttpRequest;
import com.dalvitec.support.net.YiHttpSyncClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * ZQService 交给 ZQXmppSDK 的后台：一条工作线程按提交的顺序执行任务（登录、列表、存取本地数据、事件），
 * 结果经各监听器在这条线程上交回。
 */
public class XmppBinder extends Binder {

	private final Context context;
	/**
	 * A single thread means tasks never overlap. Work queued from inside a task, as connect does
	 * with login, runs only after the current task ends.
	 */
	private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

	public XmppBinder(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void execute(Runnable runnable) {
		executeDelayed(runnable, 0);
	}

	public void executes(Runnable runnable) {
		execute(runnable);
	}

	/**
	 * delay is in milliseconds; 0 runs the task as soon as earlier tasks finish.
	 */
	public void executeDelayed(final Runnable runnable, long delay) {
		worker.schedule(new Runnable() {
			@Override
			public void run() {
				// Without this catch, a RuntimeException would be stored in the discarded future
				// and never seen. Here it is logged instead, and no listener is called for that
				// task.
				try {
					runnable.run();
				} catch (RuntimeException e) {
					ZQXmppLog.getInstance().e(e.toString());
				}
			}
		}, delay, TimeUnit.MILLISECONDS);
	}

	public void execute(final YiHttpRequest request, final YiHttpResponseListener listener) {
		execute(new Runnable() {
			@Override
			public void run() {
				// The request blocks the worker, so later tasks wait for the response.
				listener.onHttpResponse(YiHttpSyncClient.execute(request));
			}
		});
	}

	public void executes(YiHttpRequest request, YiHttpResponseListener listener) {
		execute(request, listener);
	}

	/** isLoading 时放到工作线程上，否则就在调用的线程上执行 */
	private void run(boolean isLoading, Runnable runnable) {
		// With false, the runnable blocks the calling thread for as long as any server call inside
		// it takes.
		if (isLoading) {
			execute(runnable);
		} else {
			runnable.run();
		}
	}

	private static void respond(ZQXmppListener listener, ZQXmppCmd cmd, ZQXmppRet ret) {
		// A null listener means the result is simply not reported.
		if (listener != null) {
			ZQXmppFlag flag = new ZQXmppFlag();
			flag.what = cmd;
			flag.ret = ret;
			listener.onXmppResonpse(flag);
		}
	}

	/** 登录的结果：失败时是核心给的原因，核心说不出原因也不算成功 */
	private static ZQXmppRet loginResult(boolean ok) {
		ZQXmppRet ret = ZQXmppRet.eval(ZQCore.getLoginCode());
		// Reports success whenever ok is true. When ok is false but the core code maps to
		// XMPP_ERR_SUCCESS, it reports XMPP_ERR_UNKNOWN instead, so a failed login never looks
		// successful.
		return ok ? ZQXmppRet.XMPP_ERR_SUCCESS : ret == ZQXmppRet.XMPP_ERR_SUCCESS ? ZQXmppRet.XMPP_ERR_UNKNOWN : ret;
	}

	/** 登录；成功后记下帐号，供 scheduleAutoLogin 再登录，并把服务器上备份的通讯录存到本地 */
	public void login(final String username, final String password, final boolean jVersion, final ZQXmppListener listener) {
		execute(new Runnable() {
			@Override
			public void run() {
				UserInfoProvider provider = UserInfoProvider.getInstance(context);
				// Passes the routing info saved from earlier runs.
				boolean ok = ZQCore.login(username, password, ZQCore.getServerName(), ZQCore.getResource(), null, jVersion,
						provider.getRoutingInfo(), null);
				// Account, password and the auto-login flag are saved only on success, so a failed
				// attempt keeps the previous account.
				if (ok) {
					provider.setUserId(ZQCore.getUserId());
					provider.setAccount(username);
					provider.setPassword(password);
					// Setting autoLogin makes isLoggedOut false, so later connect calls log in
					// again with this account.
					provider.setAutoLogin(true);
					provider.save(context);
					ZQXmppSDK.getInstance().downLoadContactsToLocal(true, null);
				}
				// The listener hears the result only after the account is saved and the contacts
				// download has been requested.
				respond(listener, ZQXmppCmd.XMPP_LOGIN, loginResult(ok));
			}
		});
	}

	/** 用记下的帐号再登录（已登录或已退出时什么也不做） */
	public void scheduleAutoLogin() {
		// A null listener means the outcome is not reported.
		connect(null, null);
	}

	public void connect(String activeUid, final ZQXmppListener listener) {
		execute(new Runnable() {
			@Override
			public void run() {
				UserInfoProvider provider = UserInfoProvider.getInstance(context);
				boolean authed = ZQXmppSDK.getInstance().isAuthed();
				// Already authed reports success, no saved auto-login account reports
				// XMPP_ERR_NOT_AUTHED, and anything else logs in again.
				if (authed || provider.isLoggedOut()) {
					respond(listener, ZQXmppCmd.XMPP_CONNECT, authed ? ZQXmppRet.XMPP_ERR_SUCCESS : ZQXmppRet.XMPP_ERR_NOT_AUTHED);
				} else {
					// login queues its own task, so it runs after this one finishes, with the same
					// listener and jVersion false.
					login(provider.getAccount(), provider.getPassword(), false, listener);
				}
			}
		});
	}

	public void disconnect(final ZQXmppListener listener) {
		execute(new Runnable() {
			@Override
			public void run() {
				// Success is reported after stop returns, whatever the connection state was.
				ZQCore.stop();
				respond(listener, ZQXmppCmd.XMPP_DISCONNECT, ZQXmppRet.XMPP_ERR_SUCCESS);
			}
		});
	}

	public void register(final String username, final String password, final String smsCode, final String agentId,
			final String inviteId, final ZQXmppListener listener) {
		execute(new Runnable() {
			@Override
			public void run() {
				// The core's result code is mapped through ZQXmppRet.eval.
				respond(listener, ZQXmppCmd.XMPP_REGISTER, ZQXmppRet.eval(ZQCore.register(username, username, password,
						password, inviteId, null, agentId, null, null, smsCode)));
			}
		});
	}

	public void loginVisitor(final List<TagBean> tagList, boolean isLoginVisitor, final String visitorId,
			final ZQXmppListener listener) {
		execute(new Runnable() {
			@Override
			public void run() {
				List<ZQParamsExt> tags = new ArrayList<ZQParamsExt>();
				// tagList must not be null. A null list throws inside the task, which
				// executeDelayed logs, and the listener is never called.
				for (TagBean tag : tagList) {
					tags.add(tag.tagBeanToParams());
				}
				boolean ok = ZQCore.loginByVistor(ZQCore.getServerName(), ZQXmppConstant.PLATFORM, visitorId, tags, false,
						null, context.getFilesDir().getPath(), null);
				respond(listener, ZQXmppCmd.XMPP_LOGIN_VISTOR, loginResult(ok));
			}
		});
	}

	/** mode 1 按标签、2 按名字；其余参数按位置交给核心 */
	public void getServiceList(boolean fromNetwork, boolean showLoading, final int mode, final String key, final int arg,
			final double x, final double y, final int page, final int pageSize, final ZQNearServerListener listener) {
		execute(new Runnable() {
			@Override
			public void run() {
				// mode 1 uses the tag search; every other mode uses the name search. For example,
				// mode 2 and mode 0 both end in getServiceListByName.
				List<ZQParamsExt> params = mode == 1 ? ZQCore.getServiceList(key, arg, x, y, page, pageSize)
						: ZQCore.getServiceListByName(key, arg, x, y, page, pageSize);
				// Null means failure, while an empty list still reaches onNearServer. listener
				// must not be null on either path.
				if (params == null) {
					listener.onFailed();
					return;
				}
				List<NearServerBean> list = new ArrayList<NearServerBean>();
				for (ZQParamsExt p : params) {
					NearServerBean bean = new NearServerBean();
					bean.paramsToServerBean(p);
					list.add(bean);
				}
				listener.onNearServer(list);
			}
		});
	}

	/** mode 1 按标签、2 按名字；其余参数按位置交给核心 */
	public void getHelpList(boolean fromNetwork, boolean showLoading, final int mode, final String key, final int arg,
			final double x, final double y, final int page, final int pageSize, final int accurate,
			final ZQNearHelpListener listener) {
		execute(new Runnable() {
			@Override
			public void run() {
				// Uses the same mode rule as getServiceList; the list and failure handling are in
				// deliverHelpList.
				deliverHelpList(mode == 1 ? ZQCore.getHelpList(key, arg, x, y, page, pageSize, accurate)
						: ZQCore.getHelpListByname(key, arg, x, y, page, pageSize, accurate), listener);
			}
		});
	}

	/**
	 * Runs on the caller's thread. A null list calls onFailed; otherwise each entry becomes a
	 * NearHelpBean.
	 */
	public void deliverHelpList(List<ZQParamsExt> params, ZQNearHelpListener listener) {
		if (params == null) {
			listener.onFailed();
			return;
		}
		List<NearHelpBean> list = new ArrayList<NearHelpBean>();
		for (ZQParamsExt p : params) {
			NearHelpBean bean = new NearHelpBean();
			bean.paramToHelpBean(p);
			list.add(bean);
		}
		listener.onNearHelp(list);
	}

	public void deliverTags(List<ZQParamsExt> params, String uid, boolean isMe, ZQTagListener listener) {
		if (params == null) {
			listener.onFailed();
			return;
		}
		List<TagBean> list = new ArrayList<TagBean>();
		for (ZQParamsExt p : params) {
			TagBean bean = new TagBean();
			bean.paramsToTagBean(p);
			list.add(bean);
		}
		listener.onTagBeans(list);
	}

	/**
	 * isLoad picks the thread, as in run.
	 */
	public void getUserTag(final String uid, final boolean isMe, boolean isLoad, final ZQTagListener listener) {
		run(isLoad, new Runnable() {
			@Override
			public void run() {
				deliverTags(ZQCore.getUserTag(uid), uid, isMe, listener);
			}
		});
	}

	/**
	 * 把 column（a0101 uid、a0103 名字、a0122 名片号）为 key 的名片填进 target：fromServer（调用者的 force、
	 * refresh）时从服务器取并存到本地，否则先读本地，本地没有再从服务器取。
	 */
	public void loadVcardInfo(final String column, final String key, final boolean fromServer, final VcardBean target,
			boolean isLoading, final ZQVCardListener listener) {
		run(isLoading, new Runnable() {
			@Override
			public void run() {
				// With fromServer true, readLocal is skipped. Otherwise the local row is used when
				// one exists, and fetch runs only when readLocal returns false.
				boolean ok = !fromServer && readLocal(column, key, target) || fetch(column, key, target);
				if (listener != null) {
					if (ok) {
						listener.onSuccess();
					} else {
						listener.onFailed();
					}
				}
			}
		});
	}

	private boolean readLocal(String column, String key, VcardBean target) {
		Cursor cursor = CardManager.getInstance().query(context, column, key, null);
		try {
			if (cursor == null || !cursor.moveToFirst()) {
				return false;
			}
			// Only the first matching row fills target.
			target.serVcardBeanByCusor(cursor);
			return true;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private boolean fetch(String column, String key, VcardBean target) {
		// a0103 fetches by name and a0122 by card number; any other column is treated as a uid.
		ZQParamsExt params = "a0103".equals(column) ? ZQCore.getUserInfoByName(key, "")
				: "a0122".equals(column) ? ZQCore.getUserInfoByVcardId(key, "") : ZQCore.getUserInfo(key, "");
		if (params == null) {
			return false;
		}
		target.paramsToVcardBean(params);
		// The row is saved under the uid from the server's answer, whatever column the lookup
		// used, and is inserted if absent.
		CardManager.getInstance().updateVcard(context, target, "a0101", target.getUid());
		return true;
	}

	/** 改过的名片（如备注）已由调用者存回本地；程序里没有别处要听名片的变化 */
	public void notifyVcardChanged(VcardBean bean) {
	}

	/** 我收藏的名片：fromServer（调用者的 force、refresh）时从服务器取并存到本地，否则读本地 */
	public void getCardList(final boolean fromServer, final List<VcardBean> list, boolean isLoading,
			final ZQVCardListener listener) {
		run(isLoading, new Runnable() {
			@Override
			public void run() {
				// The local path lists rows whose collection flag a0118 is the text "1".
				if (!fromServer) {
					Cursor cursor = CardManager.getInstance().query(context, "a0118", "1", null);
					try {
						while (cursor != null && cursor.moveToNext()) {
							VcardBean bean = new VcardBean();
							bean.serVcardBeanByCusor(cursor);
							list.add(bean);
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
					// onSuccess fires even when no rows were found. list is only appended to,
					// never cleared.
					listener.onSuccess();
					return;
				}
				List<ZQParamsExt> params = ZQCore.getCardList("");
				// On failure, list is left as it was.
				if (params == null) {
					listener.onFailed();
					return;
				}
				for (ZQParamsExt p : params) {
					VcardBean bean = new VcardBean();
					bean.paramsToVcardBean(p);
					// Each card is saved by uid before being added to list.
					CardManager.getInstance().updateVcard(context, bean, "a0101", bean.getUid());
					list.add(bean);
				}
				listener.onSuccess();
			}
		});
	}

	/** 服务器上的通讯录存到本地，存好后发 DOWNLOAD_CONTACTS（名片列表收到后读入，去掉已在名片里的联系人） */
	public void saveContactsToLocal(List<ZQParamsExt> contacts, ZQVCardListener listener) {
		// A null list reports onFailed and writes nothing.
		if (contacts == null) {
			if (listener != null) {
				listener.onFailed();
			}
			return;
		}
		for (ZQParamsExt p : contacts) {
			VcardBean bean = new VcardBean();
			bean.paramsToVcardBean(p);
			// Saving by a0144 makes updateVcard write type "3" and match rows by cid.
			CardManager.getInstance().updateVcard(context, bean, "a0144", bean.getCid());
		}
		// The broadcast goes out once, after every contact is saved.
		BroadcastUtils.sendBroadcast(context, "DOWNLOAD_CONTACTS", null);
		if (listener != null) {
			listener.onSuccess();
		}
	}

	/** 改我的名片：交给服务器，成功后存到本地 */
	public void setUserInfo(final VcardBean bean) {
		execute(new Runnable() {
			@Override
			public void run() {
				String uid = ZQXmppSDK.getInstance().getUserId();
				// A return of 0 means success, and only then is the bean stored locally under my
				// uid. A failure is not reported anywhere.
				if (ZQCore.setUserInfo(bean.vcardBeanToParams(), uid) == 0) {
					CardManager.getInstance().updateVcard(context, bean, "a0101", uid);
				}
			}
		});
	}

	public int updateLBS(double lng, double lat, String address) {
		// The arguments arrive as lng, lat but reach the core as lat, lng.
		return ZQCore.updateLBS(lat, lng, address);
	}

	/** 发一张图片：文件存到服务器，把它的地址作为图片消息发给 to（isCustom 时发给我的关注者） */
	public void sendFile(final String to, final String path, final int width, final int height, final boolean isCustom) {
		execute(new Runnable() {
			@Override
			public void run() {
				String key = ZQCore.generateFileKey(path, false);
				// A null key means no file key was made; the message is not sent and nothing is
				// reported.
				if (key == null) {
					return;
				}
				ZQMessage msg = new ZQMessage();
				msg.setType(ZQMessage.MsgType.IMAGE);
				// The body is the storage URL for the key; the width and height travel as message
				// params.
				msg.setBody(OssStorage.getInstance(context).getUrl(key));
				msg.addParam("width", String.valueOf(width));
				msg.addParam("height", String.valueOf(height));
				// With isCustom, to is ignored.
				if (isCustom) {
					ZQXmppSDK.getInstance().sendSubscribeMessage(msg.toString());
				} else {
					ZQXmppSDK.getInstance().sendMessage(msg.toString(), to);
				}
			}
		});
	}

	/** 重发消息 id（发给 jid） */
	public void resend(final String id, final String jid) {
		execute(new Runnable() {
			@Override
			public void run() {
				// Looks the message up by id and resends the first matching row.
				Cursor cursor = ChatLogCleaner.getInstance().queryMsg(context, id);
				try {
					if (cursor == null || !cursor.moveToFirst()) {
						return;
					}
					String body = cursor.getString(cursor.getColumnIndex("a0304"));
					// The stored a0309 type picks the path: subscribe messages are resent without
					// jid, and every other type goes to jid.
					if (ZQXmppConstant.CHAT_SUBSCRIBE.equals(cursor.getString(cursor.getColumnIndex("a0309")))) {
						ZQXmppSDK.getInstance().resendSubscribeMessage(id, body, 5000L);
					} else {
						// 与 sendMessage 的调用者一样，按 (内容, 对方) 的顺序传
						ZQXmppSDK.getInstance().resendMessage(id, body, jid);
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		});
	}
}

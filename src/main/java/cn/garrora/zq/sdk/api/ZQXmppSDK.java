/*
 * Gives the app one shared entry point to a chat client, passing each call to static ZQCore calls,
 * to an XmppBinder background service, or to local stores (CardManager, ChatLogCleaner,
 * ConversationCleaner, ChatLogProvider). The app must hand the service binder to
 * setBackgroundService before most calls: binder-guarded methods only log a warning without it,
 * and the chat-log and conversation methods read its context directly. Server lookups return
 * ZQParamsExt lists, which are turned into beans, appended to lists the caller supplies, and then
 * reported through onSuccess or onFailed. Outgoing messages are written to the chat log first and
 * have their status updated once the send code is known, so a failed send still leaves a row
 * behind.
 */
package cn.garrora.zq.sdk.api;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.IBinder;
import android.text.TextUtils;

import cn.garrora.zq.sdk.bean.GalleryWall;
import cn.garrora.zq.sdk.bean.GalleryWall.ZQGallerWallListener;
import cn.garrora.zq.sdk.bean.NearHelpBean.ZQNearHelpListener;
import cn.garrora.zq.sdk.bean.NearServerBean;
import cn.garrora.zq.sdk.bean.NearServerBean.ZQNearServerListener;
import cn.garrora.zq.sdk.bean.TagBean;
import cn.garrora.zq.sdk.bean.TagBean.ZQTagListener;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.sdk.bean.VcardBean.ZQVCardListener;
import cn.garrora.zq.sdk.core.ZQCore;
import cn.garrora.zq.sdk.db.CardManager;
import cn.garrora.zq.sdk.db.ChatLogCleaner;
import cn.garrora.zq.sdk.db.ConversationCleaner;
import cn.garrora.zq.sdk.provider.ChatLogProvider;
import cn.garrora.zq.sdk.service.XmppBinder;
import cn.garrora.zq.sdk.user.UserInfoProvider;
import cn.garrora.zq.sdk.util.InUtils;
import cn.garrora.zq.sdk.util.ZQParamsExt;
import cn.garrora.util.Md5Utils;

import com.dalvitec.support.listener.YiHttpResponseListener;
import com.dalvitec.support.net.YiHttpRequest;
import com.dalvitec.support.net.YiHttpRequest.YiHttpRequestMode;
import com.dalvitec.support.net.YiHttpResponse;
import com.dalvitec.support.net.YiHttpSyncClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZQXmppSDK {
	
	/**
	 * Created on the first getInstance call, and reused by every later call.
	 */
	private static ZQXmppSDK mInstance = null;
	
	/**
	 * Null until setBackgroundService runs. Every method that checks it logs "please set
	 * Background service first." instead of acting, and never calls its listener in that case.
	 */
	private XmppBinder mXmppBinder = null;

	private String mActiveUid;
	
	private String mChatType;
	
	private boolean isPhoenRet = false;

	private ZQConntectionDelegate mConntectionDelegate;

	private ZQMessageDelegate mMessageDelegate;

	private ZQConversationDelegate mConversationDelegate;

	/**
	 * Runs once, because the constructor is private and only getInstance calls it. It sets the
	 * ZQCore server, port and resource "phone", and turns message receipts off, before any connect
	 * or login.
	 */
	private ZQXmppSDK() {
		ZQCore.setServerName("chat-server.example");
		
		ZQCore.setPort(5222);
		// set resource

		ZQCore.setResource("phone");

		// set message receipt
		ZQCore.setMsgReceipt(false);
	}
	
	public String getServerName(){
		return ZQCore.getServerName();
	}
	
	public static final ZQXmppSDK getInstance() {
		if (mInstance == null) {
			mInstance = new ZQXmppSDK();
		}
		return mInstance;
	}
	
	public String getmActiveUid() {
		return mActiveUid;
	}

	public void setmActiveUid(String mActiveUid) {
		this.mActiveUid = mActiveUid;
	}

	public String getmChatType() {
		return mChatType;
	}

	public void setmChatType(String mChatType) {
		this.mChatType = mChatType;
	}

	public boolean isPhoenRet() {
		return isPhoenRet;
	}

	public void setPhoenRet(boolean isPhoenRet) {
		this.isPhoenRet = isPhoenRet;
	}

	/**
	 * The cast throws ClassCastException if the binder passed in is not an XmppBinder.
	 */
	public void setBackgroundService(IBinder binder) {
		this.mXmppBinder = (XmppBinder) binder;
	}
	
	public XmppBinder getBackgroundService() {
		return mXmppBinder;
	}

	/**
	 * Before connecting, copies any non-empty routing info saved in UserInfoProvider into ZQCore.
	 * A missing or empty value leaves ZQCore's current routing info unchanged.
	 */
	public void connect(String activeUid, ZQXmppListener listener) {
		if (mXmppBinder != null) {
			UserInfoProvider userInfo = UserInfoProvider.getInstance(mXmppBinder.getContext());
			if (userInfo != null && !TextUtils.isEmpty(userInfo.getRoutingInfo())) {
				ZQCore.setRoutingInfo(userInfo.getRoutingInfo());
			}
			mXmppBinder.connect(activeUid, listener);
		} else {
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}

	public void disconect(ZQXmppListener listener) {
		if (mXmppBinder != null) {
			mXmppBinder.disconnect(listener);
		} else {
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}

	public void register(String username, String password, String smsCode,
			String agentId, String inviteid, ZQXmppListener listener) {
		if (mXmppBinder != null) {
			mXmppBinder.register(username, password, smsCode, agentId, inviteid,
					listener);
		} else {
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}

	public void login(String username, String password, boolean jVersion,
			ZQXmppListener listener) {
		if (mXmppBinder != null) {
			mXmppBinder.login(username, password, jVersion, listener);
		} else {
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}

	public void reLogin(boolean isSameVoicePlayer) {
		ZQCore.reLogin(isSameVoicePlayer);
	}
	
	public void loginVistor(List<TagBean> tagList ,boolean isLoginVistor , String vistorId,
			ZQXmppListener listener) {
		if (mXmppBinder != null) {
			mXmppBinder.loginVisitor(tagList, isLoginVistor, vistorId, listener);
		} else {
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}

	public boolean isStarted() {
		return ZQCore.connected();
	}

	/**
	 * True only when the connection is up and authentication is also done; isStarted checks the
	 * connection alone.
	 */
	public boolean isAuthed() {
		return ZQCore.connected() && ZQCore.authed();
	}

	/**
	 * Prefers the user id stored in UserInfoProvider, and falls back to ZQCore's id when there is
	 * no binder or the stored id is null or empty. For example, with a binder set and a stored id
	 * of "", the ZQCore id is returned. Many setters and chat-log methods below use this value as
	 * the current user.
	 */
	@SuppressLint("CommitPrefEdits")
	public String getUserId() {
		String userId = null;
		if (mXmppBinder != null) {
			UserInfoProvider userInfo = UserInfoProvider.getInstance(mXmppBinder.getContext());
			if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserId())) {
				userId = userInfo.getUserId();
			}else{
				userId = ZQCore.getUserId();
			}
		}else{
			userId = ZQCore.getUserId();
		}
		return userId;
	}
	
	/**
	 * Always reads ZQCore's id and skips the locally stored id that getUserId prefers.
	 */
	public String getServerUserId(){
		return ZQCore.getUserId();
	}

	public String getUserType() {
		return ZQCore.getUserType();
	}

	public String getPushToken() {
		return ZQCore.getPushToken();
	}

	/**
	 * Appends the SDK version, the platform "android" and the channel to the feedback, and returns
	 * ZQCore's result code.
	 */
	public int feedback(int type, String desc) {
		return ZQCore.feedback(type, desc, ZQXmppConstant.VERSION, "android",
				ZQXmppConstant.CHANNEL);
	}

	public int report(String jid, String reason) {
		return ZQCore.report(jid, reason);
	}

	public int subscribeUser(String jid) {
		return ZQCore.subscribeUser(jid);
	}

	public int modifyPassword(String currentPassword, String newPassword) {
		return ZQCore.modifyPassword(currentPassword, newPassword);
	}
	
	public int unsubscribeUser(String jid) {
		return ZQCore.unsubscribeUser(jid);
	}

	public boolean isSubscribedUser(String jid) {
		return ZQCore.isSubscribedUser(jid);
	}

	public int forgetPasswd(String username, String smsCode, String newPassword) {
		return ZQCore.forgetPasswd(username, smsCode, newPassword);
	}
	
	public int modifyCardId(String cardId) {
		return ZQCore.modifyCardId(cardId);
	}
	
	public ZQConntectionDelegate getmConntectionDelegate() {
		return mConntectionDelegate;
	}

	public void setmConntectionDelegate(
			ZQConntectionDelegate mConntectionDelegate) {
		this.mConntectionDelegate = mConntectionDelegate;
	}

	public ZQMessageDelegate getmMessageDelegate() {
		return mMessageDelegate;
	}

	public void setmMessageDelegate(ZQMessageDelegate mMessageDelegate) {
		this.mMessageDelegate = mMessageDelegate;
	}

	public ZQConversationDelegate getmConversationDelegate() {
		return mConversationDelegate;
	}
	
	public void setmConversationDelegate(
			ZQConversationDelegate mConversationDelegate) {
		this.mConversationDelegate = mConversationDelegate;
	}
	
	public ZQParamsExt getConfigInfo() {
		return ZQCore.getConfigInfo();
	}

	/**
	 * Asks the binder for nearby services with query kind 1, passing the tag id string and the
	 * numeric tid in the slots that kind 2 fills with a name and a distance.
	 */
	public void getServiceList(final boolean fromNetwork , final boolean showLoading, final String tids , final int tid ,final double x ,
			final double y ,final int page,final int pageSize,
			final ZQNearServerListener listener){
		if(mXmppBinder != null){
			mXmppBinder.getServiceList(fromNetwork, showLoading, 1, tids, tid, x, y, page, pageSize, listener);
		}else{
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}
	
	/**
	 * Same binder call as getServiceList, but with query kind 2, the name in the string slot and
	 * the distance in the int slot.
	 */
	public void getServiceListByName(final boolean fromNetwork , final boolean showLoading, final String name , final int distance ,final double x ,
			final double y ,final int page,final int pageSize,
			final ZQNearServerListener listener){
		if(mXmppBinder != null){
			mXmppBinder.getServiceList(fromNetwork, showLoading, 2, name, distance, x, y, page, pageSize, listener);
		}else{
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}
	
	public int getCanIAddHelp(){
		return ZQCore.getCanIAddHelp();
	}
	
	/**
	 * Builds the work as one runnable so the caller can choose where it runs. With async true it
	 * needs the binder and runs through its execute; with async false it runs at once on the
	 * calling thread, even when no binder is set.
	 */
	public void addHelp(final boolean async  , final String title , final String startTime, final String endTime,
			final double longitude, final double latitude, final String address,final String tagId,
			final int maxvisible, final int isfixed,final String content,final ZQNearServerListener listener){
		Runnable runnable = new Runnable(){
			@Override
			public void run() {
				ZQXmppLog.getInstance().i("-->startTime："+startTime);
				ZQXmppLog.getInstance().i("-->endTime："+endTime);
				// A null result means the add failed and leads to onFailed. A non-null list, even
				// an empty one, is converted bean by bean and passed to onNearServer.
				List<ZQParamsExt> extList = ZQCore.addHelp(title, startTime, endTime, longitude, latitude, address, tagId, maxvisible, isfixed, content);
				if(extList != null){
					List<NearServerBean> list = new ArrayList<NearServerBean>();
					for(ZQParamsExt ext : extList){
						NearServerBean bean = new NearServerBean();
						bean.paramsToServerBean(ext);
						list.add(bean);
					}
					if(list != null && listener != null ){
						listener.onNearServer(list);
					}
				}else if(listener != null){
					listener.onFailed();
				}
			}
		};
		if(async){
			if(mXmppBinder != null){
				mXmppBinder.execute(runnable);
			}else{
				ZQXmppLog.getInstance().w("please set Background service first.");
			}
		}else{
			runnable.run();
		}
	}
	
	public int modifyHelp(final String helpId,final String summary,final String content){
		return ZQCore.modifyHelp(helpId, summary, content);
	}
	
	public int removeHelp(final String helpId){
		return ZQCore.removeHelp(helpId);
	}
	
	public int addMyHelp(final String helpId,final String operatorId){
		return ZQCore.addMyHelp(helpId, operatorId);
	}
	
	public int reMoveMyHelp(final String helpId,final String operatorId){
		return ZQCore.reMoveMyHelp(helpId, operatorId);
	}
	
	/**
	 * Help list query of kind 1, keyed by tag id; the accurate flag is passed through to the
	 * binder unchanged.
	 */
	public void getHelpList(final boolean fromNetwork , final boolean showLoading, final String tid , final int distance ,final double x ,
			final double y ,final int page,final int pageSize,final int accurate,
			final ZQNearHelpListener listener){
		if(mXmppBinder != null){
			mXmppBinder.getHelpList(fromNetwork, showLoading, 1, tid, distance, x, y, page, pageSize, accurate,listener);
		}else{
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}
	
	/**
	 * Help list query of kind 2, with the name in the slot that kind 1 uses for the tag id.
	 */
	public void getHelpListByname(final boolean fromNetwork , final boolean showLoading, final String name , final int distance ,final double x ,
			final double y ,final int page,final int pageSize,final int accurate,
			final ZQNearHelpListener listener){
		if(mXmppBinder != null){
			mXmppBinder.getHelpList(fromNetwork, showLoading, 2, name, distance, x, y, page, pageSize, accurate,listener);
		}else{
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}
	
	/**
	 * Fetches the list inside a runnable handed to the binder's execute, then lets the binder turn
	 * the raw params into beans and notify the listener; a null result is passed on as is.
	 */
	public void getPublishHelpList(final int limit,final int offset,final ZQNearHelpListener listener){
		if(mXmppBinder != null){
			mXmppBinder.execute(new Runnable() {
				@Override
				public void run() {
					List<ZQParamsExt> params = ZQCore.getPublishHelpList(limit, offset);
					mXmppBinder.deliverHelpList(params, listener);
				}
			});
		}else{
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}
	
	/**
	 * Same flow as getPublishHelpList, but for the help entries the user has joined.
	 */
	public void getJoinedHelpList(final int limit,final int offset,final ZQNearHelpListener listener){
		if(mXmppBinder != null){
			mXmppBinder.execute(new Runnable() {
				@Override
				public void run() {
					List<ZQParamsExt> params =  ZQCore.getJoinedHelpList(limit, offset);
					mXmppBinder.deliverHelpList(params,listener);
				}
			});
		}else{
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}
	
	/**
	 * Returns -1 when no binder is set; otherwise returns whatever code the binder's updateLBS
	 * gives.
	 */
	public int updateLBS(final double lng, final double lat,final String content){
		if(mXmppBinder != null)
			return mXmppBinder.updateLBS(lng, lat, content);
		else
			ZQXmppLog.getInstance().w("please set Background service first.");
		return -1;
	}

	/**
	 * Sends the card fields for the current user, resolved as getUserId does. The setters below
	 * follow the same pattern for single settings.
	 */
	public int setUserInfo(VcardBean vcardBean) {
		return ZQCore.setUserInfo(vcardBean.vcardBeanToParams(),getUserId());
	}
	
	public int setUserIsOpenCard(String isOpenCardId) {
		return ZQCore.setUserIsOpenCard(isOpenCardId,getUserId());
	}
	
	public int setUserIsFindById(String isFindById) {
		return ZQCore.setUserIsFindById(isFindById,getUserId());
	}
	
	public int setUserMsgSetting(String msgPower, String notSound) {
		return ZQCore.setUserMsgSetting(msgPower, notSound,getUserId());
	}
	
	public int setUserServiceTime(String cityCode,String serviceTime) {
		return ZQCore.setUserServiceTime(cityCode,serviceTime,getUserId());
	}
	
	public int setUserServiceAddress(String provinceId, String cityId,String serviceAddress) {
		return ZQCore.setUserServiceAddress(provinceId, cityId,serviceAddress,getUserId());
	}
	
	public int setUserIntroduction(String introduction) {
		return ZQCore.setUserIntroduction(introduction,getUserId());
	}
	
	/**
	 * Same as the single-argument setUserInfo, but for an explicit uid instead of the current
	 * user.
	 */
	public int setUserInfo(VcardBean vcardBean ,String uid) {
		return ZQCore.setUserInfo(vcardBean.vcardBeanToParams(),uid);
	}
	
	/**
	 * The binder loads the card keyed by "a0101" with the given cid; the two methods below differ
	 * only in the key string and the identifier they pass.
	 */
	public void loadVcardInfo(String cid, final boolean isLocation , final VcardBean vcardBean, boolean isLoading , final ZQVCardListener listener) {
		if(mXmppBinder != null){
			mXmppBinder.loadVcardInfo("a0101", cid, isLocation, vcardBean, isLoading, listener);
		}else{
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}
	
	public void loadVcardInfoByName(String name, final boolean isLocation , final VcardBean vcardBean , boolean isLoading, final ZQVCardListener listener) {
		if(mXmppBinder != null){
			mXmppBinder.loadVcardInfo("a0103", name, isLocation, vcardBean, isLoading, listener);
		}else{
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}

	public void loadVcardInfoByVcardId(String vcardId, final boolean isLocation , final VcardBean vcardBean , boolean isLoading, final ZQVCardListener listener) {
		if(mXmppBinder != null){
			mXmppBinder.loadVcardInfo("a0122", vcardId, isLocation, vcardBean, isLoading, listener);
		}else{
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}
	
	public int addCard(String cid) {
		return ZQCore.addCard(cid);
	}
	
	/**
	 * Contacts the server first and changes local state only when the code is 0: it sets the memo,
	 * tells the binder the card changed, and saves it through updateVcard. A null bean becomes a
	 * fresh VcardBean that holds only the memo. Without a binder the server is never called and -1
	 * is returned.
	 */
	public int addNote(String cid,String memo,VcardBean bean) {
		int code = -1;
		if(mXmppBinder != null){
			code =  ZQCore.addNote(cid, memo);
			if(code == 0){
				if(bean == null)
					bean = new VcardBean();
				bean.setMemo(memo);
				mXmppBinder.notifyVcardChanged(bean);
				updateVcard(mXmppBinder.getContext(), bean, cid);
			}
		}else{
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
		return code;
	}
	
	/**
	 * Works like addNote, but stores the tag names on the bean and does not call
	 * notifyVcardChanged.
	 */
	public int addTagNote(String cid,String tagNote,VcardBean bean) {
		int code= -1;
		if(mXmppBinder != null){
			code = ZQCore.addTagNote(cid, tagNote);
			if(code == 0){
				if(bean == null)
					bean = new VcardBean();
				bean.setTagNames(tagNote);
				updateVcard(mXmppBinder.getContext(), bean, cid);
			}
		}else{
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
		return code;
	}
	
	/**
	 * The local card is removed only after the server reports 0, so a failed server call leaves
	 * the local copy in place.
	 */
	public int removeCard(String cid) {
		int code = -1;
		if(mXmppBinder != null){
			code = ZQCore.removeCard(cid);
			if(code == 0){
				CardManager.getInstance().removeCard(mXmppBinder.getContext(), cid);
			}
		}else{
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
		return code;
	}
	
	/**
	 * Needs no binder because the caller passes the context. On success the bean's collection flag
	 * is set to 0 and the bean is saved, so the bean must not be null when the server returns 0.
	 */
	public int removeNetCard(Context mContext ,String cid ,  VcardBean mVcardBean) {
		int code =  ZQCore.removeCard(cid);
		if(code == 0){
			mVcardBean.setIsColection(0);
			updateVcard(mContext, mVcardBean, cid);
		}
		return code;
	}
	
	public void getCardList(final boolean isLocation, final List<VcardBean> list ,  boolean isLoading , final ZQVCardListener listener) {
		if(mXmppBinder != null){
			mXmppBinder.getCardList(isLocation, list, isLoading, listener);
		}else{
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}
	
	/**
	 * Appends beans to the caller's list inside a runnable given to the binder's execute, so the
	 * list fills up only after this method returns. A null server result calls onFailed and leaves
	 * the list untouched.
	 */
	public void getCardListById(final String cardId , final List<VcardBean> beans , final ZQVCardListener listener) {
		if(mXmppBinder != null){
			mXmppBinder.execute(new Runnable() {
				
				@Override
				public void run() {
					List<ZQParamsExt> eList = ZQCore.getCardListById(cardId, ZQXmppConstant.VERSION);
					if(eList != null){
						for (ZQParamsExt ext : eList) {
							VcardBean ard = new VcardBean();
							ard.paramsToVcardBean(ext);
							beans.add(ard);
						}
						if(listener != null)
							listener.onSuccess();
					}else{
						if(listener != null)
							listener.onFailed();
					}
				}
			});
		}else{
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}
	
	/**
	 * Runs on the calling thread and needs no binder. Converted beans are appended to the caller's
	 * list before onSuccess.
	 */
	public void getCardListByUid(final String uid ,   final List<VcardBean> list , final ZQVCardListener listener) {
		List<ZQParamsExt> eList = ZQCore.getCardListByUid(uid, ZQXmppConstant.VERSION);
		if(eList != null){
			for (ZQParamsExt ext : eList) {
				VcardBean ard = new VcardBean();
				ard.paramsToVcardBean(ext);
				list.add(ard);
			}
			if(listener != null)
				listener.onSuccess();
		}else{
			if(listener != null)
				listener.onFailed();
		}
	}
	
	/**
	 * Same synchronous conversion as getCardListByUid, but the server lookup is by user name.
	 */
	public void getCardListByUName(final String name ,  final List<VcardBean> list , final ZQVCardListener listener) {
		List<ZQParamsExt> eList = ZQCore.getCardListByUName(name, ZQXmppConstant.VERSION);
		if(eList != null){
			for (ZQParamsExt ext : eList) {
				VcardBean ard = new VcardBean();
				ard.paramsToVcardBean(ext);
				list.add(ard);
			}
			if(listener != null)
				listener.onSuccess();
		}else{
			if(listener != null)
				listener.onFailed();
		}
	}
	
	/**
	 * Same asynchronous pattern as getCardListById, for the cards the user has subscribed to.
	 */
	public void getSubscribedCardList(final List<VcardBean> beans,final ZQVCardListener listener){
		if(mXmppBinder != null){
			mXmppBinder.execute(new Runnable() {
				
				@Override
				public void run() {
					List<ZQParamsExt> eList = ZQCore.getSubscribedCardList();
					if(eList != null){
						for (ZQParamsExt ext : eList) {
							VcardBean ard = new VcardBean();
							ard.paramsToVcardBean(ext);
							beans.add(ard);
						}
						if(listener != null)
							listener.onSuccess();
					}else{
						if(listener != null)
							listener.onFailed();
					}
				}
			});
		}else{
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}
	
	/**
	 * Writes the bean into the local card store under key "a0101" for the cid, with the extra flag
	 * set to true.
	 */
	public void updateVcard(Context mContext  , VcardBean vcardBean ,String cid) {
		CardManager.getInstance().updateVcard(mContext, vcardBean, "a0101", cid, true);
	}
	
	/**
	 * Uses the CardManager overload without the boolean flag, keyed by "a0101" and the uid.
	 */
	public void updateMyInfo(Context mContext  , VcardBean vcardBean ,String uid) {
		CardManager.getInstance().updateVcard(mContext, vcardBean, "a0101", uid);
	}
	
	/**
	 * Reads matching cards from the local store, not from the server. An empty or null cursor
	 * calls onFailed. An exception is only printed, so the listener gets no callback in that case.
	 * The cursor is always closed in finally.
	 */
	public void queryVCardByName(final Context context ,final List<VcardBean> beans , final String name,final ZQVCardListener listener) {
		if(mXmppBinder != null){
			mXmppBinder.execute(new Runnable() {
				@Override
				public void run() {
					Cursor cursor = null;
					try {
						cursor = CardManager.getInstance().queryByName(context, name);
						if (cursor != null && cursor.getCount() > 0) {
							while (cursor.moveToNext()) {
								VcardBean bean = new VcardBean();
								bean.serVcardBeanByCusor(cursor);
								beans.add(bean);
							}
							if(listener != null)
								listener.onSuccess();
						} else {
							if(listener != null)
								listener.onFailed();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						if(cursor != null)
							cursor.close();
					}
				}
			});
		}else{
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}
	
	public void getRecommendTag(final int limit,final int offset,final ZQTagListener listener){
		if(mXmppBinder != null){
			mXmppBinder.execute(new Runnable() {
				@Override
				public void run() {
					List<ZQParamsExt> extList = ZQCore.getRecommendTag(limit, offset);
					mXmppBinder.deliverTags(extList, "", false, listener);
				}
			});
		}else{
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}
	
	public void getHotTag(final int limit,final int offset, final ZQTagListener listener){
		if(mXmppBinder != null){
			mXmppBinder.execute(new Runnable() {
				@Override
				public void run() {
					List<ZQParamsExt> extList = ZQCore.getHotTag(limit, offset);
					mXmppBinder.deliverTags(extList, "", false, listener);
				}
			});
		}else{
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}
	
	/**
	 * Loads tags for the id that getUserId resolves, with the load flag forced to true.
	 */
	public void getMyTag(boolean isMe ,final ZQTagListener listener){
		if(mXmppBinder != null){
			mXmppBinder.getUserTag(getUserId(), isMe, true,listener);
		}else{
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}
	
	public void getUserTag(String uid, boolean isMe,boolean isLoad,ZQTagListener listener) {
		if(mXmppBinder != null){
			mXmppBinder.getUserTag(uid, isMe, isLoad,listener);
		}else{
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}
	
	/**
	 * Converts every TagBean to params before the single server call. A null list throws
	 * NullPointerException in the loop, and an empty list sends an empty list.
	 */
	public int addMyTag(List<TagBean> list) {
		List<ZQParamsExt> eList = new ArrayList<ZQParamsExt>();
		for (TagBean bean : list) {
			eList.add(bean.tagBeanToParams());
		}
		return ZQCore.addMyTag(eList,getUserId());
	}
	
	/**
	 * Goes to the same ZQCore.addMyTag call as addMyTag, only with the caller's uid instead of the
	 * current user.
	 */
	public int addUserTag(List<TagBean> list,String uid) {
		List<ZQParamsExt> eList = new ArrayList<ZQParamsExt>();
		for (TagBean bean : list) {
			eList.add(bean.tagBeanToParams());
		}
		return ZQCore.addMyTag(eList,uid);
	}
	
	public int setMainTAG(String id,int isTitle) {
		return ZQCore.setMainTAG(id, isTitle);
	}
	
	public int reMoveTag(String tid) {
		return ZQCore.reMoveTag(tid);
	}
	
	public String isTag() {
		return ZQCore.getIsTag();
	}
	
	/**
	 * A null gallery item is passed to ZQCore as null params instead of being rejected here.
	 */
	public int addGarreryItem(GalleryWall galleryWall) {
		return ZQCore.addGarreryItem(galleryWall != null ? galleryWall.galleryToParams() : null);
	}
	
	/**
	 * A null or empty list still reaches the server, as an empty params list.
	 */
	public int addGarreryItems(List<GalleryWall> galleryWalls) {
		List<ZQParamsExt> extList = new ArrayList<ZQParamsExt>();
		if(galleryWalls != null && galleryWalls.size() > 0){
			for(GalleryWall wall : galleryWalls){
				extList.add(wall.galleryToParams());
			}
		}
		return ZQCore.addGarreryItems(extList);
	}
	
	/**
	 * The result list is created before the runnable and shared with the private fetch below, so
	 * cached and fetched items go to the same listener list. With loadFromNetwork false, the cache
	 * is used only when the query gives exactly one row and one column and the "a0141" JSON is
	 * neither empty nor "[]". Every other case falls through to the server fetch.
	 */
	public void getGarrery(final boolean loadFromNetwork ,final String uid ,final int limit ,final int offset ,final ZQGallerWallListener listener) {
		if(mXmppBinder != null){
			final List<GalleryWall> gallerys = new ArrayList<GalleryWall>();
			Runnable runnable =new Runnable() {
				@Override
				public void run() {
					if(!loadFromNetwork){
						Cursor cursor = CardManager.getInstance().query(uid, new String[] { "a0141" }, mXmppBinder.getContext());
						try {
							if (cursor != null) {
								if (cursor.getCount() == 1 && cursor.getColumnCount() == 1) {
									cursor.moveToFirst();
									String zoneJson = cursor.getString(cursor.getColumnIndex("a0141"));
									ZQXmppLog.getInstance().i("-->phoneWall:"+zoneJson);
									if (!TextUtils.isEmpty(zoneJson) && !zoneJson.equals("[]")) {
										VcardBean bean = new VcardBean();
										bean.setPhoneWall(zoneJson);
										List<GalleryWall> gWalls = bean.getGalleryWallList();
										for (GalleryWall gWall : gWalls) {
											gallerys.add(gWall);
										}
										if(listener != null)
											listener.onSuccess(gallerys);
									} else {
										// A cached value of "[]" or an empty string counts as no
										// cache, so the gallery is fetched from the server.
										getGarrery(gallerys, uid, limit, offset,listener);
									}
								} else {
									getGarrery(gallerys, uid, limit, offset,listener);
								}
							}else{
								getGarrery(gallerys, uid, limit, offset,listener);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							if(cursor != null)
								cursor.close();
						}
					}else{
						getGarrery(gallerys, uid, limit, offset,listener);
					}
				}
			};
			// All of the above runs inside the runnable handed to the binder's execute.
			mXmppBinder.execute(runnable);
		}else{
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}
	
	/**
	 * The public getGarrery passes its limit and offset into pageSize and pageIndex, in that
	 * order. After each fetched item is appended, the whole list built so far is written into the
	 * local card for the uid, so the cache ends up holding every item. A null server result calls
	 * onFailed.
	 */
	private void getGarrery(List<GalleryWall> list,final String uid ,final int pageSize ,final int pageIndex ,final ZQGallerWallListener listener){
		if(mXmppBinder != null){
			List<ZQParamsExt> extList = ZQCore.getGarrery(uid, pageSize, pageIndex);
			if(extList != null){
				for (ZQParamsExt ext : extList) {
					GalleryWall gWall = new GalleryWall();
					gWall.paramsToGallery(ext);
					list.add(gWall);
					VcardBean bean = new VcardBean();
					bean.setGalleryWallList(list);
					updateVcard(mXmppBinder.getContext(), bean, uid);
					ZQXmppLog.getInstance().i("-->updateVcard");
				}
				if(listener != null)
					listener.onSuccess(list);
			}else{
				if(listener != null)
					listener.onFailed();
			}
		}else{
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}
	
	public int removeGarrery(String codeId) {
		return ZQCore.removeGarrery(codeId);
	}
	
	public int modifyGarrery(String codeId,String content) {
		return ZQCore.modifyGarrery(codeId,content);
	}
	
	/**
	 * Runs on the calling thread. A null or empty list returns without any callback. The isLoading
	 * flag is only passed on to ZQCore. Code 0 gives onSuccess, any other code gives onFailed, and
	 * an exception during conversion or upload also gives onFailed.
	 */
	public void uploadContacts(final List<VcardBean> list , boolean isLoading , final ZQVCardListener listener) {
		if (list != null) {
			int count = list.size();
			try {
				if (count > 0) {
					List<ZQParamsExt> extList = new ArrayList<ZQParamsExt>();
					for (VcardBean contactsBean : list) {
						extList.add(contactsBean.contactsToParams());
					}
					int code = ZQCore.uploadContacts(extList,isLoading);
					if (code == 0) {
						if(listener != null)
							listener.onSuccess();
					} else {
						if(listener != null)
							listener.onFailed();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(listener != null)
					listener.onFailed();
			}
		}
	}
	
	/**
	 * Returns -1 without a binder and, unlike most methods here, logs nothing. The local contact
	 * is removed only after the server returns 0.
	 */
	public int removeContact(String jid) {
		int code = -1;
		if(mXmppBinder != null){
			code = ZQCore.removeContact(jid);
			if(code == 0){
				CardManager.getInstance().removeContact(mXmppBinder.getContext(), jid);
			}
		}
		return code;
	}
	
	/**
	 * On server success, the local card is updated under key "a0144" with the flag false. This
	 * happens only when the bean has a non-empty cid, because the cid selects the row.
	 */
	public int modifyContact(VcardBean vcardBean) {
		int code = -1;
		if(mXmppBinder != null){
			code = ZQCore.modifyContact(vcardBean.vcardBeanToParams());
			if(code == 0){
				if (!TextUtils.isEmpty(vcardBean.getCid())) {
					CardManager.getInstance().updateVcard(mXmppBinder.getContext(), vcardBean, "a0144", vcardBean.getCid(), false);
				}
			}
		}
		return code;
	}
	
	/**
	 * isLoading picks the binder's executes, otherwise the runnable runs on the calling thread. An
	 * empty server list is reported as onFailed, the same as a null one.
	 */
	public void downLoadContacts(final List<VcardBean> vcardBeans , boolean isLoading , final ZQVCardListener listener) {
		if (mXmppBinder != null) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					List<ZQParamsExt> extList = ZQCore.getContact();
					if (extList != null) {
						if (extList.size() > 0) {
							for (ZQParamsExt ext : extList) {
								VcardBean vBean = new VcardBean();
								vBean.paramsToVcardBean(ext);
								vcardBeans.add(vBean);
							}
							if(listener != null)
								listener.onSuccess();
						} else {
							if(listener != null)
								listener.onFailed();
						}
					}else{
						if(listener != null)
							listener.onFailed();
					}
				}
			};
			if(isLoading){
				mXmppBinder.executes(runnable);
			}else{
				runnable.run();
			}
		} else {
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}
	
	/**
	 * Passes the raw server list, which may be null, to the binder, which saves it and reports to
	 * the listener. isLoading chooses between executes and a direct run, as in downLoadContacts.
	 */
	public void downLoadContactsToLocal(boolean isLoading , final ZQVCardListener listener) {
		if (mXmppBinder != null) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					final List<ZQParamsExt> eList = ZQCore.getContact();
					mXmppBinder.saveContactsToLocal(eList, listener);
				}
			};
			if(isLoading){
				mXmppBinder.executes(runnable);
			}else{
				runnable.run();
			}
		} else {
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}
	
	/**
	 * Reads contacts from the local store. Unlike the two methods above, isLoading true uses
	 * execute and not executes. An empty cursor gives onFailed, and an exception is only printed,
	 * with no callback.
	 */
	public void getContacts(final List<VcardBean> beans , boolean isLoading , final ZQVCardListener listener) {
		if (mXmppBinder != null) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					Cursor cursor = null;
					try {
						cursor = CardManager.getInstance().queryContacts(mXmppBinder.getContext());
						if (cursor != null && cursor.getCount() != 0) {
							while (cursor.moveToNext()) {
								VcardBean vcardBean = new VcardBean();
								vcardBean.serVcardBeanByCusor(cursor);
								beans.add(vcardBean);
							}
							if(listener != null)
								listener.onSuccess();
						} else {
							if(listener != null)
								listener.onFailed();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						if(cursor != null)
							cursor.close();
					}
				}
			};
			if(isLoading){
				mXmppBinder.execute(runnable);
			}else{
				runnable.run();
			}
		} else {
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}
	
	/**
	 * InUtils.getJid normalizes the id before it goes into the blocking item. The result is true
	 * only when ZQCore returns 0.
	 */
	public boolean blockMessage(final String jid) {
		ZQParamsExt params = new ZQParamsExt();
		params.addParam("jid", InUtils.getJid(jid));
		return ZQCore.addBlockingItem(params) == 0;
	}
	
	public boolean cancelBlockMessage(String jid) {
		ZQParamsExt params = new ZQParamsExt();
		params.addParam("jid", InUtils.getJid(jid));
		return ZQCore.removeBlockingItem(params) == 0;
	}
	
	/**
	 * Normalizes the id the same way blockMessage does, so lookups match how items were stored.
	 */
	public boolean isBlockedMessage(String jid) {
		return ZQCore.isBlocked(InUtils.getJid(jid));
	}
	
	public List<String> blockedList() {
		return ZQCore.privacyList();
	}

	/**
	 * Inserts a row only when queryMsg finds none for this cid. An existing row, an exception or a
	 * missing binder all return false. Both "a0301" and "a0302" get the current user id, "a0306"
	 * and "a0307" share one timestamp, and "a0309" is "subscribe" or "general" depending on
	 * isSubscribe.
	 */
	public boolean insertChatMsgToLocal(String cid, String msg,String msgPass, boolean isSubscribe) {
		Cursor mCursor = null;
		if (mXmppBinder != null) {
			try {
				mCursor = ChatLogCleaner.getInstance().queryMsg(mXmppBinder.getContext(),
						cid);
				if (mCursor == null || mCursor.getCount() <= 0) {
					ContentValues values = new ContentValues();
					values.put("a0301", getUserId());
					values.put("a0302", getUserId());
					values.put("a0303", msgPass);
					values.put("a0305", cid);
					long currentTime = System.currentTimeMillis();
					values.put("a0307", currentTime);
					values.put("a0306", currentTime);
					values.put("a0304", msg);
					if(isSubscribe)
						values.put("a0309", "subscribe");
					else
						values.put("a0309", "general");
					mXmppBinder.getContext().getContentResolver()
							.insert(ChatLogProvider.CONTENT_URI, values);
				} else {
					return false;
				}
			} catch (Exception e) {
				return false;
			} finally {
				if (mCursor != null) {
					mCursor.close();
				}
			}
		} else {
			ZQXmppLog.getInstance().w("please set Background service first.");
			return false;
		}
		return true;
	}
	
	/**
	 * Uses the three-argument overload with a time of 5000 ms.
	 */
	public void sendMessage(String jid, String msg) {
		sendMessage(jid, msg, 5000L);
	}
	
	public void sendFile(String to, String displayName ,int type,int pId,boolean isCustom){
		if (mXmppBinder != null) {
			mXmppBinder.sendFile(to, displayName, type, pId, isCustom);
		} else {
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}

	/**
	 * Needs the binder set, because it takes the binder's context without a null check. The row is
	 * inserted with status 0 under the new id before the send, so the chat log shows the message
	 * even if sending fails.
	 */
	public void sendMessage(final String to, final String msg,final long time) {
		final String id;
		ZQXmppLog.getInstance().i("send message 1");
		id = ZQCore.getMsgId();
		ZQXmppLog.getInstance().i("send message 2");
		ChatLogCleaner.getInstance().insertMsg(mXmppBinder.getContext(), id, to,
				getUserId(), msg, "general",
				Calendar.getInstance().getTime(), 0);
		ZQXmppLog.getInstance().i("send message 3");
		int code = ZQCore.sendMessage(id, msg, to);
		ZQXmppLog.getInstance().i("send message code:" + code);
		// A non-zero send code sets the row's status to -1, and code 0 sets it to 2.
		if (code != 0) {
			ChatLogCleaner.getInstance().updateMessageStatus(mXmppBinder.getContext(), id, -1);
		} else {
			ChatLogCleaner.getInstance().updateMessageStatus(mXmppBinder.getContext(), id, 2);
		}
	}
	
	/**
	 * Uses the four-argument overload with a time of 5000 ms.
	 */
	public void resendMessage(String id, String to, String msg) {
		resendMessage(id, to, msg, 5000L);
	}
	
	/**
	 * Reuses the caller's id, so the existing chat-log row is updated instead of a new one being
	 * added. The status goes back to 0 before the send, then to -1 or 2 by the same rule as
	 * sendMessage.
	 */
	public void resendMessage(final String id, final String to,final String msg,final long time) {
		ChatLogCleaner.getInstance().updateMessageStatus(mXmppBinder.getContext(), id, 0);
		int code = ZQCore.sendMessage(id, msg, to);
		ZQXmppLog.getInstance().i("resend message code:" + code);
		if (code != 0) {
			ChatLogCleaner.getInstance().updateMessageStatus(mXmppBinder.getContext(), id, -1);
		} else {
			ChatLogCleaner.getInstance().updateMessageStatus(mXmppBinder.getContext(), id, 2);
		}
	}
	
	public int getSubscribeMessageCount() {
		return ZQCore.getSubscribeMessageCount();
	}
	
	/**
	 * Uses the two-argument overload with a 5000 ms delay.
	 */
	public void sendSubscribeMessage(String to) {
		sendSubscribeMessage(to, 5000L);
	}

	/**
	 * Inserts a "subscribe" row in which the current user id is both the sender and the message
	 * body. It then sends at once but updates the status only after the given delay: a null result
	 * from ZQCore gives -1, and any other result gives 2. With the default 5000 ms, the row stays
	 * at status 0 for about five seconds.
	 */
	public void sendSubscribeMessage(String to,final long time) {
		final String id = ZQCore.getMsgId();
		ChatLogCleaner.getInstance().insertMsg(mXmppBinder.getContext(), id, to,
				getUserId(), getUserId(), "subscribe",
				Calendar.getInstance().getTime(), 0);
		final ZQParamsExt sent = ZQCore.sendSubscribeMessage(id, to);
		getBackgroundService().executeDelayed(new Runnable() {
			public void run() {
				ChatLogCleaner.getInstance().updateMessageStatus(mXmppBinder.getContext(), id, sent == null ? -1 : 2);
			}
		}, time);
	}
	
	public void resendSubscribeMessage(String to, String msg) {
		resendSubscribeMessage(to, msg, 5000L);
	}
	
	/**
	 * Sets the existing row back to status 0, sends again with the same id, and applies the same
	 * delayed status rule as sendSubscribeMessage.
	 */
	public void resendSubscribeMessage(final String id, final String to,final long time) {
		ChatLogCleaner.getInstance().updateMessageStatus(mXmppBinder.getContext(), id, 0);
		final ZQParamsExt sent = ZQCore.sendSubscribeMessage(id, to);
		getBackgroundService().executeDelayed(new Runnable() {
			public void run() {
				ChatLogCleaner.getInstance().updateMessageStatus(mXmppBinder.getContext(), id, sent == null ? -1 : 2);
			}
		}, time);
	}
	
	/**
	 * Acts only when exactly one stored row matches the cid; zero or several matches return 0
	 * without sending. It gives the row a new message id, found by the row's first column,
	 * refreshes the conversation from the row's columns with a time of 0, and then sends either a
	 * general or a subscribe message built from the row. Only an exception returns -1.
	 */
	public int sendChatMsgFromLocal(String cid, boolean isCardChat) {
		Cursor mCursor = null;
		String id = null;
		try {
			mCursor = ChatLogCleaner.getInstance().queryMsg(mXmppBinder.getContext(),
					cid);
			if (mCursor != null && mCursor.getCount() == 1) {
				mCursor.moveToFirst();
				id = ZQCore.getMsgId();
				ChatLogCleaner.getInstance().updateMsgId(mXmppBinder.getContext(), id,
						mCursor.getLong(0));
				ConversationCleaner.getInstance().updateConversation(mXmppBinder.getContext(),
						mCursor.getString(mCursor.getColumnIndex("a0302")),
						mCursor.getString(mCursor.getColumnIndex("a0303")),
						mCursor.getString(mCursor.getColumnIndex("a0309")),
						mCursor.getString(mCursor.getColumnIndex("a0304")), 0l);
				if(!isCardChat){
					int code = ZQCore.sendMessage(id, mCursor.getString(mCursor.getColumnIndex("a0303")),
							mCursor.getString(mCursor.getColumnIndex("a0304")));
					// Only a failed general send changes the status here; the subscribe path
					// ignores what ZQCore returns.
					if (code != 0) {
						ChatLogCleaner.getInstance().updateMessageStatus(mXmppBinder.getContext(), id,
								-1);
					}
				}else{
					ZQCore.sendSubscribeMessage(id, mCursor.getString(mCursor.getColumnIndex("a0304")));
				}
			}
		} catch (Exception e) {
			return -1;
		} finally {
			if (mCursor != null)
				mCursor.close();
		}
		return 0;
	}
	
	public void removeChatSigleRecord(String cid, String type, String msgPass,
			String notes) {
		ChatLogCleaner.getInstance().removeRecord(mXmppBinder.getContext(), cid, type, msgPass,
				notes);
	}
	
	public void removeChatMsg(String primary) {
		ChatLogCleaner.getInstance().removeMsg(mXmppBinder.getContext(), primary);
	}
	
	public void removeAllChatMsg() {
		ChatLogCleaner.getInstance().removeAll(mXmppBinder.getContext());
	}
	
	/**
	 * Changes only the "a0304" value of the first matching row, found by the id in its first
	 * column. It returns false when no row matches or an exception is thrown.
	 */
	public boolean updateChatMsgToLocal(String remark, String msg) {
		Cursor mCursor = null;
		try {
			mCursor = ChatLogCleaner.getInstance().queryMsg(mXmppBinder.getContext(),
					remark);
			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				ContentValues values = new ContentValues();
				values.put("a0304", msg);
				mXmppBinder.getContext().getContentResolver()
						.update((ContentUris.withAppendedId(ChatLogProvider.CONTENT_URI, mCursor.getLong(0))), values, null,
								null);
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return true;
	}
	
	/**
	 * Returns "" both when no row matches and when reading fails, so a caller cannot tell these
	 * cases from a stored empty message.
	 */
	public String chatMsgFromLocal(String cid) {
		Cursor mCursor = null;
		String msg = "";
		try {
			mCursor = ChatLogCleaner.getInstance().queryMsg(mXmppBinder.getContext(),
					cid);
			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				msg = mCursor.getString(mCursor.getColumnIndex("a0304"));
			}
		} catch (Exception e) {
			return "";
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return msg;
	}
	
	/**
	 * Returns null whenever no user id can be resolved, so callers must handle a null cursor. The
	 * query is limited to "general" rows, and the caller owns and must close the cursor.
	 */
	public Cursor chatMsgRecordWithLimit(int limit, String type){
		if(TextUtils.isEmpty(getUserId())){
			return null;
		}
		return ChatLogCleaner.getInstance().queryWithLimit(mXmppBinder.getContext(), limit, type,"general");
	}
	
	/**
	 * Counts only "general" rows for the cid; subscribeMsgOfJid counts the "subscribe" rows.
	 */
	public int totalChatMsgOfJid(String cid) {
		return ChatLogCleaner.getInstance().countMsg(mXmppBinder.getContext(),
				cid,"general");
	}
	
	/**
	 * Pages from the given row id onward, with the same null-cursor rule and the "general" filter.
	 */
	public Cursor chatMsgRecordWithLimit(int id, int limit,
			String remark) {
		if(TextUtils.isEmpty(getUserId())){
			return null;
		}
		return ChatLogCleaner.getInstance().queryFromIdWithLimit(mXmppBinder.getContext(), id, limit, remark,"general");
	}
	
	/**
	 * Same paging as chatMsgRecordWithLimit, but filtered to "subscribe" rows.
	 */
	public Cursor subscribeRecordWithLimit(int limit ,String remark) {
		if(TextUtils.isEmpty(getUserId())){
			return null;
		}
		return ChatLogCleaner.getInstance().queryWithLimit(mXmppBinder.getContext(), limit,remark, "subscribe");
	}
	
	public int subscribeMsgOfJid(String cid) {
		return ChatLogCleaner.getInstance().countMsg(mXmppBinder.getContext(),
				cid, "subscribe");
	}
	
	/**
	 * Pages "subscribe" rows from the given row id onward; null when no user id can be resolved.
	 */
	public Cursor subscribeRecordWithLimit(int id, int limit , String remark) {
		if(TextUtils.isEmpty(getUserId())){
			return null;
		}
		return ChatLogCleaner.getInstance().queryFromIdWithLimit(mXmppBinder.getContext(), id, limit,remark, "subscribe");
	}
	
	/**
	 * Does nothing and logs nothing when no binder is set.
	 */
	public void resend(String id, String jid) {
		if (mXmppBinder != null) {
			mXmppBinder.resend(id, jid);
		}
	}
	
	/**
	 * This and the conversation methods below need the binder set, because they read its context
	 * with no null check.
	 */
	public Cursor getConversations() {
		return ConversationCleaner.getInstance().queryAll(mXmppBinder.getContext());
	}
	
	public Cursor getConversationsByType(int isChatUs) {
		return ConversationCleaner.getInstance().queryByType(mXmppBinder.getContext(),
				isChatUs);
	}
	
	/**
	 * Passes an empty string and a time of 0 along with the caller's dealt value and id.
	 */
	public void setConversationDealt(int id, int dealt, String cid) {
		ConversationCleaner.getInstance().setDealt(mXmppBinder.getContext(), cid, dealt,
				"", id, 0l);
	}

	/**
	 * Clears unread state for the cid with kind 1; clearUnReadSubscribeMsgFor uses kind 2.
	 */
	public void clearUnReadMsgFor(String cid) {
		ConversationCleaner.getInstance().clearUnread(mXmppBinder.getContext(), cid,
				1);
	}
	
	public void clearUnReadSubscribeMsgFor(String cid) {
		ConversationCleaner.getInstance().clearUnread(mXmppBinder.getContext(), cid,
				2);
	}
	
	public int totalUnReadMsgFor(String cid) {
		return ConversationCleaner.getInstance().countUnread(mXmppBinder.getContext(),
				cid);
	}
	
	/**
	 * Values 0, 2 and 3 are passed to countUnreadByType unchanged. Any other value, such as 1,
	 * counts unread items across all conversations with a null exclusion list.
	 */
	public int totalUnReadByType(int id) {
		if (id == 0) {
			return ConversationCleaner.getInstance().countUnreadByType(mXmppBinder.getContext(), 0);
		} else if (id == 2) {
			return ConversationCleaner.getInstance().countUnreadByType(mXmppBinder.getContext(), 2);
		} else if (id == 3) {
			return ConversationCleaner.getInstance().countUnreadByType(mXmppBinder.getContext(), 3);
		}
		return ConversationCleaner.getInstance().countUnreadExcept(mXmppBinder.getContext(), null);
	}
	
	public int totalUnReadRosterMsgExcept(List<String> list) {
		return ConversationCleaner.getInstance().countUnreadExcept(mXmppBinder.getContext(), list);
	}
	
	public void removeConversation(String cid,int id) {
		ConversationCleaner.getInstance().remove(mXmppBinder.getContext(), cid,id);
	}
	
	public void removeAllConversation() {
		ConversationCleaner.getInstance().removeAll(mXmppBinder.getContext());
	}
	
	/**
	 * Sends a GET with the channel and platform through the binder's executes; the listener gets
	 * the raw response.
	 */
	public void checkUpdate(final YiHttpResponseListener listener){
		if (mXmppBinder != null) {
			YiHttpRequest request = new YiHttpRequest(
					ZQHttpConstant.PATH_CHECK,
					YiHttpRequestMode.MODE_GET);
			request.addParam("channel",ZQXmppConstant.CHANNEL);
			request.addParam("platform","android");
			mXmppBinder.executes(request, listener);
		} else {
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}

	/**
	 * Sends a GET with the phone number as "username" plus the version, channel and platform.
	 * smsCodeForget below builds the same parameters for a different path.
	 */
	public void smsCodeRegister(String phoneNumber,
			final YiHttpResponseListener listener) {
		if (mXmppBinder != null) {
			YiHttpRequest request = new YiHttpRequest(
					ZQHttpConstant.PATH_SMSCODE_REGISTER,
					YiHttpRequestMode.MODE_GET);
			request.addParam("username", phoneNumber);
			request.addParam("version", ZQXmppConstant.VERSION);
			request.addParam("channel", ZQXmppConstant.CHANNEL);
			request.addParam("platform", "android");
			mXmppBinder.execute(request, listener);
		} else {
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}
	
	public void smsCodeForget(String phoneNumber,
			final YiHttpResponseListener listener) {
		if (mXmppBinder != null) {
			YiHttpRequest request = new YiHttpRequest(
					ZQHttpConstant.PATH_SMSCODE_FORGET,
					YiHttpRequestMode.MODE_GET);
			request.addParam("username", phoneNumber);
			request.addParam("version", ZQXmppConstant.VERSION);
			request.addParam("channel", ZQXmppConstant.CHANNEL);
			request.addParam("platform", "android");
			mXmppBinder.execute(request, listener);
		} else {
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}
	
	public void zqDocument(String type,
			final YiHttpResponseListener listener) {
		if (mXmppBinder != null) {
			YiHttpRequest request = new YiHttpRequest(
					ZQHttpConstant.PATH_PROTOCOL,
					YiHttpRequestMode.MODE_GET);
			request.addParam("type", type);
			mXmppBinder.execute(request, listener);
		} else {
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}
	
	/**
	 * Parameters go to query keys in order: pageIndex is sent as "fid", tagId as "limit",
	 * readcount as "uid", and showAll as "isshow".
	 */
	public void getTag(String pageIndex, String tagId, String readcount,int showAll,
			final YiHttpResponseListener listener) {
		if (mXmppBinder != null) {
			YiHttpRequest request = new YiHttpRequest(
					ZQHttpConstant.PATH_TAG,
					YiHttpRequestMode.MODE_GET);
			request.addParam("fid", pageIndex);
			request.addParam("limit", tagId);
			request.addParam("uid", readcount);
			request.addParam("isshow", showAll);
			mXmppBinder.execute(request, listener);
		} else {
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}
	
	/**
	 * Same request with "isshow" set to 1; getMoreTag sends 0.
	 */
	public void getTag(String pageIndex, String tagId, String uid, final YiHttpResponseListener listener) {
		getTag(pageIndex, tagId, uid, 1, listener);
	}
	
	public void getMoreTag(String pageIndex, String tagId, String uid,final YiHttpResponseListener listener) {
		getTag(pageIndex, tagId, uid, 0, listener);
	}

	/**
	 * Blocks the calling thread on a synchronous HTTP call. It retries once only when the first
	 * response has a non-zero error code. A successful response with bad JSON is not retried and
	 * falls through to the local clock.
	 */
	public long getServerTimeStamp() {
		long time = 0;
		YiHttpRequest request = new YiHttpRequest(
				ZQHttpConstant.PATH_SYSTEM_DATA,
				YiHttpRequestMode.MODE_GET);
		YiHttpResponse response = null;
		response = YiHttpSyncClient.execute(request);
		if (response.getErrorCode() == 0) {
			String ret = response.getResponse();
			if (ret != null) {
				try {
					JSONObject json = new JSONObject(ret);
					// Reads "serverdate" as a string and parses it as a long.
					time = Long.valueOf((String) json.getString("serverdate"));
					return time;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			request = new YiHttpRequest(
					ZQHttpConstant.PATH_SYSTEM_DATA,
					YiHttpRequestMode.MODE_GET);
			response = YiHttpSyncClient.execute(request);
			if (response.getErrorCode() == 0) {
				String ret = response.getResponse();
				if (ret != null) {
					try {
						JSONObject json = new JSONObject(ret);
						time = Long.valueOf((String) json.getString("serverdate"));
						return time;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// The fallback is local time in whole seconds; for example, 5123 ms gives 5.
		return (new Date().getTime() / 1000L);
	}
	
	/**
	 * agentId is sent as "uid", together with type "0", the network and the phone version, through
	 * the binder's executes.
	 */
	public void setActiveUser(String agentId , final YiHttpResponseListener listener) {
		if (mXmppBinder != null) {
			YiHttpRequest request = new YiHttpRequest(
					ZQHttpConstant.ACTIVE_USER,
					YiHttpRequestMode.MODE_GET);
			request.addParam("uid", agentId);
			request.addParam("channel", ZQXmppConstant.CHANNEL);
			request.addParam("version", ZQXmppConstant.VERSION);
			request.addParam("platform", "android");
			request.addParam("type", "0");
			request.addParam("network", ZQXmppConstant.NETWORK);
			request.addParam("phoneversion", ZQXmppConstant.PHONEVERSION);
			mXmppBinder.executes(request, listener);
		} else {
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}

	/**
	 * The password is sent as its MD5 hex digest, never in plain form, and notes is sent as
	 * "nickname".
	 */
	public void register(String username, String password, String smsCode,
			String notes, final YiHttpResponseListener listener) {
		if (mXmppBinder != null) {
			YiHttpRequest request = new YiHttpRequest(
					ZQHttpConstant.PATH_REGISTER,
					YiHttpRequestMode.MODE_GET);
			request.addParam("username", username);
			request.addParam("password", Md5Utils.md5Hex(password));
			request.addParam("version", ZQXmppConstant.VERSION);
			request.addParam("platform", "android");
			request.addParam("channel", ZQXmppConstant.CHANNEL);
			request.addParam("network", ZQXmppConstant.NETWORK);
			request.addParam("smscode", smsCode);
			request.addParam("phoneversion",ZQXmppConstant.PHONEVERSION);
			request.addParam("nickname",notes);
			mXmppBinder.execute(request, listener);
		} else {
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}
	
	/**
	 * Like register, sends the new password as its MD5 hex digest under "newpwd".
	 */
	public void forgetPasswd(String username, String smsCode,
			String password, final YiHttpResponseListener listener) {
		if (mXmppBinder != null) {
			YiHttpRequest request = new YiHttpRequest(
					ZQHttpConstant.PATH_FORGET_PASSWORD,
					YiHttpRequestMode.MODE_GET);
			request.addParam("username", username);
			request.addParam("smscode", smsCode);
			request.addParam("newpwd", Md5Utils.md5Hex(password));
			mXmppBinder.execute(request, listener);
		} else {
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}
	
	public void scheduleAutoLogin(){
		if(mXmppBinder != null){
			mXmppBinder.scheduleAutoLogin();
		}else{
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}
	
	/**
	 * Runs the ZQCore ping inside a runnable handed to the binder's execute, not on the calling
	 * thread.
	 */
	public void requestPing(){
		if(mXmppBinder != null){
			mXmppBinder.execute(new Runnable() {
				@Override
				public void run() {
					ZQCore.ping();
				}
			});
		}else{
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}
	
	/**
	 * Hands the bean to the binder, unlike setUserInfo, which calls ZQCore directly with the
	 * current user id.
	 */
	public void setUserInfoByService(VcardBean bean){
		if(mXmppBinder != null){
			mXmppBinder.setUserInfo(bean);
		}else{
			ZQXmppLog.getInstance().w("please set Background service first.");
		}
	}
}

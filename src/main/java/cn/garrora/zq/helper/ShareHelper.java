/*
 * Sends either plain text or a post card to a friend as a chat message. The three share methods
 * map their entities onto sendDynamic, which builds the card JSON with the sender's display name
 * and passes the message to send. send delivers it through the chat manager and reports success or
 * failure with a toast posted to the main thread.
 */
package cn.garrora.zq.helper;

import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import cn.garrora.zq.R;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.entity.Feed;
import cn.garrora.zq.entity.Post;
import cn.garrora.zq.entity.PostStats;

/**
 * 把动态或链接作为聊天消息分享给好友。
 * 动态消息带属性 isDynamic=true 和 content（did、uid、content、piclist、username，公益广播另有 title 和 object），
 * 聊天页据此显示分享卡片并打开动态。
 */
public class ShareHelper {

	/** 第一个非空的字符串 */
	public static String firstNonEmpty(String first, String second, String third) {
		if (!TextUtils.isEmpty(first)) {
			return first;
		}
		if (!TextUtils.isEmpty(second)) {
			return second;
		}
		return third;
	}

	public static void shareNearDynamic(Context context, Post post, String toUid, String toName) {
		// Only posts of type 2 pass a title, which makes sendDynamic mark the card as a broadcast.
		sendDynamic(context, post.getId(), post.getUid(), post.getContent(), post.getPicList(),
				post.getType() == 2 ? post.getTitle() : null, toUid, toName);
	}

	public static void shareNewsDynamic(Context context, PostStats post, String toUid, String toName) {
		// Here a welfare flag of 1 decides whether a title is passed.
		sendDynamic(context, post.getId(), post.getUid(), post.getContent(), post.getImages(),
				post.getWelfare() == 1 ? post.getTitle() : null, toUid, toName);
	}

	public static void shareMineDynamic(Context context, Feed feed, String toUid, String toName) {
		// Feeds never pass a title, so their cards never get the broadcast fields.
		sendDynamic(context, feed.getId(), feed.getUid(), feed.getContent(), feed.getPictures(),
				null, toUid, toName);
	}

	/** 发送一条文字消息 */
	public static void sendShareMessage(Context context, String toUid, String text, String toName) {
		send(context, EMMessage.createTxtSendMessage(text, toUid), toName);
	}

	private static void sendDynamic(Context context, String did, String uid, String content,
			List<String> pictures, String title, String toUid, String toName) {
		try {
			JSONObject json = new JSONObject();
			json.put("did", did);
			json.put("uid", uid);
			json.put("content", content);
			JSONArray piclist = new JSONArray();
			// Null pictures still give an empty piclist array, so receivers always find the key.
			if (pictures != null) {
				for (String key : pictures) {
					piclist.put(key);
				}
			}
			json.put("piclist", piclist);
			json.put("username", currentName(context));
			// Only a non-null title adds title and object "radio".
			if (title != null) {
				json.put("title", title);
				json.put("object", "radio");
			}
			// The post text is also the message body, so a client that ignores the attributes
			// still shows it.
			EMMessage message = EMMessage.createTxtSendMessage(content, toUid);
			message.setAttribute("isDynamic", true);
			message.setAttribute("content", json.toString());
			send(context, message, toName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 当前用户的昵称，没有时用众圈号 */
	private static String currentName(Context context) {
		try {
			JSONObject info = new JSONObject(UserAccount.getCurrent(context).getJsonInfo());
			// optString gives "" for missing keys, so a user with no nickname falls back to
			// zqcardid, and a user with neither gets "".
			return firstNonEmpty(info.optString("nickname"), info.optString("zqcardid"), "");
		} catch (JSONException e) {
			return "";
		}
	}

	private static void send(Context context, EMMessage message, final String toName) {
		// With the application context, the callback can still toast after the calling screen is
		// gone.
		final Context appContext = context.getApplicationContext();
		// Toasts are posted to a main-looper handler, so they show on the UI thread whichever
		// thread runs the callback.
		final Handler handler = new Handler(Looper.getMainLooper());
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// share_to_friend is formatted with the recipient's name.
				toast(handler, appContext, appContext.getString(R.string.share_to_friend, toName));
			}

			@Override
			public void onError(int code, String error) {
				toast(handler, appContext, appContext.getString(R.string.retweet_error));
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	private static void toast(Handler handler, final Context context, final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}

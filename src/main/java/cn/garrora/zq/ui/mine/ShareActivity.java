/*
 * Hosts a web page for the share-to-earn feature in a WebView and connects it to native code.
 * loadData registers a JavaScript bridge named "zq", then loads the page with an encrypted user
 * id: the logged-in user's, or the tourist id otherwise. The page calls jshare to hand over share
 * data, which turns on a title-bar share button, or calls jchat to open a one-to-one or group
 * chat. Bridge calls are posted to the activity's handler, and share data is kept in fields until
 * the button is pressed.
 */
package cn.garrora.zq.ui.mine;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.garrora.zq.R;
import cn.garrora.zq.common.AppConfig;
import cn.garrora.zq.common.ShareType;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.helper.FriendsLoader;
import cn.garrora.zq.helper.GroupLoader;
import cn.garrora.zq.entity.FriendsBean;
import cn.garrora.zq.entity.GroupBean;
import cn.garrora.zq.ui.base.BaseWebViewActivity;
import cn.garrora.zq.ui.news.ChatActivity;
import cn.garrora.util.DesCipher;
import cn.garrora.util.ShareHelper;

import com.dalvitec.support.util.YiLog;

/**
 * 分享赚钱
 */
public class ShareActivity extends BaseWebViewActivity {
	// 官方地址
	private static final String URL = "http://server.example/hs_zqweb/html/circleszq.jsp";
	/**
	 * Full URL that was loaded, with the encrypted uid query appended.
	 */
	private String mPath;
	private String mUid;
	/**
	 * Filled only by jshare; until it runs mShareUrl is null and the title-bar button shares
	 * nothing.
	 */
	private String mShareTitle, mShareContent, mShareUrl, mShareLogoUrl;

	@Override
	public void processHandlerMessage(Message msg) {
	}

	@Override
	public void loadData() {
		// The bridge is added before loadUrl so the page's scripts can reach it under the name
		// "zq" from the first load.
		mWebView.addJavascriptInterface(new DemoJavaScriptInterface(), "zq");
		if (UserAccount.isLoggedIn(this)) {
			UserAccount ua = UserAccount.getCurrent(this);
			try {
				// The uid goes into the query only in encrypted form; if encryption throws, the
				// exception is printed and no page is loaded.
				mUid = DesCipher.encrypt(ua.getUid());
				mPath = URL + "?tid=-1&uid=" + mUid;
				mWebView.loadUrl(mPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// A visitor who is not logged in is identified by the tourist uid from AppConfig,
			// encrypted the same way.
			try {
				mUid = DesCipher.encrypt(AppConfig.getInstance(this)
						.getTouristUid());
				mPath = URL + "?tid=-1&uid=" + mUid;
				mWebView.loadUrl(mPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onTitleBarRightBtnClick(View view) {
		super.onTitleBarRightBtnClick(view);

		// Sharing needs a URL from jshare; the URL is passed as both the first and last arguments,
		// and the stored title is not passed.
		if (!TextUtils.isEmpty(mShareUrl)) {
			ShareHelper.getInstance(this).share(mShareUrl, mShareContent,
					mShareLogoUrl, ShareType.SHARE_MAKE_MONEY, mShareUrl);
		}
	}

	@Override
	protected void initDatas() {
		setTitle(R.string.me_share);
	}

	@Override
	protected void installListeners() {

	}

	@Override
	protected void uninstallListeners() {
	}

	final class DemoJavaScriptInterface {
		/**
		 * 分享逻辑
		 * 
		 * @param title
		 * @param content
		 * @param url
		 * @param logoUrl
		 */
		@JavascriptInterface
		public void jshare(final String title, final String content,
				final String url, final String logoUrl) {
			YiLog.getInstance().i("share url:" + url);
			// isJsCall is set at once on the calling thread; the field updates and the button
			// change wait for the handler.
			isJsCall = true;
			getHandler().post(new Runnable() {

				@Override
				public void run() {
					mShareTitle = title;
					mShareContent = content;
					mShareUrl = url;
					mShareLogoUrl = logoUrl;
					setTitleBarRightBtnText(getString(R.string.wobbleShare));
				}
			});
		}

		/**
		 * 跳转到聊天页面
		 * 
		 * @param thirdUid
		 * @param type
		 */
		@JavascriptInterface
		public void jchat(final String thirdUid, final int type) {
			YiLog.getInstance().i("share thirdUid:" + thirdUid);
			YiLog.getInstance().i("share type:" + type);
			isJsCall = true;
			getHandler().post(new Runnable() {

				@Override
				public void run() {
					// type 0 treats thirdUid as a friend id and type 1 as a group id; any other
					// value does nothing, and load failures are silently ignored.
					if (type == 0) {
						// 单聊
						FriendsLoader.getInstance().loadByThirdUid(
								ShareActivity.this, thirdUid, true,
								new FriendsLoader.FriendsCallback() {

									@Override
									public void onFailure(Throwable t, int aErrorNo,
											String aMsg) {

									}

									@Override
									public void onCallLocalFriendBean(
											FriendsBean friend) {
										Intent intent = new Intent(
												ShareActivity.this,
												ChatActivity.class);
										// ChatActivity gets the id as userId and the friend's
										// display name as NICKNAME.
										intent.putExtra("userId", thirdUid);
										intent.putExtra("NICKNAME",
												friend.displayName());
										startActivity(intent);
									}
								});
					} else if (type == 1) {
						// 群聊
						GroupLoader.getInstance().loadByHxGroupId(
								ShareActivity.this, thirdUid, true,
								new GroupLoader.GroupCallback() {

									@Override
									public void onFailure(Throwable t, int errorNo,
											String msg) {

									}

									@Override
									public void onCallLocalGroupBean(GroupBean group) {
										Intent intent = new Intent(
												ShareActivity.this,
												ChatActivity.class);
										intent.putExtra("userId", thirdUid);
										intent.putExtra("NICKNAME",
												group.displayName());
										// Only the group path adds chatType 2; the one-to-one path
										// sends no chatType.
										intent.putExtra("chatType", 2);
										startActivity(intent);
									}

									@Override
									public void onErrorGroup() {
									}
								});
					}
				}
			});
		}

	}
}

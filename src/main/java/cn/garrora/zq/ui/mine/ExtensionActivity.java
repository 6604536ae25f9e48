/*
 * Hosts a web page about the promotion program and lets that page open native chat and detail
 * screens. loadData picks the page. A guest gets the introduction page with the tourist uid. A
 * logged-in user goes through check, which installs the JavaScript bridge, asks the server with a
 * signed request whether the user is a promoter, and loads either the promoter page or the
 * introduction page with the user's uid. The bridge is only added in check, so guest pages have no
 * bridge. Bridge calls post their work to the activity handler, then load a friend or group before
 * starting the next screen.
 */
package cn.garrora.zq.ui.mine;

import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.garrora.zq.R;
import cn.garrora.zq.common.AppConfig;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.entity.FriendsBean;
import cn.garrora.zq.entity.GroupBean;
import cn.garrora.zq.helper.FriendsLoader;
import cn.garrora.zq.helper.GroupLoader;
import cn.garrora.zq.ui.base.BaseWebViewActivity;
import cn.garrora.zq.ui.mail.GroupDetailActivity;
import cn.garrora.zq.ui.mail.PersonalDetailsActivity;
import cn.garrora.zq.ui.news.ChatActivity;
import cn.garrora.util.RequestSigner;

import com.dalvitec.support.util.YiLog;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtensionActivity extends BaseWebViewActivity {
	private static final String URL_INTRODUCTION = "http://portal.example/web/html/generalize_activity.html";
	/**
	 * Both page addresses get the uid appended as a single query parameter.
	 */
	private static final String URL = "http://portal.example/web/html/generalize.html";
	/**
	 * Set only once check receives a successful server reply.
	 */
	private String mUid;

	@Override
	public void processHandlerMessage(Message msg) {
	}

	@Override
	public void onTitleBarLeftBtnClick(View v) {
		super.onTitleBarLeftBtnClick(v);
		// Puts the promotion title back after the base class handles the back button.
		setTitle(R.string.me_extension);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, not key repeats, resets the title; the key is still passed to
		// the base class.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			setTitle(R.string.me_extension);
		}
		return super.onKeyDown(keyCode, event);
	}

	public void check() {
		// The page reaches the bridge under the name zq. Each call to check adds it again.
		mWebView.addJavascriptInterface(new DemoJavaScriptInterface(), "zq");
		final UserAccount account = UserAccount.getCurrent(this);
		FinalHttp fh = new FinalHttp();
		AjaxParams ap = new AjaxParams();
		ap.put("uid", account.getUid());
		ap.put("pversion", DeviceInfo.loginType);
		// The signature is computed over the parameters already put, so it must be added last.
		ap.put("sign", RequestSigner.sign(this, ap, true));

		fh.get("http://portal.example/server/user/checkextensioner.jsp", ap, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object o) {
				super.onSuccess(o);
				try {
					// A null reply is ignored. A reply that is not valid JSON or lacks the fields
					// is only logged, so the page stays blank.
					if (o != null) {
						JSONObject obj = new JSONObject(o.toString());
						int error = obj.getInt("error");
						if (error == 1) {// 1代表成功
							int isExt = obj.getInt("isectensioner");// 0代表不是，1代表是推广员
							try {
								mUid = account.getUid();
								if (isExt == 1) {
									mWebView.loadUrl(URL + "?uid=" + mUid);
								} else if (isExt == 0) {
									mWebView.loadUrl(URL_INTRODUCTION + "?uid=" + mUid);
								} else {
									showToast(ErrorMessages.getErrorMessage(error));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							showToast(ErrorMessages.getErrorMessage(error));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A network failure loads no page; only the no-network toast appears.
				super.onFailure(t, errorNo, strMsg);
				showToast(getString(R.string.no_network));
			}
		});
	}

	/**
	 * Methods called from page script. WebView runs them off the UI thread, so each one posts a
	 * Runnable to the activity handler before touching views or starting activities.
	 */
	final class DemoJavaScriptInterface {
		@JavascriptInterface
		public void jchat(String thirdUid, int type) {
			// type 0 opens a chat with a friend, type 1 a group chat; any other value does
			// nothing.
			YiLog.getInstance().i("share thirdUid:" + thirdUid);
			YiLog.getInstance().i("share type:" + type);
			isJsCall = true;
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (type == 0) {
						// Loader failures are ignored, so a friend that cannot be loaded opens
						// nothing.
						FriendsLoader.getInstance().loadByThirdUid(ExtensionActivity.this, thirdUid, true, new FriendsLoader.FriendsCallback() {
							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
							}

							@Override
							public void onCallLocalFriendBean(FriendsBean friendBean) {
								Intent intent = new Intent(ExtensionActivity.this, ChatActivity.class);
								intent.putExtra("userId", thirdUid);
								intent.putExtra("NICKNAME", friendBean.displayName());
								startActivity(intent);
							}
						});
					} else if (type == 1) {
						GroupLoader.getInstance().loadByHxGroupId(ExtensionActivity.this, thirdUid, true, new GroupLoader.GroupCallback() {
							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
							}

							@Override
							public void onCallLocalGroupBean(GroupBean groupBean) {
								Intent intent = new Intent(ExtensionActivity.this, ChatActivity.class);
								intent.putExtra("userId", thirdUid);
								intent.putExtra("NICKNAME", groupBean.displayName());
								// Only the group branch passes chatType 2; friend chats leave it
								// out.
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

		@JavascriptInterface
		public void jpromte(String thirdUid, int type) {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (type == 1) {
						Intent intent = new Intent(ExtensionActivity.this, PersonalDetailsActivity.class);
						intent.putExtra("subuid", thirdUid);
						ExtensionActivity.this.startActivity(intent);
					} else if (type == 2) {
						// Looks the group up by its own id rather than the chat group id used in
						// jchat.
						GroupLoader.getInstance().loadById(ExtensionActivity.this, thirdUid, true, new GroupLoader.GroupCallback() {

							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
							}

							@Override
							public void onErrorGroup() {
							}

							@Override
							public void onCallLocalGroupBean(GroupBean groupBean) {
								Intent intent = new Intent(ExtensionActivity.this, GroupDetailActivity.class);
								intent.putExtra("groupbean", groupBean);
								ExtensionActivity.this.startActivity(intent);
							}
						});
					}
				}
			});
		}
	}

	@Override
	public void loadData() {
		// Logged-in users get the server check first; guests get the introduction page directly,
		// without the bridge.
		if (UserAccount.isLoggedIn(this)) {
			check();
		} else {
			mWebView.loadUrl(URL_INTRODUCTION + "?uid=" + AppConfig.getInstance(this).getTouristUid());
		}
	}

	@Override
	protected void initDatas() {
		setTitle(R.string.me_extension);
	}

	@Override
	protected void installListeners() {
	}

	@Override
	protected void uninstallListeners() {
	}
}

/*
 * Shows the current user's blocked people and groups and lets each one be unblocked. loadBlacklist
 * fetches the list on a YiTaskPool thread and builds one Attachment per entry, using the friend or
 * group loader for the name and avatar. It then hands the list to the UI thread through the
 * handler as MSG_LIST_LOADED. processHandlerMessage copies it into blacklist, the same list the
 * adapter displays, and switches between the list and an empty hint. Tapping a row's cancel
 * control asks for confirmation, deletes the entry on the server on a pool thread, and posts
 * MSG_ITEM_REMOVED so the view refreshes.
 */
package cn.garrora.zq.ui.mine.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.ShieldListAdapter;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.entity.Attachment;
import cn.garrora.zq.entity.FriendsBean;
import cn.garrora.zq.entity.GroupBean;
import cn.garrora.zq.helper.FriendsLoader;
import cn.garrora.zq.helper.GroupLoader;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.NetworkUtils;
import cn.garrora.util.RequestSigner;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.dalvitec.support.task.YiTaskItem;
import com.dalvitec.support.task.YiTaskPool;
import com.dalvitec.support.task.listener.YiTaskListener;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShieldingListActivity extends CustomTitleActivity {

	/**
	 * Handler codes: MSG_LIST_LOADED carries the new List<Attachment> in msg.obj, while
	 * MSG_ITEM_REMOVED carries nothing and only refreshes the view of blacklist.
	 */
	private static final int MSG_LIST_LOADED = 1;

	private static final int MSG_ITEM_REMOVED = 2;

	/**
	 * The adapter holds this same list by reference, so it is changed in place and not reassigned
	 * after initViews. Attachment fields are reused: name holds the blocked subuid, size the type
	 * (0 person, anything else group), path the display name, url the avatar, and mimeType the
	 * group id used to unblock group messages.
	 */
	private List<Attachment> blacklist;
	private ShieldListAdapter adapter;
	private ListView listView;
	/**
	 * Shown when the list request gets no response at all; emptyHint below is for a request that
	 * succeeds but yields no entries.
	 */
	private LinearLayout emptyLayout;
	private LinearLayout emptyHint;

	/**
	 * Set by a group loader's onErrorGroup callback for the entry being built, and reset at the
	 * start of each loop pass so that one failing group does not drop later entries.
	 */
	private boolean hasGroupError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base class's onCreate, so its views exist from then on,
		// including for the findViewById calls in initViews.
		setContentView(R.layout.activity_shieldinglist);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void processHandlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_LIST_LOADED:
			// The list arrives from loadBlacklist's background task. blacklist is cleared first so
			// that a reload replaces the entries instead of appending. Example: 3 entries fill
			// blacklist, hide the hint and show the list; 0 entries leave blacklist empty and show
			// the hint.
			List<Attachment> attachments = (List<Attachment>) msg.obj;
			blacklist.clear();
			if (attachments.size() > 0 && adapter != null) {
				blacklist.addAll((List<Attachment>) msg.obj);
				emptyHint.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				emptyHint.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			// Called on both branches, so the adapter also drops its rows after a reload that
			// returned nothing.
			adapter.notifyDataSetChanged();
			break;
		case MSG_ITEM_REMOVED:
			// blacklist was already shortened on the pool thread before this message was sent;
			// when the last entry goes, the hint replaces the list.
			adapter.notifyDataSetChanged();
			if (blacklist.size() < 1) {
				emptyHint.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	protected void initViews() {
		setTitle(R.string.shieldingLis);
		setTitleBarLeftBtnText(getString(R.string.back));
		listView = (ListView) findViewById(R.id.shieldingListView);
		emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
		emptyHint = (LinearLayout) findViewById(R.id.shielingListEmpty);
		// Created here, before initDatas passes it to the adapter, so the adapter and the handler
		// share this one instance.
		blacklist = new ArrayList<Attachment>();
	}

	@Override
	protected void initDatas() {
		// This only starts the background load; the adapter is created next and receives the
		// result later through MSG_LIST_LOADED.
		loadBlacklist();
		// installListeners calls adapter.setCancelListener, so initDatas must run before it.
		adapter = new ShieldListAdapter(this, blacklist);
		listView.setAdapter(adapter);
	}

	public void loadBlacklist() {
		showProgressDialog();
		// The body runs on a YiTaskPool thread, which is why the HTTP call can be synchronous here
		// and why UI updates go through the handler or runOnUiThread.
		YiTaskPool.getInstance().execute(new YiTaskItem(new YiTaskListener() {
			@Override
			public void get() {
				super.get();
				UserAccount userAccount = UserAccount
						.getCurrent(ShieldingListActivity.this);
				FinalHttp http = new FinalHttp();
				AjaxParams params = new AjaxParams();
				// The request sends uid and pversion, and the signature is computed over those
				// before sign itself is added, so sign is not part of the signed data.
				params.put("uid", userAccount.getUid());
				params.put("pversion", DeviceInfo.loginType);
				String sign = RequestSigner.sign(ShieldingListActivity.this,
						params, true);
				params.put("sign", sign);
				Object obj = http
						.getSync(
								"http://chat-api.example/hs_zqserver/blacklist/getmyblacklist.jsp",
								params);
				if (obj != null) {
					try {
						JSONObject result = new JSONObject(obj.toString());
						int error = result.getInt("error");
						// An error value of 1 means success; any other value is turned into text
						// by ErrorMessages and shown in a dialog.
						if (error == 1) {
							JSONArray myblacklist = result
									.getJSONArray("myblacklist");
							List<Attachment> attachments = new ArrayList<Attachment>();
							for (int i = 0; i < myblacklist.length(); i++) {
								hasGroupError = false;
								JSONObject jsonObject = myblacklist
										.getJSONObject(i);
								String subuid = jsonObject.getString("subuid");
								final Attachment attachment = new Attachment();
								attachment.setName(subuid);
								// type is kept in the size field and sent back as the type
								// parameter on unblock; 0 takes the friend path, and any other
								// value the group path.
								final int type = jsonObject.getInt("type");
								attachment.setSize(type);
								if (type == 0) { // 个人
									// Fills path and url from the friend's local record. onFailure
									// does nothing, so an entry that fails here keeps only its
									// subuid and type.
									FriendsLoader.getInstance().loadById(
											ShieldingListActivity.this, subuid,
											false,
											new FriendsLoader.FriendsCallback() {
												@Override
												public void onFailure(
														Throwable arg0,
														int arg1, String arg2) {

												}

												@Override
												public void onCallLocalFriendBean(
														FriendsBean arg0) {
													attachment.setPath(arg0
															.displayName());
													attachment.setUrl(arg0
															.getFaceurl());
												}
											});
								} else {
									GroupLoader.getInstance().loadById(
											ShieldingListActivity.this, subuid,
											false, new GroupLoader.GroupCallback() {
												@Override
												public void onFailure(
														Throwable arg0,
														int arg1, String arg2) {

												}

												@Override
												public void onCallLocalGroupBean(
														GroupBean arg0) {
													attachment.setPath(arg0
															.getName());
													attachment.setUrl(arg0
															.getFaceurl());
													// The group id is stored so that unblocking can
													// later pass it to unblockGroupMessage.
													attachment.setMimeType(arg0
															.getHxgroupid());
												}

												@Override
												public void onErrorGroup() {
													hasGroupError = true;
												}
											});
								}
								// A group entry is skipped only if onErrorGroup has set the flag
								// by the time loadById returns; friend entries are never skipped.
								if(!hasGroupError){
									attachments.add(attachment);
								}
							}
							// The whole list is sent once the loop ends, even when it is empty, so
							// the handler can show the empty hint.
							Message msg = getHandler().obtainMessage(
									MSG_LIST_LOADED, attachments);
							getHandler().sendMessage(msg);
							cancelProgressDialog();
						} else {
							cancelProgressDialog();
							showMsgDialog(ErrorMessages.getErrorMessage(error));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					cancelProgressDialog();
					// With no response the screen switches to emptyLayout; loadData switches back
					// when the network is available.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listView.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}));
	}

	@Override
	protected void installListeners() {
		adapter.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each row's cancel view carries its Attachment under the key_vcard tag, which is
				// the only link from the click back to the list entry.
				final Attachment attachment = (Attachment) v
						.getTag(R.id.key_vcard);
				UserAccount userAccount = UserAccount
						.getCurrent(ShieldingListActivity.this);
				final FinalHttp http = new FinalHttp();
				final AjaxParams params = new AjaxParams();
				// Parameters and signature are built when the row is tapped, before the
				// confirmation, and the request reuses them unchanged if the user confirms.
				params.put("uid", userAccount.getUid());
				params.put("subuid", attachment.getName());
				params.put("type", attachment.getSize() + "");
				params.put("pversion", DeviceInfo.loginType);
				String sign = RequestSigner.sign(ShieldingListActivity.this,
						params, true);
				params.put("sign", sign);
				String path = attachment.getPath();
				// The prompt is confirm_cancle, then the display name, then isShielding; the
				// listener for the cancel button does nothing.
				showMsgDialog(
						getString(R.string.tip),
						new StringBuilder(getString(R.string.confirm_cancle))
								.append(path)
								.append(getString(R.string.isShielding))
								.toString(), getString(R.string.cancle),
						getString(R.string.confirm), new View.OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Network is checked only once the user confirms; without it a
								// toast is shown and nothing is sent.
								if (NetworkUtils
										.isNetworkConnected(ShieldingListActivity.this)) {
									YiTaskPool.getInstance().execute(
											new YiTaskItem(
													new YiTaskListener() {
														@Override
														public void get() {
															super.get();
															try {
																// For a group (type 1), the chat SDK's block on its
																// messages is lifted first. If that throws
																// EaseMobException, the server request is skipped
																// and the no-network toast is shown.
																if (attachment
																		.getSize() == 1) {
																	EMGroupManager
																			.getInstance()
																			.unblockGroupMessage(
																					attachment
																							.getMimeType());
																}
																Object obj = http
																		.getSync(
																				"http://chat-api.example/hs_zqserver/blacklist/deleteblack.jsp",
																				params);
																if (obj != null) {
																	try {
																		JSONObject jsonObject = new JSONObject(
																				obj.toString());
																		int error = jsonObject
																				.getInt("error");
																		// On success the same Attachment instance is removed
																		// from blacklist, and MSG_ITEM_REMOVED has the UI
																		// thread refresh the adapter and the empty state.
																		if (error == 1) {
																			blacklist
																					.remove(attachment);
																			getHandler()
																					.sendEmptyMessage(
																							MSG_ITEM_REMOVED);
																			showToast(R.string.cancle_success);
																		} else {
																			showToast(ErrorMessages
																					.getErrorMessage(error));
																		}
																	} catch (JSONException e) {
																		e.printStackTrace();
																		showToast(getString(R.string.no_network));
																	}
																}
															} catch (EaseMobException e1) {
																e1.printStackTrace();
																showToast(getString(R.string.no_network));
															}
														}
													}));
								} else {
									showToast(getString(R.string.no_network));
								}
							}
						});
			}
		});
	}

	@Override
	protected void uninstallListeners() {

	}

	/***
	 * 无网络时点击刷新
	 */
	public void loadData(View v) {
		// Reloads and at once restores the list view while hiding emptyLayout; if the new request
		// again gets no response, loadBlacklist switches back.
		if (NetworkUtils.isNetworkConnected(ShieldingListActivity.this)) {
			loadBlacklist();
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		} else {
			showToast(getString(R.string.no_network));
		}
	}
}

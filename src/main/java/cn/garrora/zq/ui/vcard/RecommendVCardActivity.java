/*
 * Recommends cards linked to the user's contacts by phone number. Each onResume fetches the
 * contacts through the SDK and sets the progress bar's maximum to their count. buildRecommendList
 * then looks up cards by each contact's phone. It keeps those with a collection flag of 0, tags
 * them with the contact's cid, and advances the progress bar once per finished lookup. The
 * collected list is sent as MSG_RECOMMEND_LOADED, and processHandlerMessage shows it or the empty
 * view. Tapping a row opens UserInfoDataActivity with the card's uid, collection flag and cid.
 */
package cn.garrora.zq.ui.vcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.BlockListAdapter;
import cn.garrora.zq.listener.CollectionListener;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppLog;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.widget.HorizontalProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐的名片
 *
 */
public class RecommendVCardActivity extends CustomTitleActivity implements CollectionListener {
	private static final int MSG_RECOMMEND_LOADED = 1;
	private ListView recommendListView;
	private List<VcardBean> recommendList;
	private BlockListAdapter recommendAdapter;

	private View emptyView;
	private TextView emptyTextView;
	private HorizontalProgressBar progressBar;

	/**
	 * Counts finished phone lookups, successful or failed. It is changed only inside Runnables
	 * posted to the handler and drives the progress bar.
	 */
	private int loadedCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_recommend_vcard);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onXmppFlag(ZQXmppFlag zQXmppFlag) {

	}

	@Override
	public void processHandlerMessage(Message msg) {
		switch (msg.what) {
			case MSG_RECOMMEND_LOADED:
				List<VcardBean> result = (List<VcardBean>) msg.obj;
				// An empty result hides the list and shows the empty view without touching
				// recommendList. A non-empty result replaces its contents.
				if (result.size() == 0) {
					recommendListView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
					recommendListView.setVisibility(View.VISIBLE);
					recommendList.clear();
					recommendList.addAll(result);
				}

				progressBar.setVisibility(View.GONE);
				if (recommendAdapter != null) {
					recommendAdapter.notifyDataSetChanged();
				}
				break;
		}
	}

	@Override
	protected void initViews() {
		setTitle(R.string.recommend_vcard);
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		recommendListView = (ListView) findViewById(R.id.recommListView);
		emptyView = findViewById(R.id.emptyView);
		emptyTextView = (TextView) findViewById(R.id.emptyTextView);
		emptyTextView.setText(R.string.search_no_recommend_vcard);
		progressBar = (HorizontalProgressBar) findViewById(R.id.progressBar);

	}

	@Override
	public void onTitleBarLeftImgBtnClick(View v) {
		super.onTitleBarLeftImgBtnClick(v);
		finish();
	}

	@Override
	protected void initDatas() {
		recommendList = new ArrayList<VcardBean>();
		// The adapter receives the activity handler.
		recommendAdapter = new BlockListAdapter(this, recommendList, true, getHandler());
		recommendListView.setAdapter(recommendAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from a user page refreshes the recommendations.
		loadRecommendations();
	}

	@Override
	protected void installListeners() {
		recommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(RecommendVCardActivity.this, UserInfoDataActivity.class);
				intent.putExtra("UID", recommendList.get(position).getUid());
				intent.putExtra("ISCOLLECTION", recommendList.get(position).getIsColection());
				intent.putExtra("RECOMMENDVCARD", recommendList.get(position).getCid());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void uninstallListeners() {

	}

	@Override
	public void onCollectionChanged(int position) {


	}


	public void loadRecommendations() {
		final List<VcardBean> contacts = new ArrayList<VcardBean>();
		ZQXmppSDK.getInstance().getContacts(contacts, true, new VcardBean.ZQVCardListener() {

			@Override
			public void onSuccess() {
				// The progress maximum is set through the handler, the same route this class uses
				// for every view change made from SDK callbacks.
				getHandler().post(new Runnable() {

					@Override
					public void run() {
						progressBar.setMax(contacts.size());
					}
				});

				List<VcardBean> recommendList = new ArrayList<VcardBean>();
				recommendList = buildRecommendList(contacts);
				ZQXmppLog.getInstance().i("recommendList:" + recommendList.size());
				Message msg = Message.obtain();
				msg.what = MSG_RECOMMEND_LOADED;
				msg.obj = recommendList;
				getHandler().sendMessage(msg);
			}

			@Override
			public void onFailed() {
				// On failure, the spinner is dropped and the empty view is shown on the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ZQXmppLog.getInstance().i("recommendList onFailed");
						progressBar.setVisibility(View.GONE);
						recommendListView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				});
			}
		});
	}

	public List<VcardBean> buildRecommendList(final List<VcardBean> contacts) {
		final List<VcardBean> recommendList = new ArrayList<VcardBean>();
		for (final VcardBean card : contacts) {
			// Skips contacts whose phone is empty or is exactly ",". Such contacts trigger no
			// lookup and do not advance the progress bar.
			if (!TextUtils.isEmpty(card.getPhone()) && !card.getPhone().equals(",")) {
				final List<VcardBean> cardList = new ArrayList<VcardBean>();
				ZQXmppSDK.getInstance().getCardListByUName(card.getPhone(), cardList, new VcardBean.ZQVCardListener() {

					@Override
					public void onSuccess() {
						if (cardList.size() > 0) {
							for (VcardBean vcardBean : cardList) {
								// Only cards with a collection flag of 0 are kept. Each one is
								// given the source contact's cid, which the click handler later
								// sends as "RECOMMENDVCARD".
								if (vcardBean.getIsColection() == 0) {
									vcardBean.setCid(card.getCid());
									recommendList.add(vcardBean);
								}
							}
						}
						getHandler().post(new Runnable() {

							@Override
							public void run() {
								loadedCount++;
								progressBar.setProgress(loadedCount);
							}
						});

					}

					@Override
					public void onFailed() {
						getHandler().post(new Runnable() {

							@Override
							public void run() {
								loadedCount++;
								progressBar.setProgress(loadedCount);
							}
						});
					}
				});
			}

		}

		return recommendList;
	}

}

/*
 * Shows a two-choice action sheet and carries out the chosen share. share stores the link, text,
 * logo key, type and bean in fields, then shows the sheet with this object as its listener. The
 * button callback later reads those fields. Each getInstance call makes a new instance, so one
 * share's fields never mix with another's.
 */
package cn.garrora.util;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import java.io.Serializable;

import cn.garrora.zq.R;
import cn.garrora.zq.common.ShareType;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dalvitec.support.widget.ActionSheet;

/**
 * 分享入口：分享给好友（选好友页，带 SHARE_TYPE 和 BEAN），或通过 ShareSDK 分享到站外
 */
public class ShareHelper implements ActionSheet.ActionSheetListener {

	private final FragmentActivity activity;
	private String url;
	private String content;
	private String logoKey;
	private ShareType type;
	private Serializable bean;

	public static ShareHelper getInstance(FragmentActivity activity) {
		return new ShareHelper(activity);
	}

	private ShareHelper(FragmentActivity activity) {
		this.activity = activity;
	}

	/**
	 * @param url 分享链接
	 * @param content 分享文字
	 * @param logoKey 配图的对象名，可为 null
	 * @param type 分享的对象类型
	 * @param bean 分享的对象（动态）或链接，分享给好友时交给选好友页
	 */
	public void share(String url, String content, String logoKey, ShareType type, Serializable bean) {
		// These fields must be set before the sheet appears, because onOtherButtonClick reads them
		// when a button is tapped.
		this.url = url;
		this.content = content;
		this.logoKey = logoKey;
		this.type = type;
		this.bean = bean;
		ActionSheet.createBuilder(activity, activity.getSupportFragmentManager())
				.setCancelButtonTitle(activity.getString(R.string.cancel))
				.setOtherButtonTitles(activity.getString(R.string.share_to_friends), activity.getString(R.string.share_to_others))
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	/**
	 * Dismissing or cancelling the sheet needs no action.
	 */
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Index 0 is the first other button, share to friends; any other index shares through
		// ShareSDK.
		if (index == 0) {
			Intent intent = new Intent();
			intent.setClassName(activity, "cn.garrora.zq.ui.mine.setting.ChooseFriendActivity");
			intent.putExtra("SHARE_TYPE", type);
			intent.putExtra("BEAN", bean);
			activity.startActivity(intent);
		} else {
			OnekeyShare oks = new OnekeyShare();
			oks.setTitle(activity.getString(R.string.app_name));
			oks.setTitleUrl(url);
			oks.setText(content);
			if (logoKey != null) {
				// Uses the full-size image URL, not a thumbnail.
				oks.setImageUrl(OssStorage.getInstance(activity).getUrl(logoKey));
			}
			oks.setUrl(url);
			oks.show(activity);
		}
	}
}

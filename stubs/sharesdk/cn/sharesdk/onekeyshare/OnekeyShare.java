package cn.sharesdk.onekeyshare;

import android.content.Context;

/**
 * 代替 ShareSDK 的 OnekeyShare：不向站外分享任何东西，各项设置和 show 都不做事。
 */
public class OnekeyShare {

	public void setTitle(String title) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
	}

	/**
	 * In the library, this opens the share panel.
	 */
	public void show(Context context) {
	}
}

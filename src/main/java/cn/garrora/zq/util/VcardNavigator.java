package cn.garrora.zq.util;

import android.content.Context;
import android.content.Intent;

import cn.garrora.zq.sdk.bean.NearServerBean;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.ui.vcard.UserInfoDataActivity;

/**
 * 打开名片页
 */
public class VcardNavigator {

	/** 服务列表里的一项 */
	public static void open(Context context, NearServerBean server) {
		Intent intent = new Intent(context, UserInfoDataActivity.class);
		intent.putExtra("UID", server.getUid());
		intent.putExtra("service", true);
		context.startActivity(intent);
	}

	public static void open(Context context, VcardBean vcard) {
		Intent intent = new Intent(context, UserInfoDataActivity.class);
		intent.putExtra("UID", vcard.getUid());
		intent.putExtra("VCARDBEAN", vcard);
		context.startActivity(intent);
	}
}

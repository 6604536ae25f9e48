/*
 * Starts the card page with the user id as an extra. A service entry also sends the service flag,
 * its address and its coordinates, and a card sends the whole bean.
 */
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

	/** 服务列表里的一项：名片页的位置行显示它的服务地址，点开在地图上看 */
	public static void open(Context context, NearServerBean server) {
		Intent intent = new Intent(context, UserInfoDataActivity.class);
		intent.putExtra("UID", server.getUid());
		intent.putExtra("service", true);
		intent.putExtra("lbsAddress", server.getLbsAddress());
		// The coordinates travel as strings, so the receiving page has to read them with
		// getStringExtra.
		intent.putExtra("latitude", String.valueOf(server.getLatitude()));
		intent.putExtra("longitude", String.valueOf(server.getLongitude()));
		context.startActivity(intent);
	}

	public static void open(Context context, VcardBean vcard) {
		Intent intent = new Intent(context, UserInfoDataActivity.class);
		intent.putExtra("UID", vcard.getUid());
		intent.putExtra("VCARDBEAN", vcard);
		context.startActivity(intent);
	}
}

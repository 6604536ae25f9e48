package com.easemob.easeui.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 代替环信 EaseUI 的 EaseShowBigImageActivity：整屏显示一张聊天图片（本地 uri，否则 remotepath），点一下关闭。
 * 阅后即焚：收到广播 BROAD_FIRE_UP（松开长按）时以 RESULT_OK 关闭，调用方据此删掉这条消息。
 */
public class EaseShowBigImageActivity extends EaseBaseActivity {
	private final BroadcastReceiver fireUpReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			EaseShowBigImageActivity.this.setResult(RESULT_OK);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setBackgroundColor(Color.BLACK);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setContentView(image);
		Uri uri = getIntent().getParcelableExtra("uri");
		String path = uri != null ? uri.toString() : getIntent().getStringExtra("remotepath");
		if (path != null) {
			ImageLoader.getInstance().displayImage(path, image);
		}
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		registerReceiver(fireUpReceiver, new IntentFilter("BROAD_FIRE_UP"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(fireUpReceiver);
		super.onDestroy();
	}
}

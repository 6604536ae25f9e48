/*
 * Landing screen for electronic tags, whose add action opens the tag selection screen and closes
 * itself.
 */
package cn.garrora.zq.ui.tag;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.ui.base.CustomTitleActivity;

/**
 * @说明 电子标签
 */
public class ElectronicTagActivity extends CustomTitleActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_electronic_tag);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onXmppFlag(ZQXmppFlag flag) {
	}

	@Override
	protected void initViews() {
		// Unlike the sibling screens, this one also runs the base initViews before setting its own
		// title bar.
		super.initViews();
		
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		setTitle(R.string.tag_elec);
	}
	
	@Override
	public void onTitleBarLeftImgBtnClick(View v) {
		super.onTitleBarLeftImgBtnClick(v);
		finish();
	}
	
	public void onAddTagClick(View v){
		Intent intent = new Intent(this, TagSelectionActivity.class);
		// Passes a TYPE of 0 to the selection screen.
		intent.putExtra("TYPE", 0);
		startActivity(intent);
		// Finishing here means Back from the selection screen skips this screen.
		finish();
	}
}

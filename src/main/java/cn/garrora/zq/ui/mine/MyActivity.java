/*
 * Offers two entries that both open MyTrendsActivity, the second with a collect extra. Whatever
 * that screen returns is passed back to this activity's caller under RESULT_CODE.
 */
package cn.garrora.zq.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import cn.garrora.zq.R;
import cn.garrora.zq.ui.base.CustomTitleActivity;

public class MyActivity extends CustomTitleActivity implements View.OnClickListener {

	private RelativeLayout	releaseLayout;
	private RelativeLayout	collectLayout;
	/**
	 * Result code used for every result forwarded to the caller, whatever the child returned.
	 */
	public static final int	RESULT_CODE	= 35;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_myactivity);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void processHandlerMessage(Message msg) {
	}

	@Override
	protected void initViews() {
		setTitle(R.string.me_myTrends);
		setTitleBarLeftBtnText(getString(R.string.back));
		releaseLayout = (RelativeLayout) findViewById(R.id.my_activity_release_layout);
		collectLayout = (RelativeLayout) findViewById(R.id.my_activity_collect_layout);
		releaseLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
	}

	@Override
	public void onTitleBarLeftBtnClick(View v) {
		// Closes without setting a result unless a child screen has already returned one.
		finish();
	}

	@Override
	protected void initDatas() {

	}

	@Override
	protected void installListeners() {

	}

	@Override
	protected void uninstallListeners() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_activity_release_layout:
			startActivityForResult(new Intent(MyActivity.this, MyTrendsActivity.class), 1);
			break;
		case R.id.my_activity_collect_layout:
			// The collect extra is what separates this entry from the release entry above; both
			// use request code 1.
			startActivityForResult(new Intent(MyActivity.this, MyTrendsActivity.class).putExtra("collect", "haha"), 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the child's data, which may be null, for any request or result code, and does
		// not finish this screen.
		setResult(RESULT_CODE, data);
	}
}

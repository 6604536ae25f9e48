/*
 * Lets the user type a custom tag and add it to the application's tag list. The confirm button in
 * the title bar checks the input, then inserts the new tag at the front of the list and closes the
 * screen. It accepts the tag only while the list holds fewer than five entries.
 */
package cn.garrora.zq.ui.tag;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.garrora.zq.R;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.bean.TagBean;
import cn.garrora.zq.ui.base.CustomTitleActivity;

import java.util.List;

/**
 * @说明    自定义标签
 */
public class CustomTagActivity extends CustomTitleActivity{

	private EditText tagEditText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_custom_tab);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		setTitleBarRightBtnText(getString(R.string.str_ok));
		
		setTitle(R.string.tag_custom);
		
		// Later read by the confirm handler, so it must be bound here first.
		tagEditText = (EditText)findViewById(R.id.tagEditView);
	}
	
	@Override
	public void onTitleBarRightBtnClick(View v) {
		super.onTitleBarRightBtnClick(v);
		// Empty input shows a hint and keeps the screen open, and nothing is added.
		if(TextUtils.isEmpty(tagEditText.getEditableText().toString())){
			showToast(R.string.please_input_tag);
			return;
		}
		
		// The list returned by the application is changed in place rather than copied.
		List<TagBean> myTabList = ((ZQApplication)getApplication()).getMyTagList();
		// At most 5 tags: a list holding 5 takes no more.
		if (myTabList.size() < 5) {
			TagBean bean = new TagBean();
			bean.setName(tagEditText.getEditableText().toString());
			// The new tag starts out marked as clicked, i.e. already selected.
			bean.setClicked(true);
			// Inserting at index 0 places the newest custom tag first. For example, a list of four
			// grows to five, and a later attempt at five is refused.
			myTabList.add(0,bean);
			finish();
		} else {
			showToast(getString(R.string.tag_selection_tip));
		}
	}

	@Override
	protected void onXmppFlag(ZQXmppFlag flag) {

	}
	
	@Override
	public void onTitleBarLeftImgBtnClick(View v) {
		super.onTitleBarLeftImgBtnClick(v);
		finish();
	}

	@Override
	public void processHandlerMessage(Message msg) {
		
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

}

/*
 * Edits the memo and the tag list of a contact card passed in the "VCARD" extra. initDatas fills
 * the memo field and builds one removable tag view for each comma-separated tag. The input dialog
 * adds a tag after checking that it is non-empty, at most five characters and not already present.
 * The tagNames list is the state shared by the tag views and the save step, and tagsModified
 * records removals. Saving sends the memo and the comma-joined tags to the SDK, then returns both
 * to the caller with result code 2.
 */
package cn.garrora.zq.ui.vcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.dialog.InputDialogManager;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppLog;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.widget.BanEmojiEditText;

import java.util.ArrayList;
import java.util.List;

public class ModifyTagActivity extends CustomTitleActivity {

	private BanEmojiEditText memoEditText;
	private BanEmojiEditText tagNamesEditText;
	
	private LinearLayout tagNamesLayout;
	private VcardBean vcard;
	
	/**
	 * Current tags in display order; each tag view's delete button removes its entry from here.
	 */
	private List<String> tagNames;
	/**
	 * Set only when a tag is deleted; added tags are caught by the list being non-empty.
	 */
	private boolean tagsModified = false;
	/**
	 * Memo text read at save time and returned in the "MENO" extra.
	 */
	private String memo;
	
	@Override
	protected void onCreate(Bundle bundle) {
		setContentView(R.layout.activity_modifytag);
		
		super.onCreate(bundle);
	}

	@Override
	public void processHandlerMessage(Message msg) {

	}

	@Override
	protected void onXmppFlag(ZQXmppFlag paramInt) {

	}

	@Override
	protected void initViews() {
		setTitle(R.string.modify_meno);
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		setTitleBarRightBtnText(getResources().getString(R.string.done));//保存
		
		memoEditText = (BanEmojiEditText)findViewById(R.id.menoEt);
		tagNamesEditText = (BanEmojiEditText)findViewById(R.id.tagNamesEt);
		tagNamesLayout = (LinearLayout)findViewById(R.id.tagNamesLL);
		
		tagNamesEditText.setmIsFilterSpecialy(true);
		memoEditText.setmIsFilterSpecialy(true);
	}

	@Override
	protected void initDatas() {
		// Without a usable VCARD extra, vcard stays null and the fields start empty.
		vcard = null;
		tagNames = new ArrayList<String>();
		
		Intent intent = getIntent();
		if(intent.getExtras() != null && intent.getExtras().getSerializable("VCARD") != null){
			vcard = (VcardBean)intent.getExtras().getSerializable("VCARD");
			memoEditText.setText(vcard.getMemo());
			
			//加载标签
			loadTagNames(vcard.getTagNames());
		}
	}

	@Override
	protected void installListeners() {

	}

	@Override
	protected void uninstallListeners() {

	}

	public void loadTagNames(String tagNames){
		if(TextUtils.isEmpty(tagNames))
			return;
		
		// For "work,friend" this gives two tags and two views.
		String[] tagNamesArrays = splitTagNames(tagNames);
		for(String tagName : tagNamesArrays){
			this.tagNames.add(tagName);
		}
		if(this.tagNames.size() > 0){
			for(int i = 0 ; i < this.tagNames.size() ; i++){
				addTagView(this.tagNames.get(i));
			}
		}
	}
	
	public void tagNamesOnclickOK(View view){
		InputDialogManager.getInstance().show(this, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputDialogManager.getInstance().dismiss();
			}
		}, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputDialogManager.getInstance().dismiss();
				// The dialog is closed first; the input is then read and validated.
				final String value = InputDialogManager.getInstance().getInputText();
				
				if(TextUtils.isEmpty(value)){
					showMsgDialog(getString(R.string.modify_tagname_empty));
				}else if(value.length() > 5){
					showMsgDialog(getString(R.string.modify_meno_too_much));
				}else{
					//需要进行重复性判断
					if(tagNames != null && tagNames.size() > 0){
						List<String> copyTagNames = new ArrayList<String>();
						copyTagNames.addAll(tagNames);
						for(int i = 0 ; i < copyTagNames.size() ; i++){
							// Exact string match, so "Work" and "work" count as different tags.
							if(tagNames.get(i).equals(value)){
								showMsgDialog(getString(R.string.modify_tagnames_equals));
								return;
							}
						}
					}
					// The list and the view are added together, so the saved tags match what is
					// shown.
					tagNames.add(value);
					addTagView(value);
				}
			}
		});
	}
	
	public void addTagView(final String tagName){
		final View tagView = createTagView();
		ImageView deleteImageView = (ImageView)tagView.findViewById(R.id.deleteTagImageView);
		deleteImageView.setVisibility(View.VISIBLE);
		
		//点击事件进行删除
		deleteImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// List.remove(Object) removes the first entry equal to this view's tag.
				tagNames.remove(tagName);
				tagsModified = true;
				tagNamesLayout.removeView(tagView);
			}
		});
		
		TextView txt = (TextView)tagView.findViewById(R.id.tagTxt);
		txt.setText(tagName);
		
		tagNamesLayout.addView(tagView);
	}

	@Override
	public void onTitleBarLeftImgBtnClick(View view) {
		super.onTitleBarLeftImgBtnClick(view);
		finish();
	}

	@Override
	public void onTitleBarRightBtnClick(View view) {
		super.onTitleBarRightBtnClick(view);
		
		// Local string that shadows the list field; it holds the joined tags and stays "" when
		// there are none.
		String tagNames = "";
		// The memo has the same 5-character limit as a tag. An empty memo skips addNote unless it
		// clears the card's memo.
		memo = memoEditText.getText().toString();
		if(!TextUtils.isEmpty(memo) || !TextUtils.isEmpty(vcard.getMemo())){
			if(memo.length() > 5){
				showMsgDialog(getString(R.string.modify_meno_too_much));
				return;
			}
			
			// A nonzero return means failure. The error is shown and the screen stays open.
			if(ZQXmppSDK.getInstance().addNote(vcard.getUid(), memo,vcard) != 0){
				showMsgDialog(getString(R.string.modify_error));
				return;
			}
		}
		
		ZQXmppLog.getInstance().i("mTagNames.size():"+this.tagNames.size());
		
		// Skips addTagNote when the card had no tags and none were removed.
		if(this.tagNames.size() > 0 || tagsModified){
			if(this.tagNames.size() > 0){
				for(int i = 0 ; i < this.tagNames.size() ; i++){
					// Joins the tags with commas, then drops the last comma: ["a","b"] gives
					// "a,b," and then "a,b". With no tags, "" is returned and addTagNote is
					// called only if tags were removed.
					tagNames += this.tagNames.get(i) + ",";
				}
				//去除最后一个逗号
				tagNames = tagNames.substring(0, tagNames.length() - 1);
			}
			
			if(ZQXmppSDK.getInstance().addTagNote(vcard.getUid(), tagNames,vcard) != 0){
				showMsgDialog(getString(R.string.modify_error));
				return;
			}
		}
		
		Intent intent = new Intent();
		intent.putExtra("MENO", memo);
		intent.putExtra("TAGNAMES", tagNames);
		// Result code 2 carries "MENO" and "TAGNAMES"; a failed SDK call returns earlier and sends
		// no result.
		setResult(2, intent);
		
		finish();
	}
	
	private View createTagView(){
		// Inflated with no parent; addTagView attaches it to tagNamesLayout.
		return LayoutInflater.from(this).inflate(R.layout.include_tag_menu_textview, null);
	}
	
	public String[] splitTagNames(String tagNames){
		// String.split drops trailing empty strings, so "a,b," gives two tags.
		return tagNames.split(",");
	}

}

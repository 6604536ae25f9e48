/*
 * Lets the user enter a group name of 2 to 12 characters, either as a step in creating a group or
 * to rename an existing one. When the intent carries a "groupbean" extra, the screen runs in
 * rename mode. In that mode the title and right button change, and a changed name is sent to the
 * update endpoint, written to the local row if one exists, and returned to the caller. Without
 * that extra, the right button passes the name and the "grouptype" extra on to GroupFaceActivity.
 * The typed text is kept in the static cachedGroupName so it survives reopening the screen, and
 * GroupTypeActivity can clear it and close this screen through activeInstance.
 */
package cn.garrora.zq.ui.mail;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.entity.GroupBean;
import cn.garrora.zq.fragment.mail.GroupFragment;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.RequestSigner;
import cn.garrora.zq.widget.CustomEditText;

import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 修改群信息，群名称Activity
 */
public class GroupNameActivity extends CustomTitleActivity{
	
	/**
	 * Set in initViews and cleared in onDestroy only while it still points at this instance, so
	 * destroying an older instance does not clear a newer one; GroupTypeActivity uses it to close
	 * this screen.
	 */
	public static GroupNameActivity activeInstance = null;
	/**
	 * Restored into the editor in initViews; GroupTypeActivity sets it to null, which
	 * TextUtils.isEmpty treats as empty.
	 */
	public static String cachedGroupName = "";//修改群信息时保存群名称。
	private CustomEditText nameEditText = null;
    private TextView nameCountView = null;//字数限制
    private LinearLayout unuseLayout = null;
	/**
	 * Non-null only when the "groupbean" extra was passed, and its presence selects rename mode in
	 * initViews.
	 */
	private GroupBean group = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_groupname);
    	super.onCreate(savedInstanceState);
	}
    @Override
    public void processHandlerMessage(Message msg) {}
	@Override
	protected void initViews()
	{	
		activeInstance = this;
		group = (GroupBean) getIntent().getSerializableExtra("groupbean");
		setTitle(R.string.mail_groupname);
		this.setTitleBarLeftBtnText(getResources().getString(R.string.back2));
		this.setTitleBarRightBtnText(this.getResources().getString(R.string.next));
		this.hideTitleBarLeftBtnImg();
		nameEditText = (CustomEditText) findViewById(R.id.group_name_editext);
        nameCountView = (TextView) findViewById(R.id.group_name_num);
        unuseLayout = (LinearLayout) findViewById(R.id.group_name_unuse_layout);
        nameEditText.addTextChangedListener(nameWatcher);
		popupKeyBoard(nameEditText);
		// In create mode the cached name refills the editor; in rename mode the lines below may
		// replace it.
		if(!TextUtils.isEmpty(cachedGroupName))nameEditText.setText(cachedGroupName);
		if(group != null)//修改群名称
		{
			setTitle(R.string.mail_groupname_modify);
			setTitleBarRightBtnText(this.getString(R.string.complete));
			setTitleBarLeftBtnText(getResources().getString(R.string.back));
			showTitleBarLeftBtnImg();
			unuseLayout.setVisibility(View.GONE);
			
			// A non-blank current name wins over the cache, which is used only when the group's
			// name is blank after trimming.
			if(!TextUtils.isEmpty(group.getName().trim()))
				nameEditText.setText(group.getName());
			else
			{
				if(!TextUtils.isEmpty(cachedGroupName))nameEditText.setText(cachedGroupName);
			}
		}
	}
	
	@Override
    public void onTitleBarLeftBtnClick(View v) {//返回
        // Saving the text before leaving lets initViews restore it the next time this screen
        // opens.
        cachedGroupName = nameEditText.getText().toString();
        super.onTitleBarLeftBtnClick(v);
    }
    
    @Override
    public void onTitleBarRightBtnClick(View v) {
    	
    	String newName = nameEditText.getText().toString();
        cachedGroupName = newName;
        // Only the 2-character minimum is checked on submit; the 12-character maximum is enforced
        // by nameWatcher while typing.
        if(newName.length()<2)
        {
        	showToast(R.string.mail_group_name_num_limit);
        }
        else
        {
        	// The mode is read back from the button text: initViews leaves it as the "next" string
        	// only when no group was passed, so the else branch runs with group set.
        	if(getTitleBarRightBtnText().getText().toString().equals(this.getString(R.string.next)))//下一步
            {
            	String type = getIntent().getStringExtra("grouptype");//得到群类型,公开或私有
            	Intent intent = new Intent(this, GroupFaceActivity.class);
            	intent.putExtra("groupname",newName);
            	intent.putExtra("grouptype", type);
            	startActivity(intent);
            	
            }
            else
            {
            	// An unchanged name closes the screen without sending a request.
            	if(newName.equals(group.getName()))//群名称没有修改
            		finish();
            	else
            	{
            		updateGroupName(group.getGroupId(),newName,group.getBrief(),group.getFaceurl());
            	}
            }
        	
        }

    }
	
	@Override
	protected void onDestroy() {
		if(activeInstance == this)activeInstance = null;
		super.onDestroy();
	}

	@Override
	protected void initDatas()	{}

	@Override
	protected void installListeners() {}

	@Override
	protected void uninstallListeners() {}

	/**
	 * Caps the name at 12 characters and shows "n/12", red only at exactly 12. Typing a 13th
	 * character with the cursor after it, at 13, deletes the range 12 to 13, sets the text back
	 * and restores the cursor; setText reruns this watcher, which refreshes wordNum and the
	 * counter for the 12-character text.
	 */
	TextWatcher nameWatcher = new TextWatcher() 		//限制输入字数
    {
		private CharSequence wordNum;
		private int selectionStart;
        private int selectionEnd;

        @Override
        public void onTextChanged(CharSequence s, int start,
                int before, int count) {
            // Kept for afterTextChanged, which reads the current length from it.
            wordNum = s; 
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
                selectionStart = nameEditText.getSelectionStart();
                selectionEnd = nameEditText.getSelectionEnd();
                if (wordNum.length() > 12) {
                        s.delete(selectionStart-1, selectionEnd);
                        selectionEnd = nameEditText.getSelectionEnd();
                        int tempSelection = selectionEnd;
                        nameEditText.setText(s);
                        nameEditText.setSelection(tempSelection);
                }
                if (wordNum.length() == 12) {
                	nameCountView.setTextColor(getResources().getColor(R.color.text_red));
                	nameCountView.setText(wordNum.length()+"/12");
                }else
                {
                	nameCountView.setTextColor(getResources().getColor(R.color.text_black4));
                	nameCountView.setText(wordNum.length()+"/12");
                }
        }
    };
    /**
     * Sends the group's id, the new name, its current brief and picture url to the update
     * endpoint, and handles the reply on the callback.
     */
    private void updateGroupName(String groupId,final String groupName,final String brief,final String faceurl)
    {
    	FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("uid",UserAccount.getCurrent(this).getUid());
		params.put("id",groupId);
		params.put("groupname",groupName);
		params.put("descscription",brief);
		params.put("grouppic",faceurl);
		params.put("pversion",DeviceInfo.loginType);
		// The signature is computed from the params already put, so it is added after them.
		String sign = RequestSigner.sign(this, params, true);
		params.put("sign",sign);
		LoadingDialog.getInstance().showLoadingWithText(this,"上传中...");
		fh.get("http://api.example/server/group/updategroup.jsp", params, new AjaxCallBack<Object>(){
		
			@Override
			public void onSuccess(Object t) {
				try
				{
					JSONObject json = new JSONObject(t.toString());
					int error = json.getInt("error");
					// error 1 means success; 0 is reported as a disallowed word and any other code
					// is mapped through ErrorMessages.
					if(error == 1)
					{
						LoadingDialog.getInstance().dismiss();
						FinalDb fd = FinalDb.create(GroupNameActivity.this);
						// Both where-clause values are quoted with sqlEscapeString before being
						// formatted in.
						List<GroupBean> list = fd.findAllByWhere(GroupBean.class,
								String.format("owner = %s and groupId = %s",
										DatabaseUtils.sqlEscapeString(String.valueOf(UserAccount.getCurrent(GroupNameActivity.this).getUid())),
										DatabaseUtils.sqlEscapeString(String.valueOf(group.getGroupId()))));//检查是否已经在本地数据库中存在该群信息
						group.setName(groupName);
						// The in-memory group is renamed either way, but the database row is
						// written only if it already exists.
						if(list.size()>0)
						{
							fd.update(group);
						}
						showToast(GroupNameActivity.this.getString(R.string.mail_group_data_modify_succeed));
						Intent intent =new Intent();
						intent.putExtra("bean", group);
						GroupFragment.needRefresh = true;//更新群组
						// Result code 7 carries the renamed group under "bean", and needRefresh
						// tells GroupFragment to reload.
						GroupNameActivity.this.setResult(7, intent);
						finish();
					}else
					{
						LoadingDialog.getInstance().dismiss();
						if(error == 0)showToast(R.string.mail_special_word_not_allow);
						else
							showToast(ErrorMessages.getErrorMessage(error));
					}
				}catch(JSONException e)
				{
					// A malformed reply only closes the loading dialog; no message is shown.
					e.printStackTrace();
					LoadingDialog.getInstance().dismiss();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				LoadingDialog.getInstance().dismiss();
				showToast(GroupNameActivity.this.getString(R.string.no_network));
			}
		});
    }
}

/*
 * Edits the memo name shown for a friend in the contacts list, capped at 10 characters. The
 * current memo, the friend's "subuid" and a local "id" arrive as intent extras. Submitting a
 * changed, trimmed memo sends it to the friend-list update endpoint. On success the local
 * FriendsBean row found by owner and the "id" extra gets the new note, and the screen returns
 * result code 1 with the text under "memo". An unchanged memo closes the screen without a request.
 */
package cn.garrora.zq.ui.mail;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.entity.FriendsBean;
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
 * 在通讯录中修改好友备注名称
 */
public class MemoChangeActivity extends CustomTitleActivity{
	private CustomEditText memoEditText = null;
	
    private TextView memoCountView = null;//字数限制
    private String subUid;
    /**
     * Compared with the trimmed input on submit so an unchanged memo skips the request.
     */
    private String originalMemo;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_memo_change);
    	super.onCreate(savedInstanceState);
	}
    @Override
    public void processHandlerMessage(Message msg) {}
	@Override
	protected void initViews()	{	
		
		setTitle(R.string.mail_memo_name);
		
		this.setTitleBarLeftBtnText(this.getResources().getString(R.string.back));
		this.setTitleBarRightBtnText(this.getResources().getString(R.string.mail_submit));
		
		Intent intent = getIntent();
		this.originalMemo = intent.getStringExtra("memo");
		this.subUid = intent.getStringExtra("subuid");
		memoEditText = (CustomEditText) findViewById(R.id.memo_change_edittext);
        memoCountView = (TextView) findViewById(R.id.memo_change_count);
        memoEditText.addTextChangedListener(memoWatcher);
        popupKeyBoard(memoEditText);
        // Setting the text after the watcher is attached runs it once, so the counter shows the
        // initial length.
        memoEditText.setText(this.originalMemo);
	}
	
	@Override
    public void onTitleBarLeftBtnClick(View v) {//返回
        finish();
    }
    
    @Override
    public void onTitleBarRightBtnClick(View v) {
    	String newMemo = memoEditText.getText().toString().trim();
    	// Trimming happens before the compare, so adding only surrounding spaces to an untrimmed
    	// originalMemo still counts as unchanged.
    	if(newMemo.equals(originalMemo))finish();//备注名没有被修改
    	else
    		updateMemo(this.subUid,newMemo);
    }
	
	@Override
	protected void initDatas()	{}

	@Override
	protected void installListeners() {}

	@Override
	protected void uninstallListeners() {}

	/**
	 * Keeps the memo at 10 characters and shows "n/10", red only at exactly 10. With the cursor
	 * after the extra character, for example at 11 in an 11-character text, the range 10 to 11 is
	 * deleted. With the cursor at 0, everything past the tenth character is cut instead. setText
	 * then reruns this watcher for the shortened text, updating wordNum and the counter.
	 */
	TextWatcher memoWatcher = new TextWatcher() 		//限制输入字数
    {
		private CharSequence wordNum;
		private int selectionStart;
        private int selectionEnd;

        @Override
        public void onTextChanged(CharSequence s, int start,
                int before, int count) {
            wordNum = s; 
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
                selectionStart = memoEditText.getSelectionStart();
                selectionEnd = memoEditText.getSelectionEnd();
                if (wordNum.length() > 10) {
                        if (selectionStart > 0)
                                s.delete(selectionStart-1, selectionEnd);
                        else
                                s.delete(10, s.length());
                        selectionEnd = memoEditText.getSelectionEnd();
                        int tempSelection = selectionEnd;
                        memoEditText.setText(s);
                        memoEditText.setSelection(tempSelection);
                }
                if (wordNum.length() == 10) {
                	memoCountView.setTextColor(getResources().getColor(R.color.text_red));
                	memoCountView.setText(wordNum.length()+"/10");
                }else
                {
                	memoCountView.setTextColor(getResources().getColor(R.color.text_black4));
                	memoCountView.setText(wordNum.length()+"/10");
                }
        }
    };
	/**
	 * Sends the friend's subuid and new note, signed over the params already put, then updates the
	 * local row and the caller on success.
	 */
	private void updateMemo(String subUid,final String note)
	{
		final UserAccount account = UserAccount.getCurrent(this);
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("uid",account.getUid());
		params.put("subuid",subUid);
		params.put("note",note);
		params.put("pversion",DeviceInfo.loginType);
		String sign = RequestSigner.sign(this, params, true);
		params.put("sign",sign);
		LoadingDialog.getInstance().showLoadingWithText(this,"正在提交...");
		fh.get("http://api.example/server/friendlist/updatefriendlist.jsp", params, new AjaxCallBack<Object>(){
		
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object t) {
				try
				{
					JSONObject json = new JSONObject(t.toString());
					int error = json.getInt("error");
					if(error == 1)
					{
						FinalDb fd = FinalDb.create(MemoChangeActivity.this);
						// The where values are escaped with sqlEscapeString, and the lookup uses
						// the "id" extra rather than subUid.
						List<FriendsBean> list = (List<FriendsBean>) fd.findAllByWhere(FriendsBean.class,
								String.format("owner = %s and id = %s",
										DatabaseUtils.sqlEscapeString(String.valueOf(account.getUid())),
										DatabaseUtils.sqlEscapeString(String.valueOf(getIntent().getStringExtra("id")))));
						// Only the first match is updated, and only if one exists; the server
						// change stands either way.
						if(list.size()>0)
						{
							list.get(0).setNote(note);
							fd.update(list.get(0));
						}
						showToast(MemoChangeActivity.this.getString(R.string.mail_memo_change));
						Intent intent =new Intent();
						// The result carries the editor's current text rather than the trimmed
						// value sent to the server.
						intent.putExtra("memo", memoEditText.getText().toString());
						MemoChangeActivity.this.setResult(1, intent);
						LoadingDialog.getInstance().dismiss();
						finish();//修改成功
					}else
					{
						// Server-side errors show a dialog with the mapped message, while a
						// network failure below shows a toast.
						showMsgDialog(ErrorMessages.getErrorMessage(error));
						LoadingDialog.getInstance().dismiss();
					}
				}catch(JSONException e)
				{
					// An unreadable reply only closes the loading dialog and leaves the screen
					// open.
					e.printStackTrace();
					LoadingDialog.getInstance().dismiss();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				showToast(MemoChangeActivity.this.getString(R.string.no_network));
				LoadingDialog.getInstance().dismiss();
			}
		});
	}
}

/*
 * Lets the user write a reply of at most 50 characters and send it with the title bar's right
 * button. submitReply builds the request from the current account's uid, the subuid and did extras
 * of the starting intent, and the encrypted text, signs those params and sends them as a GET. A
 * response whose error field is "1" puts the text into the result intent, sets RESULT_SUCCESS and
 * finishes through the handler's MSG_FINISH. Any other value sets RESULT_FAILURE and keeps the
 * screen open.
 */
package cn.garrora.zq.ui.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.DesCipher;
import cn.garrora.util.RequestSigner;
import cn.garrora.zq.widget.CustomEditText;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论页面
 */
public class WithMeReplyActivity extends CustomTitleActivity
{
	private CustomEditText replyEditText;
	private final int CONST_ONE = 1;
	/**
	 * Result codes passed to setResult for the screen that started this one.
	 */
	private final int RESULT_SUCCESS = 2;
	private final int CONST_THREE = 3;
	private final int RESULT_FAILURE = 4;
	private final int MSG_FINISH = 0;
	/**
	 * Built anew by submitReply on each send.
	 */
	AjaxParams requestParams;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_news_with_me_reply);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void processHandlerMessage(Message msg)
	{
		switch (msg.what)
		{
		case MSG_FINISH:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void installListeners()
	{

	}

	@Override
	protected void uninstallListeners()
	{

	}

	// 设置输入文本框输入字符最多为50
	private void bindEditListeners()
	{
		replyEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Consumes Enter key events so Enter does nothing in the field; editor actions
				// that arrive without a key event return false and keep their default handling.
				return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			}
		});

		replyEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Cuts input to its first 50 characters, e.g. pasted 60-character text keeps
				// characters 0 to 49; setText runs this watcher again, but the length is then 50
				// and nothing more happens.
				if (s.toString().length() > 50)
				{
					replyEditText.setText(s.toString().substring(0, 50));
					// 新的文本长度
					replyEditText.setSelection(50);
					// 提示字数限制
					showToast(R.string.comment_limits);
				}
			}
		});
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void initViews()
	{
		setTitle(R.string.reply_comments);
		setTitleBarLeftBtnText(getString(R.string.back));
		setTitleBarRightBtnText(getString(R.string.send_message));

		// 设置title结束
		ColorStateList LeftTTitleColorStateList = getResources().getColorStateList(R.color.bt_title_right_selector);
		getTitleBarRightBtnText().setTextColor(LeftTTitleColorStateList);

		replyEditText = (CustomEditText) findViewById(R.id.ReplyEditText);
		bindEditListeners();
	}

	@Override
	protected void initDatas()
	{

	}

	@Override
	public void onTitleBarRightBtnClick(View v)
	{
		// Whitespace-only input counts as empty and only shows a prompt.
		if ((replyEditText.getText().toString()) != null && replyEditText.getText().toString().trim().length() > 0)
		{
			// 发表评论
			submitReply();
		}
		else
		{
			//请输入内容
			this.showToast(R.string.input_content);
		}
	}

	// 获取评论参数
	private void submitReply()
	{
		requestParams = new AjaxParams();
		UserAccount userAccount = UserAccount.getCurrent(this);
		//当前用户的uid
		requestParams.put("uid", userAccount.getUid());
		//发消息的用户uid
		requestParams.put("subuid", this.getIntent().getStringExtra("subuid"));
		//唯一标识did
		requestParams.put("did", this.getIntent().getStringExtra("did"));
		// If encryption throws, content is left out of the params and the request is still sent.
		try
		{
			//发送内容
			requestParams.put("content", DesCipher.encrypt(replyEditText.getText().toString()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		requestParams.put("pversion", DeviceInfo.loginType);
		// The signature is computed from the params put so far, so it must be added last.
		requestParams.put("sign", RequestSigner.sign(this, requestParams, true));
		// 调接口的类
		FinalHttp finalHttp = new FinalHttp();

		// The loading dialog is closed by cancelProgressDialog on the failure paths.
		LoadingDialog.getInstance().showLoadingWithText(this, "   " + this.getResources().getString(R.string.send_in) + "   ");
		// 回复消息
		finalHttp.get("http://app.example/appserver/userdynamic/reviewuserdynamic.jsp", requestParams, new AjaxCallBack<Object>()
		{
			@Override
			public void onSuccess(Object t)
			{
				if (t != null)
				{
					try
					{
						JSONObject jsonObject = new JSONObject(t.toString());
						// 返回数据错误检查
						if (jsonObject.getString("error").equals("1"))
						{
							Intent intent = getIntent();
							// The sent text goes back to the caller in the "content" extra of the
							// starting intent.
							intent.putExtra("content", replyEditText.getText().toString());
							setResult(RESULT_SUCCESS, intent);
							showToast(R.string.comment_on_success);
							// Finishing is posted through the handler, so it runs after the result
							// and toast are set.
							getHandler().sendEmptyMessage(MSG_FINISH);
						}
						else
						{
							// 评论失败
							setResult(RESULT_FAILURE, getIntent());
							showToast(R.string.comment_failure);
							cancelProgressDialog();
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				// A network failure only shows a toast and closes the dialog; no result is set.
				showToast(getString(R.string.no_network));
				cancelProgressDialog();
			}

		});
	}
}

/*
 * Singleton that builds a fresh YiDialogProxy message dialog with a single-line EditText on every
 * show, closing any earlier one first. The EditText reference outlives the dialog, so getInputText
 * returns the last dialog's text, or "" before any show.
 */
package cn.garrora.zq.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.garrora.zq.R;

import com.dalvitec.support.proxy.YiDialogProxy;

/**
 * 输入标签的对话框：一个输入框，左“取消”、右“确定”。点按钮时对话框先关闭再回调，
 * 回调里仍可用 getInputText() 读输入的内容
 */
public class InputDialogManager {

	private static InputDialogManager instance;
	private YiDialogProxy dialogProxy;
	private EditText inputEditText;

	public static synchronized InputDialogManager getInstance() {
		if (instance == null) {
			instance = new InputDialogManager();
		}
		return instance;
	}

	public void show(Activity activity, View.OnClickListener cancelListener, View.OnClickListener okListener) {
		// Closes a dialog left open by an earlier show so only one exists.
		dismiss();
		dialogProxy = new YiDialogProxy(activity);
		inputEditText = new EditText(activity);
		inputEditText.setSingleLine(true);
		dialogProxy.getMsgDialogContentLayout().addView(inputEditText, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialogProxy.ShowMsgDialogContentLayout();
		dialogProxy.showMsgDialog(activity.getString(R.string.please_input_tag), null,
				activity.getString(R.string.str_cancel), activity.getString(R.string.str_ok), cancelListener, okListener);
	}

	public void dismiss() {
		// Does nothing before the first show.
		if (dialogProxy != null) {
			dialogProxy.cancelMsgDialog();
		}
	}

	public String getInputText() {
		return inputEditText == null ? "" : inputEditText.getText().toString();
	}
}

/*
 * Keeps at most one message dialog, built lazily by getMsgDialog from yi_dialog_template and
 * forgotten once dismissed. Setters and showMsgDialog write into that current dialog, so setter
 * calls followed by showMsgDialog() configure one dialog, while a dismissal in between makes the
 * next call start from a fresh template. Both buttons share one click handler that reads the
 * listener fields at click time.
 */
package com.dalvitec.support.proxy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvitec.support.R;

/**
 * 消息对话框：标题、内容、可选的自定义区域和左右两个按钮。点任一按钮先关闭对话框再回调。
 * showMsgDialog 可在任意线程调用。
 * 对话框关闭后，下一次设置会从新的模板开始。
 */
public class YiDialogProxy {

	private Context context;
	/**
	 * Null whenever no dialog is current; the view fields hold the views of the dialog built last.
	 */
	private Dialog msgDialog;
	private TextView titleView;
	private TextView detailView;
	private RelativeLayout contentLayout;
	private Button leftButton;
	private Button rightButton;
	private View.OnClickListener leftListener;
	private View.OnClickListener rightListener;

	public YiDialogProxy(Context context) {
		this.context = context;
	}

	private Dialog getMsgDialog() {
		if (msgDialog == null) {
			final Dialog dialog = new Dialog(context, R.style.AlertDialogStyle);
			dialog.setContentView(R.layout.yi_dialog_template);
			titleView = (TextView) dialog.findViewById(R.id.msg_dialog_title);
			detailView = (TextView) dialog.findViewById(R.id.msg_dialog_detail_msg);
			contentLayout = (RelativeLayout) dialog.findViewById(R.id.msg_dialog_content_layout);
			leftButton = (Button) dialog.findViewById(R.id.msg_dialog_btn_left);
			rightButton = (Button) dialog.findViewById(R.id.msg_dialog_btn_right);
			// A new dialog starts without listeners, so callbacks of a dismissed one never carry
			// over.
			leftListener = null;
			rightListener = null;
			View.OnClickListener onClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Read before cancelMsgDialog, so the callback runs after the close and can
					// open a new dialog.
					View.OnClickListener listener = v == leftButton ? leftListener : rightListener;
					cancelMsgDialog();
					if (listener != null) {
						listener.onClick(v);
					}
				}
			};
			leftButton.setOnClickListener(onClick);
			rightButton.setOnClickListener(onClick);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					// Only clears the field if it still points here, so an old dialog's dismissal
					// cannot drop a newer one.
					if (msgDialog == dialog) {
						msgDialog = null;
					}
				}
			});
			msgDialog = dialog;
		}
		return msgDialog;
	}

	/**
	 * title 为 null 时不显示标题；按钮文字为 null 时不显示该按钮
	 */
	public void showMsgDialog(final String title, final String msg, final String leftText, final String rightText,
			final View.OnClickListener leftListener, final View.OnClickListener rightListener) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// 后台线程调用时交给主线程显示
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// By the time the posted call runs, an Activity that is finishing or, from API
					// 17, destroyed gets no dialog.
					if (context instanceof Activity) {
						Activity activity = (Activity) context;
						if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
								&& activity.isDestroyed())) {
							return;
						}
					}
					showMsgDialog(title, msg, leftText, rightText, leftListener, rightListener);
				}
			});
			return;
		}
		// A dialog already showing is reused: its texts and listeners are replaced in place.
		getMsgDialog();
		if (title == null) {
			hideMsgDialogTitle();
		} else {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}
		detailView.setText(msg);
		setButton(leftButton, leftText);
		setButton(rightButton, rightText);
		this.leftListener = leftListener;
		this.rightListener = rightListener;
		showMsgDialog();
	}

	private void setButton(Button button, String text) {
		button.setText(text);
		// Null hides the button: leftText null with rightText OK leaves one right button.
		button.setVisibility(text == null ? View.GONE : View.VISIBLE);
	}

	public void hideMsgDialogTitle() {
		getMsgDialog();
		titleView.setVisibility(View.GONE);
	}

	public void setMsgDialogDetailMsg(int resId) {
		getMsgDialog();
		detailView.setText(resId);
	}

	public void setMsgDialogBtnLeftText(int resId) {
		getMsgDialog();
		leftButton.setText(resId);
	}

	public void setMsgDialogBtnRightText(int resId) {
		getMsgDialog();
		rightButton.setText(resId);
	}

	public void setMsgDilaogBtnRightClickListener(View.OnClickListener listener) {
		getMsgDialog();
		rightListener = listener;
	}

	public void ShowMsgDialogContentLayout() {
		getMsgDialog();
		contentLayout.setVisibility(View.VISIBLE);
	}

	public RelativeLayout getMsgDialogContentLayout() {
		getMsgDialog();
		return contentLayout;
	}

	public void showMsgDialog() {
		// After a dismissal this shows a fresh, unset template.
		getMsgDialog().show();
	}

	public void cancelMsgDialog() {
		// Cleared before dismiss so the dismiss listener sees a mismatch; a second call does
		// nothing.
		if (msgDialog != null) {
			Dialog dialog = msgDialog;
			msgDialog = null;
			dialog.dismiss();
		}
	}
}

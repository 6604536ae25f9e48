/*
 * Shows one modal loading dialog at a time through a shared instance. Each show call dismisses and
 * drops any previous dialog, stores the caller's context in a static field, then builds a fresh
 * dialog from the loading layout with the given tip text. The spinner's frame animation starts
 * from the show listener, so it runs once the dialog is on screen. The cancelable variant adds a
 * Back-key listener that absorbs only the first Back press and shows a toast for it. dismiss can
 * be called at any time and does nothing when no dialog is showing.
 */
package cn.garrora.zq.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrora.zq.R;

import com.dalvitec.support.proxy.YiToastProxy;

public class LoadingDialog {

    private static LoadingDialog instance = null;
    /**
     * Static, so it holds the latest caller's context until the next show call replaces it;
     * createDialog inflates the layout and builds the dialog with it.
     */
    private static Context context;
    private Dialog dialog;
    private View view;
    private ImageView loadingImage;
    private YiToastProxy toastProxy;

    public final static LoadingDialog getInstance() {
        return instance == null ? (instance = new LoadingDialog()) : instance;
    }

    /**
     * Builds only when dialog is null; the show methods null it first, so every show gets a new
     * view carrying the new tip text.
     */
    private void createDialog(String tips) {
        if (null == dialog) {
            view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
            TextView loadingTextView = (TextView) view.findViewById(R.id.loadingText);
            loadingTextView.setText(tips);
            dialog = new Dialog(context, R.style.AlertDialogStyle);
            dialog.setContentView(view);
            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            loadingImage = (ImageView) view.findViewById(R.id.customLoadingImg);
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface arg0) {
                    // The layout's image drawable must be an AnimationDrawable, or this cast
                    // throws.
                    AnimationDrawable frameAnim = (AnimationDrawable) loadingImage.getDrawable();
                    frameAnim.start();
                }
            });
        }
    }

    public void showLoading(Context context) {
        showLoadingWithText(context, context.getString(R.string.loading_tip));
    }

    public void showLoadingWithText(Context context, String text) {
        // Dismissing before dropping the reference keeps the old window from staying on screen
        // once a new dialog replaces it.
        if (dialog != null) {
            dismiss();
            dialog = null;
        }
        LoadingDialog.context = context;
        createDialog(text);
        // Taps outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Must be called after a show method has built the dialog, because dialog is null before that.
     */
    public void setOnKeyListener(OnKeyListener listener) {
        dialog.setOnKeyListener(listener);
    }

    public void showCancelableLoading(Context context, String text) {
        if (dialog != null) {
            dismiss();
            dialog = null;
        }
        LoadingDialog.context = context;
        createDialog(text);
        toastProxy = new YiToastProxy(context);
        OnKeyListener onKeyListener = new OnKeyListener() {
            // Held per listener, and each call makes a new listener, so each cancelable dialog
            // warns only once.
            private boolean warned = false;

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first non-repeated Back key-down is consumed; a second Back press
                // returns false and falls through to the dialog's default Back handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0 && !warned) {
                    warned = true;
                    toastProxy.showToast(R.string.mail_please_wait);
                    return true;
                }
                return false;
            }
        };
        dialog.setOnKeyListener(onKeyListener);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog != null) {
            dialog.show();
        }
    }
}

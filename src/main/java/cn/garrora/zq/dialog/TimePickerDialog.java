/*
 * Shows a bottom-anchored picker dialog built around a ScrollerNumberPicker and reports the picked
 * value as a string through OnContentPickListener. show records the mode and listener, drops the
 * previous dialog reference, stores the context statically and builds a fresh dialog. The mode
 * decides how the picker is set up and, when Done is tapped, which picker getter supplies the
 * result. Cancel and Done both dismiss through the shared instance, and only Done invokes the
 * listener.
 */
package cn.garrora.zq.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.widget.ScrollerNumberPicker;

/**
 * 时间的对话框
 * 
 */
public class TimePickerDialog implements OnClickListener {

    private static TimePickerDialog instance = null;

    /**
     * Static and replaced on each show call; initDialog inflates the layout and builds the dialog
     * with it.
     */
    private static Context context;

    private ScrollerNumberPicker picker;
    private Dialog dialog;
    private View view;

    private TextView cancelView;
    private TextView doneView;

    /**
     * One of MODE_CONTENT, MODE_TIME or MODE_AGE; show sets it and onClick reads it when Done is
     * tapped.
     */
    private int mode;
    public static final int MODE_CONTENT = 1;
    public static final int MODE_TIME = 2;
    public static final int MODE_AGE = 3;

    /**
     * Replaced on each show call, so a Done tap reports to the listener passed to the latest show.
     */
    private OnContentPickListener listener;

    public final static TimePickerDialog getInstance() {
        return instance == null ? (instance = new TimePickerDialog()) : instance;
    }

    @SuppressLint("InflateParams")
    private void showPicker(String title, String timestamp) {
        initDialog(title, MODE_CONTENT, timestamp);
    }

    /**
     * Builds only when dialog is null. MODE_TIME hides the date columns, MODE_AGE seeds the picker
     * from timestamp, and MODE_CONTENT or any other value leaves the picker as inflated.
     */
    private void initDialog(String title, int mode, String timestamp) {
        if (dialog == null) {
            view = LayoutInflater.from(context).inflate(R.layout.dialog_start_time, null);
            picker = (ScrollerNumberPicker) view.findViewById(R.id.pickView);
            picker.setPickTitle(title);

            cancelView = (TextView) view.findViewById(R.id.cancelTextView);
            doneView = (TextView) view.findViewById(R.id.doneTextView);
            cancelView.setOnClickListener(this);
            doneView.setOnClickListener(this);

            if (mode == MODE_TIME) {
                picker.hideDatePickers();
            } else if (mode == MODE_AGE) {
                picker.setTimestamp(timestamp);
            }

            dialog = new Dialog(context, R.style.AlertDialogStyle);
            dialog.setContentView(view);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            Window window = dialog.getWindow();
            android.view.WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            // The width is the full display width in pixels; the height of -2 is WRAP_CONTENT, so
            // it follows the layout.
            lp.width = dm.widthPixels;
            lp.height = -2;
            window.setAttributes(lp);
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void show(Context context, String text, OnContentPickListener listener) {
        show(context, text, MODE_CONTENT, listener);
    }

    public void show(Context context, String text, int mode, OnContentPickListener listener) {
        show(context, text, mode, null, listener);
    }

    /**
     * timestamp is used only in MODE_AGE; the shorter overloads pass MODE_CONTENT and null for
     * what they omit.
     */
    public void show(Context context, String text, int mode, String timestamp, OnContentPickListener listener) {
        this.mode = mode;
        this.listener = listener;
        // Clearing the reference makes initDialog build a new dialog with this call's title and
        // mode.
        if (dialog != null) {
            dialog = null;
        }
        TimePickerDialog.context = context;
        initDialog(text, mode, timestamp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {

        int vid = v.getId();
        switch (vid) {
        case R.id.cancelTextView:
            TimePickerDialog.getInstance().dismiss();
            break;
        case R.id.doneTextView:
            // The listener runs only after the dialog has been dismissed.
            TimePickerDialog.getInstance().dismiss();
            // A mode outside the three constants dismisses the dialog without calling the
            // listener.
            switch (mode) {
            case MODE_CONTENT:
                listener.onContentPicked(picker.getPickContent());
                break;
            case MODE_TIME:
                listener.onContentPicked(picker.getTimeContent());
                break;
            case MODE_AGE:
                listener.onContentPicked(picker.getAgeContent());
                break;
            }
            break;
        default:
            break;
        }
    }

    public interface OnContentPickListener {
        void onContentPicked(String content);
    }
}

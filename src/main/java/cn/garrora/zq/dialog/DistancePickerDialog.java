/*
 * Lazily created singleton that shows a list dialog of distance labels from string resources. It
 * hands the chosen label's text, not an index or number, to an OnContentPickListener.
 */
package cn.garrora.zq.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.garrora.zq.R;
import cn.garrora.zq.dialog.TimePickerDialog.OnContentPickListener;

/**
 * 选择可见距离的对话框，选中的文字交给监听
 */
public class DistancePickerDialog {

	private static DistancePickerDialog instance = null;

	/**
	 * Array order is the order of the list items.
	 */
	private static final int[] DISTANCES = { R.string.distance_500, R.string.distance_1000,
			R.string.distance_2000, R.string.distance_3000, R.string.distance_4000,
			R.string.distance_5000, R.string.distance_unlimited };

	public static DistancePickerDialog getInstance() {
		return instance == null ? (instance = new DistancePickerDialog()) : instance;
	}

	public void show(Context context, final OnContentPickListener listener) {
		// Resolved on every show from the given context's resources, and kept final so the click
		// handler can map which to the same text.
		final String[] labels = new String[DISTANCES.length];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = context.getString(DISTANCES[i]);
		}
		new AlertDialog.Builder(context).setTitle(R.string.distance_tip)
				.setItems(labels, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onContentPicked(labels[which]);
					}
				}).show();
	}
}

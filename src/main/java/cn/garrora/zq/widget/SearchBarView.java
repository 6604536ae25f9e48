/*
 * A search field with a search button that switches between a collapsed state (disabled, centered,
 * sized to its content) and an edit state (enabled, left-aligned, full width). A touch-down while
 * the field is disabled calls enterEditMode, and text that becomes empty calls exitEditMode. The
 * internal textWatcher is the hub for all of this. It handles text changes and undoes any edit
 * that inserts emoji by restoring a snapshot of the earlier text. It then forwards every callback
 * to the optional listener. Both the button click and the keyboard search action end in
 * textWatcher.onSearch.
 */
package cn.garrora.zq.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.sdk.api.ZQXmppLog;

public class SearchBarView extends LinearLayout {

	private Button searchButton;
	private BanEmojiEditText editText;
	private InputMethodManager inputMethodManager;
	SearchBarListener listener;
	/**
	 * The visibility the search button takes whenever the text is non-empty. It is applied only in
	 * onTextChanged, so a new value from setSearchBtnVisiable takes effect on the next edit.
	 */
	private int searchBtnVisibility = View.VISIBLE;
	private int lastSelectionEnd;
	/**
	 * The text as it stood before the current edit, captured in beforeTextChanged and written back
	 * when the edit inserted emoji.
	 */
	private String lastText;
	/**
	 * True while the restoring setText runs. The nested callbacks it triggers therefore skip the
	 * snapshot and the emoji check, and the nested onTextChanged clears the flag again.
	 */
	private boolean restoringText;

	public SearchBarView(Context context) {
		this(context, null);
	}

	public SearchBarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Used to show the soft keyboard on entering edit mode and to hide it on leaving.
		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inflate(context, R.layout.widget_searchbar_edit, this);
		editText = (BanEmojiEditText) findViewById(R.id.searchEdtTxt);
		searchButton = (Button) findViewById(R.id.searchBtn);
		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				textWatcher.onSearch(editText);
			}
		});

		editText.addTextChangedListener(textWatcher);
		editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action is consumed, and only when onSearch returns true; any
				// other result falls through to the default editor handling.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					handled = textWatcher.onSearch(editText);
				}

				return handled;
			}
		});

		editText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				ZQXmppLog.getInstance().d("focused-->" + hasFocus);
			}
		});

	}

	public void setSearchBtnVisiable(int visible) {
		this.searchBtnVisibility = visible;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		boolean handled = false;

		// While the field is disabled, a touch-down anywhere on the bar opens edit mode and is
		// consumed, so no child view sees it. Once the field is enabled, touches dispatch
		// normally.
		if (event.getAction() == MotionEvent.ACTION_DOWN && !editText.isEnabled()) {
			enterEditMode();
			handled = true;
		} else {
			handled = super.dispatchTouchEvent(event);
		}

		return handled;
	}

	/**
	 * Notifies the listener first, then widens and enables the field. Focus is requested before
	 * the keyboard is shown because the keyboard attaches to the focused view. The cast needs the
	 * field's parent in widget_searchbar_edit to be a FrameLayout.
	 */
	public void enterEditMode() {
		textWatcher.onEditStart(editText);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) editText.getLayoutParams();
		params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		params.width = LayoutParams.MATCH_PARENT;
		editText.setLayoutParams(params);
		editText.setEnabled(true);
		editText.requestFocus();
		inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Reverses enterEditMode and notifies the listener last. Disabling the field is what lets the
	 * next touch-down in dispatchTouchEvent reopen edit mode.
	 */
	public void exitEditMode() {
		searchButton.setVisibility(GONE);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) editText.getLayoutParams();
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		params.width = LayoutParams.WRAP_CONTENT;
		editText.setLayoutParams(params);
		editText.setEnabled(false);
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),
				InputMethodManager.HIDE_IMPLICIT_ONLY);
		textWatcher.onEditEnd(editText);
	}

	public void setOnSearchBarStateChnagedListener(SearchBarListener listener) {
		this.listener = listener;
	}

	/**
	 * Extends TextWatcher with edit-mode transitions and search. The boolean from onSearch decides
	 * whether the keyboard search action is consumed.
	 */
	public interface SearchBarListener extends TextWatcher {

		public void onEditStart(EditText editText);

		public void onEditEnd(EditText v);

		public boolean onSearch(EditText editText);

	}

	public void setEditHint(String hint) {
		editText.setHint(hint);
	}

	public String getEditText() {
		return editText.getText().toString();
	}

	// for update input content
	public EditText getEditTextView() {
		return editText;
	}

	public void setEditText(String editText) {
		this.editText.setText(editText);
	}

	public void setEditSelection(int point) {
		this.editText.setSelection(point);
	}

	public void setEditFocusable(boolean focusable) {
		this.editText.setFocusable(focusable);
	}

	/**
	 * A no-op implementation, so callers override only the callbacks they need; its onSearch
	 * reports the search as not handled.
	 */
	public static class SearchBarAdapter implements SearchBarListener {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {

		}

		@Override
		public void onEditStart(EditText editText) {

		}

		@Override
		public void onEditEnd(EditText editText) {

		}

		@Override
		public boolean onSearch(EditText editText) {
			return false;
		}

	}

	/**
	 * Attached to the field itself. Each callback applies the bar's own behaviour and then
	 * forwards to listener when one is set.
	 */
	SearchBarListener textWatcher = new SearchBarListener() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Deleting the last character collapses the bar. The chain below maps each of the
			// three visibility constants one-to-one, and any other value leaves the button as it
			// is.
			if (TextUtils.isEmpty(s.toString())) {
				exitEditMode();
			} else {
				if (searchBtnVisibility == View.VISIBLE)
					searchButton.setVisibility(View.VISIBLE);
				else if (searchBtnVisibility == View.GONE)
					searchButton.setVisibility(View.GONE);
				else if (searchBtnVisibility == View.INVISIBLE)
					searchButton.setVisibility(View.INVISIBLE);

			}
			if (!restoringText) {
                try {
                    if (count >= 2) {// 表情符号的字符长度最小为2
                        // The inserted text starts at start. For example, start 3 and 2 chars
                        // added checks s[3, 5). An
                        // out-of-range slice throws and the catch skips the check.
                        CharSequence subSequence = s.subSequence(start, start + count);
                        // When the inserted run holds emoji, the whole text is replaced by the
                        // snapshot and the cursor moves to its end. The flag is set before setText
                        // because setText re-enters this watcher.
                        if (BanEmojiEditText.containsEmoji(subSequence.toString())) {
                            restoringText = true;
                            editText.setText(lastText);
                            CharSequence text = editText.getText();
                            if (text instanceof Spannable) {
                                Spannable spanText = (Spannable) text;
                                Selection.setSelection(spanText, text.length());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

			}else{
				// Reached on the nested pass caused by the restoring setText. Clearing the flag
				// here re-arms the snapshot and the check for the next user edit.
				restoringText = false;
			}
			// During an emoji restore the listener gets the nested restore call first and then
			// this outer call.
			if (listener != null)
				listener.onTextChanged(s, start, before, count);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// The snapshot is never taken during a restore.
			if(!restoringText){
				lastSelectionEnd = editText.getSelectionEnd();
				// toString copies the content, so the snapshot stays as it is while the edit
				// changes the editable.
				lastText = s.toString();
			}
			if (listener != null) {
				listener.beforeTextChanged(s, start, count, after);
			}
		}

		@Override
		public void afterTextChanged(Editable editable) {
			if (listener != null)
				listener.afterTextChanged(editable);
		}

		@Override
		public void onEditStart(EditText editText) {
			if (listener != null)
				listener.onEditStart(editText);
		}

		@Override
		public void onEditEnd(EditText editText) {
			if (listener != null)
				listener.onEditEnd(editText);
		}

		@Override
		public boolean onSearch(EditText editText) {
			// Without a listener the search is reported as unhandled, so the editor action keeps
			// its default behaviour.
			if (listener != null)
				return listener.onSearch(editText);
			else
				return false;
		}

	};

}

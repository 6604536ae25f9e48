/*
 * Shows a long-press menu for a chat message, with the layout chosen from the message type, and
 * reports the chosen action to the caller as the result code before closing.
 */
package cn.garrora.zq.ui.news;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import cn.garrora.zq.R;

import com.easemob.chat.EMMessage;
import com.easemob.easeui.ui.EaseBaseActivity;

public class ContextMenuActivity extends EaseBaseActivity {
	/**
	 * Result codes 1 to 3 stay apart from RESULT_CANCELED (0), which the caller receives when the
	 * menu is dismissed by a touch.
	 */
	public static final int MENU_COPY = 1;
	public static final int MENU_DELETE = 2;
	public static final int MENU_FORWARD = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EMMessage copymessage = getIntent().getParcelableExtra("message");
		String type = copymessage.getType().toString();
		// Switches on the enum constant's name, and any type not listed leaves the activity
		// without a layout.
		switch (type){
		case "LOCATION":
			setContentView(R.layout.em_context_menu_for_location);
			break;
		case "IMAGE":
			setContentView(R.layout.em_context_menu_for_image);
			break;
		case "VOICE":
			setContentView(R.layout.em_context_menu_for_voice);
			break;
		case "VIDEO":
			setContentView(R.layout.em_context_menu_for_video);
			break;
		case "TXT":
			// Text messages flagged as video-call, voice-call or dynamic records reuse the
			// location menu layout, as do files.
			if(copymessage.getBooleanAttribute("is_video_call", false)
					|| copymessage.getBooleanAttribute("is_voice_call", false)
					|| copymessage.getBooleanAttribute("isDynamic", false)){
				setContentView(R.layout.em_context_menu_for_location);
			}else{
				setContentView(R.layout.em_context_menu_for_text);
			}
			break;
		case "FILE":
			setContentView(R.layout.em_context_menu_for_location);
			break;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	public void copy(View view) {
		setResult(MENU_COPY);
		finish();
	}

	public void delete(View view) {
		setResult(MENU_DELETE);
		finish();
	}

	public void forward(View view) {
		setResult(MENU_FORWARD);
		finish();
	}
}

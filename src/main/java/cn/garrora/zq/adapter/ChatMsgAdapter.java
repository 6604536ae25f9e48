/*
 * Binds chat message rows from a database cursor into a list shown in reverse cursor order, so
 * list position 0 is the cursor's last row. newView inflates one row layout that holds both a left
 * (other party) and a right (own) bubble and caches its child views in a holder. bindView reads
 * the sender, type, body and time columns, picks the side by sender id, loads the avatar and hands
 * that side's views to bindMessage. bindMessage fills text, image, audio, card or location content
 * according to the parsed message type. Callers supply touch and click listeners through setters;
 * these are attached during binding, so only rows bound after a setter call get the new listener.
 */
package cn.garrora.zq.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.dialog.VcardDialog;
import cn.garrora.zq.face.FaceRenderer;
import cn.garrora.zq.listener.CollectionListener;
import cn.garrora.zq.sdk.api.ZQXmppLog;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.sdk.bean.ZQMessage;
import cn.garrora.zq.ui.ChatActivity;
import cn.garrora.zq.ui.account.BDLocationActivity;
import cn.garrora.zq.util.AudioPlayState;
import cn.garrora.util.OssStorage;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvitec.support.util.YiDeviceUtils;
import com.dalvitec.support.util.YiLog;
import com.dalvitec.support.util.YiUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatMsgAdapter extends CursorAdapter {
	/**
	 * Created on the constructing thread's looper. It is passed to the face renderer and used to
	 * post the card lookup result back for the UI.
	 */
	private Handler handler = new Handler();
	/**
	 * 与上一条消息的间隔超过timeGapMillis就显示时间
	 */
	private static final int timeGapMillis = 120 * 1000;

	private Context context;
	private LayoutInflater inflater;

	private FaceRenderer faceRenderer;

	/**
	 * These are per instance, so each adapter keeps the values it was constructed with.
	 */
	private String myAvatar;
	private String otherAvatar;
	private int myGender;
	private int otherGender;

	/**
	 * The cursor and autoRequery flag go straight to CursorAdapter. The avatar strings are turned
	 * into URLs by OssStorage at bind time, and a gender of 1 selects the male default head while
	 * any other value selects the female one.
	 */
	public ChatMsgAdapter(Context context, Cursor c, boolean autoRequery,
			FaceRenderer faceRenderer, String my_avatar, String other_avatar,
			int my_gender, int other_gender) {
		super(context, c, autoRequery);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.faceRenderer = faceRenderer;
		myAvatar = my_avatar;
		otherAvatar = other_avatar;
		myGender = my_gender;
		otherGender = other_gender;
	}

	/**
	 * Shared by the text, image, audio and info views of every row, so set it before the list
	 * binds rows.
	 */
	private View.OnTouchListener touchListener;

	public void setTouchListener(View.OnTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	/**
	 * Set on the icon of audio rows only, not on the whole bubble.
	 */
	private View.OnClickListener audioClickListener;

	public void setAudioClickListener(View.OnClickListener audioClickListener) {
		this.audioClickListener = audioClickListener;
	}

	/**
	 * Set on both avatar views on every bind.
	 */
	private View.OnClickListener avatarClickListener;

	public void setAvatarClickListener(View.OnClickListener avatarClickListener) {
		this.avatarClickListener = avatarClickListener;
	}

	/**
	 * Attached to the addon view when it becomes a resend button; the message id is that view's
	 * plain tag.
	 */
	private View.OnClickListener resendClickListener;

	public void setResendClickListener(View.OnClickListener resendClickListener) {
		this.resendClickListener = resendClickListener;
	}

	/**
	 * Set on image rows, whose image view carries the parsed message as its plain tag.
	 */
	private View.OnClickListener imageClickListener;

	public void setImageClickListener(View.OnClickListener imageClickListener) {
		this.imageClickListener = imageClickListener;
	}

	// 逆转序号
	private int convertPosition(int position) {
		// Maps a list position to a cursor row: with 10 rows, position 0 gives row 9 and position
		// 9 gives row 0. getDropDownView, getItem, getView and getItemId all pass through this, so
		// CursorAdapter always sees cursor positions.
		return getCount() - position - 1;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return super.getDropDownView(convertPosition(position), convertView,
				parent);
	}

	/**
	 * Returns null when the mapped row falls outside the cursor, which lets bindView probe a
	 * neighbouring row without its own bounds check. Otherwise CursorAdapter moves the shared
	 * cursor to that row and returns the cursor itself.
	 */
	@Override
	public Object getItem(int position) {
		int cursorPosition = convertPosition(position);
		if (cursorPosition < 0 || cursorPosition > getCursor().getCount() - 1)
			return null;
		return super.getItem(cursorPosition);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(convertPosition(position), convertView, parent);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(convertPosition(position));
	}

	private AnimationDrawable voiceAnimation = null;

	/**
	 * Caches the child views of one row layout so binding avoids repeated lookups. Each row has a
	 * full left set and a full right set, and bindView shows only one of them.
	 */
	private class MessageViewHolder {
		TextView systemTime;
		View leftRoot;
		View rightRoot;
		ImageView leftUserHead;
		ImageView rightUserHead;
		TextView leftContent;
		TextView rightContent;
		ImageView leftAddon;
		ImageView rightAddon;
		View leftImageRoot;
		View rightImageRoot;
		ImageView leftImage;
		ImageView rightImage;
		TextView rightImageProgress;
		View rightProgress;
		TextView leftImageProgress;
		View leftImageMask;
		View rightImageMask;
		View leftSoundRoot;
		View rightSoundRoot;
		TextView leftSoundSecond;
		TextView rightSoundSecond;
		ImageView leftSoundImage;
		ImageView rightSoundImage;
		// 名片的四个控件布局
		View leftInfoRoot;
		ImageView leftInfoImage;
		TextView leftInfoName;
		TextView leftInfoBody;
		View rightInfoRoot;
		ImageView rightInfoImage;
		TextView rightInfoName;
		TextView rightInfoBody;
	}

	/**
	 * CursorAdapter calls this with the cursor already at the row. The cursor is moved for the
	 * time check and must be restored before later columns are read.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The holder is set by newView; a view without a holder is left unbound.
		final MessageViewHolder holder = (MessageViewHolder) view.getTag();
		if (holder != null) {
			// Column a0302 is read as the sender id, a0304 as the serialized body, a0309 as the
			// type, a0306 as the time in milliseconds and a0305 as the message id. Sender and type
			// are also stored as view tags.
			final String from_uid = cursor.getString(cursor
					.getColumnIndex("a0302"));
			view.setTag(R.id.key_sender, from_uid);
			String msg_body = cursor.getString(cursor
					.getColumnIndex("a0304"));
			String msg_type = cursor.getString(cursor
					.getColumnIndex("a0309"));
			view.setTag(R.id.key_type, msg_type);

			ZQXmppLog.getInstance().i("-->:msg type:" + msg_type);
			final long msg_time = cursor.getLong(cursor
					.getColumnIndex("a0306"));
			holder.systemTime.setText(DateFormat.format("yyyy-MM-dd kk:mm:ss",
					new Date(msg_time)));
			// The time header starts hidden so a recycled row never keeps the previous row's
			// visibility.
			holder.systemTime.setVisibility(View.GONE);
			// getItem(count - pos - 2) maps back to cursor row pos + 1, the row displayed just
			// above this one. For example, with 5 rows and pos 2, getItem(1) converts to row 3.
			// For the last row the index is out of range and null comes back.
			int current_position = cursor.getPosition();
			// 反转过来的
			Cursor last_cursor = (Cursor) getItem(cursor.getCount()
					- cursor.getPosition() - 2);
			// The header shows when the two rows are more than 120 s apart in either direction:
			// 150000 ms apart shows it, while 90000 ms does not.
			if (last_cursor != null) {
				long last_msg_time = last_cursor.getLong(last_cursor
						.getColumnIndex("a0306"));
				// 比较时间间隔，超过timeGapMillis就显示时间
				if (Math.abs(last_msg_time - msg_time) > timeGapMillis) {
					holder.systemTime.setVisibility(View.VISIBLE);
				}
			}
			// getItem moved the shared cursor, so the row is restored before the message id,
			// status and body columns are read below. The last cursor row is shown at the top of
			// the list with no row above it, so it always gets the header.
			cursor.moveToPosition(current_position);
			// 最后一条总是显示时间
			if (cursor.getPosition() == cursor.getCount() - 1) {
				holder.systemTime.setVisibility(View.VISIBLE);
			}

			/** 该消息是由我发出的 */
			if (from_uid.startsWith(ZQXmppSDK.getInstance().getUserId())
					|| from_uid.equals("me")) {

				// Rows whose sender starts with the signed-in user id, or equals "me", go on the
				// right; every other sender goes on the left.
				holder.leftRoot.setVisibility(View.GONE);
				holder.rightRoot.setVisibility(View.VISIBLE);

				ZQXmppLog.getInstance().i("mMyAvatar:" + myAvatar);
				// With an avatar value, the image is loaded from its OssStorage URL and the
				// listener falls back to the gender default on failure. Without one, the default
				// is set directly.
				if (!TextUtils.isEmpty(myAvatar)) {
					holder.rightUserHead.setTag(myAvatar);
					if (holder.rightUserHead.getTag().equals(myAvatar)) {
						ImageLoader.getInstance().displayImage(
								OssStorage.getInstance(this.context).getUrl(myAvatar),
								holder.rightUserHead,
								new HeadImageLoadListener(holder.rightUserHead,
										myGender));
					}
				} else {
					if (myGender == 1) {
						holder.rightUserHead
								.setImageResource(R.drawable.defaul_head_male);
					} else {
						holder.rightUserHead
								.setImageResource(R.drawable.defaul_head_female);
					}
				}
				// Attached on each bind, so a recycled row carries whichever listener is current
				// at bind time.
				holder.rightUserHead.setOnClickListener(avatarClickListener);

				// Each side passes its own view set to bindMessage, so the content logic is shared
				// by both sides.
				String msg_id = cursor.getString(cursor
						.getColumnIndex("a0305"));

				bindMessage(msg_id, holder.rightImageRoot, holder.rightImage,
						holder.rightSoundRoot, holder.rightSoundSecond,
						holder.rightSoundImage, holder.rightInfoRoot,
						holder.rightInfoImage, holder.rightInfoName,
						holder.rightInfoBody, holder.rightContent,
						holder.rightAddon, holder.rightImageMask,
						holder.rightImageProgress, msg_type, msg_body,
						from_uid, holder, cursor);
			} else {
				// Mirror of the right side, using the other party's avatar and gender.
				holder.leftRoot.setVisibility(View.VISIBLE);
				holder.rightRoot.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(otherAvatar)) {
					holder.leftUserHead.setTag(otherAvatar);
					if (holder.leftUserHead.getTag().equals(otherAvatar)) {
						ImageLoader.getInstance().displayImage(
								OssStorage.getInstance(this.context)
										.getUrl(otherAvatar),
								holder.leftUserHead,
								new HeadImageLoadListener(holder.leftUserHead,
										otherGender));
					}
				} else {
					ZQXmppLog.getInstance().i(
							"chat activity mOtherGender:" + otherGender);
					if (otherGender == 1) {
						holder.leftUserHead
								.setImageResource(R.drawable.defaul_head_male);
					} else {
						holder.leftUserHead
								.setImageResource(R.drawable.defaul_head_female);
					}
				}
				holder.leftUserHead.setOnClickListener(avatarClickListener);

				String msg_id = cursor.getString(cursor
						.getColumnIndex("a0305"));

				bindMessage(msg_id, holder.leftImageRoot, holder.leftImage,
						holder.leftSoundRoot, holder.leftSoundSecond,
						holder.leftSoundImage, holder.leftInfoRoot,
						holder.leftInfoImage, holder.leftInfoName,
						holder.leftInfoBody, holder.leftContent,
						holder.leftAddon, holder.leftImageMask,
						holder.leftImageProgress, msg_type, msg_body, from_uid,
						holder, cursor);
			}
		}
	}

	/**
	 * Only onLoadingFailed does anything. It sets the gender default
	 * head: 1 gives male, any other value gives female.
	 */
	class HeadImageLoadListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
		ImageView headView;
		int gender;

		public HeadImageLoadListener(ImageView headView, int gender) {
			this.gender = gender;
			this.headView = headView;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				com.nostra13.universalimageloader.core.assist.FailReason failReason) {
			if (headView != null) {
				if (gender == 1) {
					headView.setImageResource(R.drawable.defaul_head_male);
				} else {
					headView.setImageResource(R.drawable.defaul_head_female);
				}
			}
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	}

	/** 对不同的消息类型进行界面绑定 **/
	private void bindMessage(final String msg_id, View image_root,
			ImageView im_image, View sound_root, TextView sound_second,
			ImageView sound_img, final View info_root, ImageView info_img,
			TextView info_name, TextView info_body, TextView content,
			ImageView send_status, View image_mask, TextView image_progress,
			String msg_type, String msg_body, final String from_uid,
			final MessageViewHolder holder, Cursor cursor) {
		// Parses the stored body; the parsed type, not the a0309 column, chooses the branch below.
		ZQMessage msg = ZQMessage.fromString(msg_body);
		ZQMessage.MsgType type = msg.getType();
		// A recycled row may still hold an audio click handler and tag from another message, so
		// both are cleared before any branch runs.
		sound_root.setOnClickListener(null);
		sound_root.setTag(null);

		int status = cursor.getInt(cursor
				.getColumnIndex("a0308"));
		String sender = cursor.getString(cursor
				.getColumnIndex("a0302"));

		// Status column: 1 shows the addon without the resend icon and listener that a recycled
		// row may hold. -1 turns it into a resend button tagged with the message id. Any other
		// value leaves it hidden.
		send_status.setVisibility(View.GONE);

		if (status == 1) {
			send_status.setVisibility(View.VISIBLE);
			send_status.setImageDrawable(null);
			send_status.setOnClickListener(null);
		} else if (status == -1) {
			send_status.setVisibility(View.VISIBLE);
			send_status.setTag(msg_id);
			send_status.setImageResource(R.drawable.btn_style_resend);
			send_status.setOnClickListener(resendClickListener);
		} else if (status == 0) {
			ZQXmppSDK.getInstance().getUserId().equals(sender);
		}

		// Plain text: only the text view shows. The image tag is cleared so that a later image
		// bind on this view reloads its picture.
		if (ZQMessage.MsgType.PLANTEXT.equals(type)) {
			image_root.setTag(null);
			image_root.setVisibility(View.GONE);
			sound_root.setVisibility(View.GONE);
			info_root.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
			try {
				if (!TextUtils.isEmpty(msg.getBody())) {
					// Faces are rendered into the view, any compound drawable is cleared, and the
					// cursor row is stored under key_position. An empty body leaves the view's
					// previous text in place, and an exception is printed without stopping the
					// bind.
					faceRenderer.render(content, msg.getBody(), handler);
					content.setCompoundDrawablesWithIntrinsicBounds(null, null,
							null, null);
					content.setOnTouchListener(touchListener);
					ZQXmppLog.getInstance().i(
							"cursor.getPosition():" + cursor.getPosition());
					content.setTag(R.id.key_position, cursor.getPosition());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 图片
		else if (ZQMessage.MsgType.IMAGE.equals(type)) {
			// Image: only the image root shows, and its size comes from the width, height and
			// small_height params.
			sound_root.setVisibility(View.GONE);
			content.setVisibility(View.GONE);
			info_root.setVisibility(View.GONE);
			image_root.setVisibility(View.VISIBLE);

			String progressStatus = (String) msg.getParams()
					.get("status");

			// 获取图片资源大小
			try {
				// The params are treated as dp and converted to pixels. A missing or non-numeric
				// value throws, is logged, and leaves the view's earlier layout params unchanged.
				int width = YiDeviceUtils.dip2px(context, Float
						.parseFloat((String) msg.getParams().get("width")));
				int height = YiDeviceUtils.dip2px(context, Float
						.parseFloat((String) msg.getParams().get("height")));
				int small_height = YiDeviceUtils.dip2px(context, Float
						.parseFloat((String) msg.getParams().get(
								"small_height")));
				ZQXmppLog.getInstance().i("small_height:" + small_height);

				// scale shrinks the full height down to small_height when that is smaller: a
				// height of 800 px and a small_height of 400 px give 0.5.
				float scale = 1;
				if (small_height > 0 && height > small_height) {
					scale = small_height * 1.0f / height;
				}

				// Height caps in dp are 220 on screens at least 1800 px wide, 160 from 1000 px,
				// and 120 below that.
				int image_max_height = 220;
				int image_max_width = 160;
				int image_max_min = 120;

				image_max_height = YiDeviceUtils.dip2px(context,
						image_max_height);
				image_max_width = YiDeviceUtils.dip2px(context,
						image_max_width);
				image_max_min = YiDeviceUtils.dip2px(context, image_max_min);

				// 显示高度，宽度按原图比例随之缩放
				int display_height;
				// For example, a scaled height of 400 px on a 1080 px wide screen at density 3
				// stays under the 480 px cap, so 400 px is kept.
				if (YiDeviceUtils.getWidthPixels(context) >= 1800) {
					if (height * scale > image_max_height) {
						display_height = image_max_height;
					} else {
						display_height = (int) (height * scale);
					}
				} else if (YiDeviceUtils.getWidthPixels(context) >= 1000) {
					if (height * scale > image_max_width) {
						display_height = image_max_width;
					} else {
						display_height = (int) (height * scale);
					}
				} else {
					if (height * scale > image_max_min) {
						display_height = image_max_min;
					} else {
						display_height = (int) (height * scale);
					}
				}
				// Width follows the original ratio: 600 px wide, 800 px tall and a display height
				// of 400 give 600 × 400 / 800 = 300 px.
				width = (int) (width * 1.0f * display_height / height);

				ZQXmppLog.getInstance().i("chat w:" + width);
				ZQXmppLog.getInstance().i("chat h:" + display_height);

				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) im_image
						.getLayoutParams();
				layoutParams.width = width;
				layoutParams.height = display_height;
				im_image.setLayoutParams(layoutParams);
			} catch (Exception e) {
				YiLog.getInstance().e(e, "scale image error");
			}

			// A "sending" status shows the mask, the percent param (0% when missing or not a
			// number) and the local uri.
			if (!YiUtils.isStringInvalid(progressStatus)
					&& "sending".equals(progressStatus)) {
				ZQXmppLog.getInstance().i("ChatMsgAdapter1");
				image_progress.setVisibility(View.VISIBLE);
				image_mask.setVisibility(View.VISIBLE);
				int progress = 0;
				try {
					progress = Integer.parseInt((String) msg.getParams()
							.get("percent"));
				} catch (Exception e) {
				}
				image_progress.setText(progress + "%");

				String image_uri = (String) msg.getParams().get(
						"uri");
				// The image root's tag holds the last URI loaded into it, so rebinding the same
				// message does not restart the load.
				if (!YiUtils.isStringInvalid(image_uri)
						&& !image_uri.equals(image_root.getTag())) {
					ImageLoader.getInstance().displayImage(image_uri, im_image);
					image_root.setTag(image_uri);
				}
			} else if (!YiUtils.isStringInvalid(progressStatus)
					&& "error".equals(progressStatus)) {
				// An "error" status hides the progress, turns the addon into a resend button
				// tagged with the message id whatever the status column said, and always reloads
				// the uri.
				ZQXmppLog.getInstance().i("ChatMsgAdapter");
				ZQXmppLog.getInstance().i("ChatMsgAdapter id:" + msg_id);
				image_progress.setVisibility(View.GONE);
				image_mask.setVisibility(View.GONE);

				send_status.setVisibility(View.VISIBLE);
				send_status.setTag(msg_id);
				send_status.setImageResource(R.drawable.btn_style_resend);
				send_status.setOnClickListener(resendClickListener);

				String image_uri = (String) msg.getParams().get(
						"uri");

				ZQXmppLog.getInstance().i("chat adapter uri:" + image_uri);
				ImageLoader.getInstance().displayImage(image_uri, im_image);
				image_root.setTag(image_uri);

			} else {
				// Any other status treats the image as sent: small_url is preferred, and the body
				// is the fallback.
				image_progress.setVisibility(View.GONE);
				image_mask.setVisibility(View.GONE);
				ZQXmppLog.getInstance().i("ChatMsgAdapter3");
				String image_uri = (String) msg.getParams().get(
						"small_url");
				if (YiUtils.isStringInvalid(image_uri)) {
					image_uri = msg.getBody();
				}

				if (!YiUtils.isStringInvalid(image_uri)
						&& !image_uri.equals(image_root.getTag())) {
					ImageLoader.getInstance().displayImage(image_uri, im_image);
					image_root.setTag(image_uri);
				}
			}

			image_root.setVisibility(View.VISIBLE);

			// The parsed message becomes the image's plain tag and its row goes under
			// key_position, alongside the click and touch listeners.
			im_image.setTag(msg);
			im_image.setOnClickListener(imageClickListener);
			im_image.setOnTouchListener(touchListener);
			im_image.setTag(R.id.key_position, cursor.getPosition());
		}
		// 声音
		else if (ZQMessage.MsgType.AUDIO.equals(type)) {
			// Audio: the image tag is cleared. The message id is read again from column a0305 for
			// the playing check and the icon tag.
			image_root.setTag(null);
			final String msgid = cursor.getString(cursor
					.getColumnIndex("a0305"));
			// With any other context, the icon keeps whatever image the recycled view already had.
			if (context instanceof ChatActivity) {
				final ChatActivity activity = (ChatActivity) (context);
				// Only the message whose id equals the activity's playing id animates, and only
				// while playback runs. Here the sender is compared to the user id with the same
				// test that picks the side.
				if (activity.playingMsgId.equals(msgid)
						&& AudioPlayState.isPlaying) {
					if (sender.startsWith(ZQXmppSDK.getInstance().getUserId())
							|| sender.equals("me")) {
						// 我发的
						sound_img.setImageResource(R.anim.voice_to_icon);
					} else {
						// 别人发的
						sound_img.setImageResource(R.anim.voice_from_icon);
					}

					// The drawable just set is cast to AnimationDrawable and started for this row.
					AnimationDrawable voiceAnimation = (AnimationDrawable) sound_img
							.getDrawable();

					voiceAnimation.start();
				} else {
					// When not playing, the static right or left icon replaces any animation a
					// recycled view held.
					if (sender.startsWith(ZQXmppSDK.getInstance().getUserId())
							|| sender.equals("me")) {
						sound_img
								.setImageResource(R.drawable.icon_sounds_right3);
					} else {
						sound_img
								.setImageResource(R.drawable.icon_sounds_left3);
					}
				}
			}
			content.setVisibility(View.GONE);
			image_root.setVisibility(View.GONE);
			info_root.setVisibility(View.GONE);
			sound_root.setVisibility(View.VISIBLE);
			// The duration text is blanked first, so a missing or unparsable audio_duration leaves
			// it empty instead of showing a recycled value.
			faceRenderer.render(sound_second, "", handler);
			try {
				int time = (Integer.valueOf((String) msg.getParams()
						.get("audio_duration")));
				// audio_duration is read as milliseconds, floored to one second and shown in whole
				// seconds: 800 gives 1", and 2500 gives 2".
				if (time < 1000) {
					time = 1000;
				}
				faceRenderer.render(sound_second,
						String.format("%d\"", time / 1000), handler);
			} catch (Exception e) {
			}
			// Body, sender, raw duration, row and message id are stored as tags on the sound
			// views. Only the icon gets the audio click listener, while the whole bubble gets the
			// touch listener.
			sound_root.setTag(msg.getBody());

			sound_root.setTag(R.id.key_uid, cursor.getString(cursor
					.getColumnIndex("a0302")));
			sound_root.setTag(R.id.key_sound_time,
					msg.getParams().get("audio_duration"));
			sound_root.setTag(R.id.key_position, cursor.getPosition());

			sound_img.setTag(R.id.key_msg_id, msgid);
			sound_img.setTag(msg.getBody());
			sound_img.setTag(R.id.key_uid, cursor.getString(cursor
					.getColumnIndex("a0302")));
			sound_img.setOnClickListener(audioClickListener);

			sound_root.setOnTouchListener(touchListener);
		} else if (ZQMessage.MsgType.VCARD.equals(type)
				|| ZQMessage.MsgType.LOCATION.equals(type)) {// 名片或位置
			// Card or location: the body is a comma-separated list. An empty body or a lone comma
			// leaves the fields as they were.
			image_root.setTag(null);
			content.setVisibility(View.GONE);
			image_root.setVisibility(View.GONE);
			sound_root.setVisibility(View.GONE);
			info_root.setVisibility(View.VISIBLE);
			info_root.setOnTouchListener(touchListener);
			info_root.setTag(R.id.key_position, cursor.getPosition());
			// The click listener is cleared first and the message id is tagged, so a later
			// asynchronous result can tell whether the view still shows this message.
			info_root.setOnClickListener(null);
			info_root.setTag(R.id.key_msg_id, msg_id);

			String params = msg.getBody();

			if (!TextUtils.isEmpty(params) && !params.equals(",")) {
				final String parts[] = params.split(",");

				// Card: part 0 is looked up by id, part 1 is the name, and part 2 is the body
				// text.
				if (ZQMessage.MsgType.VCARD.equals(type)) {
					info_img.setImageResource(R.drawable.img_card);
					if (parts.length >= 2 && !TextUtils.isEmpty(parts[1])) {
						info_name.setVisibility(View.VISIBLE);
						info_name.setText(parts[1]);
					}
					if (parts.length >= 3 && !TextUtils.isEmpty(parts[2])) {
						info_body.setVisibility(View.VISIBLE);
						info_body.setText(parts[2]);
					}
					if (parts.length >= 1 && !TextUtils.isEmpty(parts[0])) {
						final List<VcardBean> cards = new ArrayList<VcardBean>();
						// The lookup fills cards and reports back, and the result is posted to the
						// handler. The click is set only if at least one card came back and
						// info_root is still tagged with this msg_id, since the view may have been
						// rebound meanwhile. A failed lookup sets no click.
						ZQXmppSDK.getInstance().getCardListById(parts[0],
								cards, new VcardBean.ZQVCardListener() {

									@Override
									public void onSuccess() {
										handler.post(new Runnable() {

											@Override
											public void run() {
												if (cards.size() > 0
														&& TextUtils.equals(msg_id, (CharSequence) info_root.getTag(R.id.key_msg_id))) {
													info_root
															.setOnClickListener(new View.OnClickListener() {

																@Override
																public void onClick(
																		View v) {
																	// The dialog shows the first card. Each collection
																	// change flips its isColection flag between 1 and 0
																	// in the captured list, so later dialogs from this
																	// row see the new state.
																	VcardDialog dlg = new VcardDialog(
																			context);
																	dlg.show(
																			cards.get(0),
																			new CollectionListener() {

																				@Override
																				public void onCollectionChanged(
																						int collectionState) {
																					if (cards
																							.get(0)
																							.getIsColection() == 1) {
																						cards.get(
																								0)
																								.setIsColection(
																										0);
																					} else {
																						cards.get(
																								0)
																								.setIsColection(
																										1);
																					}
																				}
																			});
																}
															});
												}
											}
										});
									}

									@Override
									public void onFailed() {

									}

								});
					}
				} else {
					// Location: parts 0, 1 and 2 are passed as longitude, latitude and address.
					// All three must be non-empty before a click opens BDLocationActivity with
					// location_type 1.
					info_img.setImageResource(R.drawable.img_map);
					if (parts.length >= 3 && !TextUtils.isEmpty(parts[0])
							&& !TextUtils.isEmpty(parts[1])
							&& !TextUtils.isEmpty(parts[2])) {
						info_root.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,
										BDLocationActivity.class);
								intent.putExtra("location_type", 1);
								intent.putExtra("longitude", parts[0]);
								intent.putExtra("latitude", parts[1]);
								intent.putExtra("address", parts[2]);
								context.startActivity(intent);
							}
						});
					}
					// Only the address is shown, with the name line hidden.
					if (parts.length >= 3 && !TextUtils.isEmpty(parts[2])) {
						info_name.setVisibility(View.GONE);
						info_body.setVisibility(View.VISIBLE);
						info_body.setText(parts[2]);
					}
				}
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Every row inflates the same layout containing both sides. The holder is stored as the
		// plain tag that bindView reads back.
		View view = inflater.inflate(R.layout.item_chatting_msg, parent, false);
		MessageViewHolder holder = new MessageViewHolder();
		holder.systemTime = (TextView) view
				.findViewById(R.id.chatting_item_system_time);
		holder.leftRoot = view.findViewById(R.id.chatting_item_left);
		holder.leftUserHead = (ImageView) view
				.findViewById(R.id.chatting_item_left_userhead);
		holder.leftAddon = (ImageView) view
				.findViewById(R.id.chatting_item_left_addon);
		holder.leftContent = (TextView) view
				.findViewById(R.id.chatting_item_left_content);
		holder.leftImage = (ImageView) view.findViewById(R.id.content_left_image);
		holder.leftImageRoot = view.findViewById(R.id.content_left_image_root);
		holder.leftImageProgress = (TextView) view
				.findViewById(R.id.content_left_image_progress);
		holder.leftImageMask = view.findViewById(R.id.content_left_image_mask);
		holder.leftSoundRoot = view.findViewById(R.id.content_left_sound_root);
		holder.leftSoundSecond = (TextView) view
				.findViewById(R.id.content_left_sound_second);

		holder.leftInfoRoot = view.findViewById(R.id.content_left_info_root);
		holder.leftInfoImage = (ImageView) view
				.findViewById(R.id.content_left_info_image);
		holder.leftInfoName = (TextView) view
				.findViewById(R.id.content_left_info_name);
		holder.leftInfoBody = (TextView) view
				.findViewById(R.id.content_left_info_body);

		holder.leftSoundImage = (ImageView) view
				.findViewById(R.id.content_left_sound_img);
		holder.rightRoot = view.findViewById(R.id.chatting_item_right);
		holder.rightUserHead = (ImageView) view
				.findViewById(R.id.chatting_item_right_userhead);
		holder.rightAddon = (ImageView) view
				.findViewById(R.id.chatting_item_right_addon);
		holder.rightContent = (TextView) view
				.findViewById(R.id.chatting_item_right_content);
		holder.rightImage = (ImageView) view
				.findViewById(R.id.content_right_image);
		holder.rightImageRoot = view.findViewById(R.id.content_right_image_root);
		holder.rightImageProgress = (TextView) view
				.findViewById(R.id.content_right_image_progress);
		holder.rightProgress = view
				.findViewById(R.id.chatting_item_right_progress);
		holder.rightImageMask = view.findViewById(R.id.content_right_image_mask);

		holder.rightSoundRoot = view.findViewById(R.id.content_right_sound_root);
		holder.rightSoundSecond = (TextView) view
				.findViewById(R.id.content_right_sound_second);

		holder.rightInfoRoot = view.findViewById(R.id.content_right_info_root);
		holder.rightInfoImage = (ImageView) view
				.findViewById(R.id.content_right_info_image);
		holder.rightInfoName = (TextView) view
				.findViewById(R.id.content_right_info_name);
		holder.rightInfoBody = (TextView) view
				.findViewById(R.id.content_right_info_body);

		holder.rightSoundImage = (ImageView) view
				.findViewById(R.id.content_right_sound_img);
		view.setTag(holder);
		return view;
	}

	private void playVoiceAnimation(ImageView imageView, String sender) {
		if (sender.equals(ZQXmppSDK.getInstance().getUserId())) {
			// 我发的
			imageView.setImageResource(R.anim.voice_to_icon);
		} else {
			// 别人发的
			imageView.setImageResource(R.anim.voice_from_icon);
		}

		ZQXmppLog.getInstance().v("showanim");
		voiceAnimation = (AnimationDrawable) imageView.getDrawable();

		voiceAnimation.start();
	}
}

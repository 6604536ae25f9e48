/*
 * Binds vcards into rows with avatar, name (the card id when the display name is empty) and
 * company, plus an optional pinyin letter header and collect button. A header shows when sections
 * is on and the row's letter differs from the previous row's, which groups correctly only if the
 * list is sorted by letter. Collect clicks run addCard or removeCard on the SDK's background
 * service; only a 0 code is posted to the main thread for the listener.
 */
package cn.garrora.zq.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrora.util.OssStorage;
import cn.garrora.zq.R;
import cn.garrora.zq.listener.CollectionListener;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.widget.PinyinUtils;

import com.dalvitec.support.adapter.CommonAdapter;
import com.dalvitec.support.common.CommonViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 名片列表：头像、名字、公司。sections 为 true 时（列表已按拼音排好）每组第一行上显示拼音首字母；
 * 有监听时每行有收藏按钮，收藏或取消收藏在后台执行，成功后在主线程交给监听
 */
public class VcardListAdapter extends CommonAdapter<VcardBean> {

	private final CollectionListener listener;
	private final boolean sections;
	/**
	 * Main-looper handler so the listener runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public VcardListAdapter(Context context, List<VcardBean> vcards, CollectionListener listener, boolean sections) {
		super(context, vcards, R.layout.item_vcard_list);
		this.listener = listener;
		this.sections = sections;
	}

	@Override
	public void convert(CommonViewHolder holder, final VcardBean item) {
		final int position = holder.getPosition();
		String letter = letterOf(item);
		TextView letterTxt = (TextView) holder.getView(R.id.letterTxt);
		letterTxt.setText(letter);
		// Compares with the letter of the row above, computed again on each bind. For letters A,
		// A, B, rows 0 and 2 show a header and row 1 hides it.
		boolean first = position == 0 || !letter.equals(letterOf(getItem(position - 1)));
		letterTxt.setVisibility(sections && first ? View.VISIBLE : View.GONE);
		showHead(context, (ImageView) holder.getView(R.id.headImg), item);
		String name = item.displayName();
		// An empty display name falls back to the card id.
		holder.setText(R.id.nameTxt, name.isEmpty() ? item.getCardId() : name);
		holder.setText(R.id.companyTxt, item.getCompany());
		TextView collect = (TextView) holder.getView(R.id.collectBtn);
		collect.setVisibility(listener == null ? View.GONE : View.VISIBLE);
		// An isColection of 1 means collected, so the button offers to cancel.
		collect.setText(item.getIsColection() == 1 ? R.string.canncel_collect : R.string.collect);
		collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ZQXmppSDK sdk = ZQXmppSDK.getInstance();
				sdk.getBackgroundService().execute(new Runnable() {
					@Override
					public void run() {
						// Reads the item's state when the click runs, on the background thread.
						int code = item.getIsColection() == 1 ? sdk.removeCard(item.getUid()) : sdk.addCard(item.getUid());
						// Other codes reach no one; the listener gets the position captured at
						// bind time.
						if (code == 0) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onCollectionChanged(position);
								}
							});
						}
					}
				});
			}
		});
	}

	/** 名片头像（列表小图）；没有时按性别用默认头像 */
	static void showHead(Context context, ImageView head, VcardBean vcard) {
		// The default is set first so a recycled row does not show an old photo. A null gender
		// fails the equals test and gets the female head.
		head.setImageResource(Integer.valueOf(1).equals(vcard.getGender()) ? R.drawable.defaul_head_male
				: R.drawable.defaul_head_female);
		if (!TextUtils.isEmpty(vcard.getPhotoUrl())) {
			ImageLoader.getInstance().displayImage(OssStorage.getInstance(context).getAvatarUrl(vcard.getPhotoUrl()), head);
		}
	}

	/** 显示名字的拼音首字母，不是字母时为 "#" */
	private static String letterOf(VcardBean vcard) {
		String pinyin = PinyinUtils.toPinyin(vcard.displayName());
		// A pinyin string starting with an uppercase A–Z letter gives that letter, e.g. "ZHANG"
		// gives "Z"; an empty string, a digit or a lowercase start gives "#".
		return pinyin.matches("[A-Z].*") ? pinyin.substring(0, 1) : "#";
	}
}

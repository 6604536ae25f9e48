/*
 * Binds each VcardBean to an item_shieldinglist row with a head image, display name and cancel
 * button. One shared click listener serves every row's button. It finds the row's card in the
 * R.id.key_vcard tag, which each bind sets again because rows are recycled.
 */
package cn.garrora.zq.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import cn.garrora.zq.R;
import cn.garrora.zq.sdk.bean.VcardBean;

import com.dalvitec.support.adapter.CommonAdapter;
import com.dalvitec.support.common.CommonViewHolder;

import java.util.List;

/**
 * 名片行：头像、名字和“取消屏蔽”按钮，按钮的点击交给 setOnUnblockClickListener 的监听，
 * 其 R.id.key_vcard 标签为该行名片。推荐名片（recommend 为 true）不显示按钮：点行打开名片页，在那里收藏
 */
public class BlockListAdapter extends CommonAdapter<VcardBean> {

	private final Activity activity;
	private final boolean recommend;
	private View.OnClickListener unblockListener;

	public BlockListAdapter(Activity activity, List<VcardBean> vcards, boolean recommend, Handler handler) {
		super(activity, vcards, R.layout.item_shieldinglist);
		this.activity = activity;
		this.recommend = recommend;
	}

	public void setOnUnblockClickListener(View.OnClickListener listener) {
		unblockListener = listener;
	}

	@Override
	public void convert(CommonViewHolder holder, VcardBean item) {
		VcardListAdapter.showHead(context, (ImageView) holder.getView(R.id.avatarImg), item);
		holder.setText(R.id.nicknameText, item.displayName(activity));
		View button = holder.getView(R.id.cancleBtn);
		// Visibility, tag and listener are set on every bind, so a recycled row never keeps a
		// previous card's state.
		button.setVisibility(recommend ? View.GONE : View.VISIBLE);
		button.setTag(R.id.key_vcard, item);
		// Rows bound before setOnUnblockClickListener keep a null listener until the list binds
		// them again.
		button.setOnClickListener(unblockListener);
	}
}

/*
 * Binds help requests into list rows showing avatar, nickname, age, title, time range, address,
 * tag name and, when a location was given, distance. The constructor's listeners decide which
 * buttons show: a collection listener shows the join/leave button, and a removal listener shows
 * the delete or quit button. TYPE_RELEASED also shows the recommend button. Button clicks call
 * ZQXmppSDK directly and treat a return code of 0 as success, then hand the row position or bean
 * to the listener; other codes show a toast.
 */
package cn.garrora.zq.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrora.util.OssStorage;
import cn.garrora.zq.R;
import cn.garrora.zq.entity.LocationBean;
import cn.garrora.zq.helper.DisplayOptionsFactory;
import cn.garrora.zq.listener.CollectionListener;
import cn.garrora.zq.listener.HelpRemovalListener;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.NearHelpBean;

import com.dalvitec.support.adapter.CommonAdapter;
import com.dalvitec.support.common.CommonViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 求助列表（附近的、推荐的、我发布的、我参与的）。
 * 有收藏监听时显示参与按钮（参与或退出求助，成功后通知监听）；有删除监听时显示操作按钮：
 * 我发布的删除求助，我参与的退出求助，成功后通知删除监听；我发布的另有推荐按钮。
 */
public class NearHelpAdapter extends CommonAdapter<NearHelpBean> {

	/**
	 * Only TYPE_RELEASED is compared in this class; TYPE_NEAR and TYPE_PARTICIPATED both take the
	 * quit path of the action button.
	 */
	public static final int TYPE_NEAR = 0;
	public static final int TYPE_RELEASED = 1;
	public static final int TYPE_PARTICIPATED = 2;

	private final int type;
	private final CollectionListener collectionListener;
	private final HelpRemovalListener removalListener;
	/** 我的位置，没有时不显示距离 */
	private final LocationBean location;
	/**
	 * Optional extra listeners. The action listener runs after the SDK call whatever its result.
	 * The avatar and recommend listeners read the bean from the view's R.id.key_hid tag.
	 */
	private View.OnClickListener actionClickListener;
	private View.OnClickListener avatarClickListener;
	private View.OnClickListener recommendClickListener;

	/**
	 * Near list: no location and no removal listener, so only the collection button can show.
	 */
	public NearHelpAdapter(Context context, List<NearHelpBean> helps, CollectionListener collectionListener) {
		this(context, helps, TYPE_NEAR, collectionListener, null, null);
	}

	/**
	 * Without a location the distance text stays empty.
	 */
	public NearHelpAdapter(Context context, List<NearHelpBean> helps, int type,
			CollectionListener collectionListener, HelpRemovalListener removalListener) {
		this(context, helps, type, collectionListener, null, removalListener);
	}

	public NearHelpAdapter(Context context, List<NearHelpBean> helps, int type,
			CollectionListener collectionListener, LocationBean location, HelpRemovalListener removalListener) {
		super(context, helps, R.layout.item_near_help);
		this.type = type;
		this.collectionListener = collectionListener;
		this.location = location;
		this.removalListener = removalListener;
	}

	public void setOnActionClickListener(View.OnClickListener listener) {
		this.actionClickListener = listener;
	}

	public void setOnAvatarClickListener(View.OnClickListener listener) {
		this.avatarClickListener = listener;
	}

	public void setOnRecommendClickListener(View.OnClickListener listener) {
		this.recommendClickListener = listener;
	}

	@Override
	public void convert(CommonViewHolder holder, final NearHelpBean bean) {
		// Captured for the click handlers, which report the position the row had when it was
		// bound.
		final int position = holder.getPosition();
		ImageView avatar = (ImageView) holder.getView(R.id.avatar);
		// With no photo URL the default head is set directly; otherwise the loader gets display
		// options built from the same default head.
		if (!TextUtils.isEmpty(bean.getPhotoUrl())) {
			ImageLoader.getInstance().displayImage(OssStorage.getInstance(context).getAvatarUrl(bean.getPhotoUrl()),
					avatar, DisplayOptionsFactory.create(R.drawable.defaul_head_male));
		} else {
			avatar.setImageResource(R.drawable.defaul_head_male);
		}
		holder.setText(R.id.nicknameTextView, bean.getNickname());
		holder.setText(R.id.ageTextView, bean.getAge());
		holder.setText(R.id.helpTitleTextView, bean.getTitle());
		// Each end goes through formatTime, so an unparsable end becomes "", giving text such as "
		// - 01-01 08:00".
		holder.setText(R.id.helpTimeTextView, formatTime(bean.getBeginTime()) + " - " + formatTime(bean.getEndtTime()));
		holder.setText(R.id.addressTextView, bean.getAddress());
		holder.setText(R.id.helpTagTextView, bean.getTname());
		holder.setText(R.id.distanceTextView, location == null ? ""
				: NearServerAdapter.formatDistance(context, location.getLatitude(), location.getLongitude(),
						bean.getLatitude(), bean.getLongitude()));

		View collection = holder.getView(R.id.collectionButton);
		// The click handler calls collectionListener without a null check, so the button must stay
		// GONE whenever the listener is null.
		collection.setVisibility(collectionListener == null ? View.GONE : View.VISIBLE);
		// isColection "1" means already joined: the label offers to cancel and a click calls
		// reMoveMyHelp. Any other value, null included, offers to join through addMyHelp.
		holder.setText(R.id.collectionButton, context.getString("1".equals(bean.getIsColection())
				? R.string.canncel_collect : R.string.collect));
		collection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String uid = ZQXmppSDK.getInstance().getUserId();
				int code = "1".equals(bean.getIsColection()) ? ZQXmppSDK.getInstance().reMoveMyHelp(bean.getHid(), uid)
						: ZQXmppSDK.getInstance().addMyHelp(bean.getHid(), uid);
				// On 0 the listener updates the row at the position captured at bind time.
				if (code == 0) {
					collectionListener.onCollectionChanged(position);
				} else {
					Toast.makeText(context, R.string.collection_failure, Toast.LENGTH_SHORT).show();
				}
			}
		});

		View action = holder.getView(R.id.actionButton);
		// As with the collection button, removalListener is only reached when this button is
		// visible.
		action.setVisibility(removalListener == null ? View.GONE : View.VISIBLE);
		holder.setText(R.id.actionButton, context.getString(type == TYPE_RELEASED ? R.string.call_delete : R.string.str_logout));
		action.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Released helps are deleted whole with removeHelp; for other types reMoveMyHelp
				// takes the current user off the help.
				int code = type == TYPE_RELEASED ? ZQXmppSDK.getInstance().removeHelp(bean.getHid())
						: ZQXmppSDK.getInstance().reMoveMyHelp(bean.getHid(), ZQXmppSDK.getInstance().getUserId());
				if (code == 0) {
					removalListener.onHelpRemoved(bean);
				} else {
					Toast.makeText(context, R.string.modify_error, Toast.LENGTH_SHORT).show();
				}
				// Runs after success and failure alike.
				if (actionClickListener != null) {
					actionClickListener.onClick(v);
				}
			}
		});

		View recommend = holder.getView(R.id.recommendButton);
		// The recommend listener and tag are set on every row, but the button is only visible for
		// released helps.
		recommend.setVisibility(type == TYPE_RELEASED ? View.VISIBLE : View.GONE);
		recommend.setTag(R.id.key_hid, bean);
		recommend.setOnClickListener(recommendClickListener);
		// Reset on every bind so a recycled row's avatar carries the current bean.
		avatar.setTag(R.id.key_hid, bean);
		if (avatarClickListener != null) {
			avatar.setOnClickListener(avatarClickListener);
		}
	}

	/** 毫秒数的文本，如 "1420070400000" 显示为 "01-01 08:00" */
	private static String formatTime(String millis) {
		// Null or non-numeric text makes Long.parseLong throw NumberFormatException, a
		// RuntimeException, which yields "" instead of breaking the row.
		try {
			return DateFormat.format("MM-dd kk:mm", Long.parseLong(millis)).toString();
		} catch (RuntimeException e) {
			return "";
		}
	}
}

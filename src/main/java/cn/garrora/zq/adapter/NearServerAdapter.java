/*
 * Binds nearby service providers into rows with nickname, tag names, avatar, distance from the
 * constructor's coordinates, and a star for collecting their card. A star click runs addCard or
 * removeCard on the SDK's background service, then posts back to the main thread through the
 * handler. There, a 0 code tells the CollectionListener the row position; anything else shows a
 * toast. The static formatDistance is also used by NearHelpAdapter.
 */
package cn.garrora.zq.adapter;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.garrora.util.OssStorage;
import cn.garrora.zq.R;
import cn.garrora.zq.listener.CollectionListener;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.NearServerBean;

import com.dalvitec.support.adapter.CommonAdapter;
import com.dalvitec.support.common.CommonViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 附近的服务者：头像、昵称、标签和离我（构造时给的坐标）的距离。点星号收藏或取消收藏他的名片，
 * 在后台执行，成功后在主线程由 CollectionListener 改列表里的收藏状态
 */
public class NearServerAdapter extends CommonAdapter<NearServerBean> {

	/**
	 * The user's coordinates; both exactly 0 is read as unknown and hides the distance.
	 */
	private final double latitude;
	private final double longitude;
	private final CollectionListener collectionListener;
	/**
	 * Bound to the main looper so listener and Toast calls run on the UI thread while the SDK call
	 * runs in the background.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public NearServerAdapter(Context context, List<NearServerBean> servers, double latitude, double longitude,
			CollectionListener collectionListener) {
		super(context, servers, R.layout.item_near_server);
		this.latitude = latitude;
		this.longitude = longitude;
		this.collectionListener = collectionListener;
	}

	@Override
	public void convert(CommonViewHolder holder, final NearServerBean server) {
		// Captured for the background callback, so it reports the position from bind time.
		final int position = holder.getPosition();
		holder.setText(R.id.nameTextView, server.getNickname());
		holder.setText(R.id.tagTxt, server.getTagNames());
		holder.setText(R.id.distanceTextView, formatDistance(server));
		ImageLoader.getInstance().displayImage(OssStorage.getInstance(context).getAvatarUrl(server.getPhotoUrl()),
				(ImageView) holder.getView(R.id.headImageView));
		// Captured at bind time, so the click acts on this state: "1" shows the filled star and a
		// click calls removeCard; anything else calls addCard.
		final boolean collected = "1".equals(server.getIscollection());
		ImageView collectView = (ImageView) holder.getView(R.id.collectionButton);
		collectView.setImageResource(collected ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
		collectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZQXmppSDK.getInstance().getBackgroundService().execute(new Runnable() {
					@Override
					public void run() {
						// Runs off the main thread; the code is handed back through the handler.
						final int code = collected ? ZQXmppSDK.getInstance().removeCard(server.getUid())
								: ZQXmppSDK.getInstance().addCard(server.getUid());
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (code == 0) {
									collectionListener.onCollectionChanged(position);
								} else {
									Toast.makeText(context, R.string.collection_failure, Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				});
			}
		});
	}

	/** 我的位置未知（0, 0）时不显示；不到一公里按米 */
	private String formatDistance(NearServerBean server) {
		if (latitude == 0 && longitude == 0) {
			return "";
		}
		return formatDistance(context, latitude, longitude, server.getLatitude(), server.getLongitude());
	}

	/** 两点间的距离：不到一公里按米，否则按公里（一位小数） */
	static String formatDistance(Context context, double fromLatitude, double fromLongitude, double toLatitude,
			double toLongitude) {
		// distanceBetween writes the distance in meters into results[0]; one slot is enough when
		// bearings are not needed.
		float[] results = new float[1];
		Location.distanceBetween(fromLatitude, fromLongitude, toLatitude, toLongitude, results);
		// Truncated to whole meters. For example, 999.9 m becomes 999 and is shown in meters,
		// while 1534.7 m becomes 1534 and is passed as 1534 / 1000f = 1.534 to distance_km.
		int meters = (int) results[0];
		return meters < 1000 ? context.getString(R.string.distance_m, meters)
				: context.getString(R.string.distance_km, meters / 1000f);
	}
}

/*
 * Feeds a group list that mixes title rows (type 1) with group rows (type 0), each inflated from
 * its own layout and recycled through holders stored as view tags. getView picks the holder by
 * getItemViewType, fills title rows from the counts given to setTitleCounts, and hands group rows
 * to bindGroupView for avatar, name, member count, brief and distance. The mode given at
 * construction decides whether a group row shows the public/private label or gets its divider
 * turned on. Title rows report as disabled, so only group rows take clicks.
 */
package cn.garrora.zq.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.entity.GroupBean;
import cn.garrora.zq.helper.DisplayOptionsFactory;
import cn.garrora.util.OssStorage;
import cn.garrora.zq.widget.CircleImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

public class GroupListAdapter extends BaseAdapter {
	private Context context;
	private int addCount;// 已加入数量。
	private int establishCount;// 已创建数量。
	private int mode;// 为1时显示群组类型，否则显示距离和分割线。
	private List<GroupBean> groups;
	private String peopleUnit;
	private LayoutInflater inflater;

	public GroupListAdapter(Context context, List<GroupBean> groups, int mode) {
		this.context = context;
		this.groups = groups;
		// Unit text appended to member counts, read once here rather than per row.
		peopleUnit = this.context.getResources().getString(R.string.mail_people);
		inflater = LayoutInflater.from(this.context);
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The bean's type is used directly as the view type, so it must be 0 or 1 to fit the count
		// of 2 below.
		return groups.get(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		// Title rows return false, so the list treats them as not clickable.
		if (groups.get(position).getType() == 1) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		TitleViewHolder titleHolder = null;
		GroupViewHolder groupHolder = null;
		// Recycled views arrive for the same view type, so the tag cast below matches the layout
		// inflated for that type.
		if (convertView == null) {
			if (type == 0) {// 成员组。
				convertView = inflater.inflate(R.layout.item_group_list, null);
				groupHolder = new GroupViewHolder(convertView);
				convertView.setTag(groupHolder);
			} else if (type == 1) {// 标题组。
				convertView = inflater.inflate(R.layout.item_group_list_title, null);
				titleHolder = new TitleViewHolder(convertView);
				convertView.setTag(titleHolder);
			}
		} else {
			if (type == 0) {// 成员组。
				groupHolder = (GroupViewHolder) convertView.getTag();
			} else if (type == 1) {// 标题组。
				titleHolder = (TitleViewHolder) convertView.getTag();
			}
		}
		if (type == 0) {
			if (mode == 1) {
				groupHolder.distanceText.setVisibility(View.GONE);
				groupHolder.typeText.setVisibility(View.VISIBLE);
				// Anything but "1" counts as private and gets the private background and text; "1"
				// restores the label and background captured when the holder was built, so a
				// recycled row does not keep the private look.
				if (!groups.get(position).getIspublic().equals("1")) {
					groupHolder.typeText.setBackgroundResource(R.drawable.shape_mail_group_public);
					groupHolder.typeText.setText(R.string.mail_private_group);
				} else {
					groupHolder.typeText.setBackgroundDrawable(groupHolder.defaultTypeBackground);
					groupHolder.typeText.setText(groupHolder.defaultTypeText);
				}
			}
			bindGroupView(position, groupHolder);
		} else if (type == 1) {// 标题。
			// Counts come from setTitleCounts; until it is called both are 0.
			switch (groups.get(position).getTitleType()) {
			case 1:// 已创建分组。
				titleHolder.titleText.setText(R.string.mail_establich);
				titleHolder.countText.setText("(" + establishCount + ")");
				break;
			case 2:// 已加入分组。
				// The extra padding is applied only when establishCount is positive.
				if (establishCount > 0) {
					int padLeftAndRight = (int) context.getResources().getDimension(R.dimen.space4);
					int padTopAndBottom = (int) context.getResources().getDimension(R.dimen.space2p5);
					titleHolder.titleText.setPadding(padLeftAndRight, padTopAndBottom, padLeftAndRight,
							padLeftAndRight);
				}
				titleHolder.titleText.setText(R.string.mail_addgroup);
				titleHolder.countText.setText("(" + addCount + ")");
				break;
			}
		}
		return convertView;
	}

	private void bindGroupView(int position, GroupViewHolder groupHolder) {
		OssStorage ossStorage = OssStorage.getInstance(context);
		String faceUrl = ossStorage.getChatUrl(groups.get(position).getFaceurl());
		DisplayImageOptions options = DisplayOptionsFactory.create(R.drawable.group_head_default_2);
		ImageLoader.getInstance().displayImage(faceUrl, groupHolder.faceView, options);
		groupHolder.nameText.setText(groups.get(position).getName());
		groupHolder.numberText.setText(groups.get(position).getNumber() + peopleUnit);
		groupHolder.briefText.setText(groups.get(position).getBrief());
		// Distance is treated as metres: under 100 shows a fixed label, otherwise kilometres
		// rounded half-up to two places, e.g. 1234 gives 1.23公里 and 2500 gives 2.5公里 because the
		// double drops the trailing zero.
		if (groups.get(position).getDistance() < 100) {
			groupHolder.distanceText.setText("100米内");
		} else {
			double in = groups.get(position).getDistance() / 1000.0D;
			BigDecimal b = new BigDecimal(in);
			double f2 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			groupHolder.distanceText.setText(f2 + "公里");
		}
		// For any mode other than 1 the divider is made visible here; this method does not hide
		// it.
		if (mode != 1) {
			if (!(groupHolder.divider.getVisibility() == View.VISIBLE)) {
				groupHolder.divider.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The adapter does not notify on its own, so set these before the list draws or refresh it
	 * afterwards.
	 */
	public void setTitleCounts(int establishCount, int addCount) {
		this.establishCount = establishCount;
		this.addCount = addCount;
	}

	/**
	 * 找到标题Item的Position位置。
	 * 
	 * @param type 1计算已加入数量；2计算已创建数量。
	 */
	@SuppressWarnings("unused")
	private int findTitlePosition(List<GroupBean> groups, int type) {
		// Finds the first row whose title type is 1; for type 1 it records i - 1, for type 2 the
		// rows after it, size - i - 1, e.g. that row at index 3 of 10 gives 6. Returns 0 when no
		// such row exists.
		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i).getTitleType() == 1) {
				if (type == 1) {
					addCount = i - 1;
					return i - 1;
				} else if (type == 2) {
					establishCount = groups.size() - i - 1;
					return groups.size() - i - 1;
				}
			}
		}
		return 0;
	}

	/**
	 * 标题的样式。
	 */
	static class TitleViewHolder {
		TextView titleText;
		TextView countText;

		public TitleViewHolder(View convertView) {
			this.titleText = (TextView) convertView.findViewById(R.id.grouplist_tilte);
			this.countText = (TextView) convertView.findViewById(R.id.grouplist_tilte_num);
		}
	}

	/**
	 * 成员组的样式。
	 * 
	 */
	static class GroupViewHolder {
		CircleImageView faceView;// 头像。
		TextView nameText;// 名称。
		TextView numberText;// 群组成员。
		TextView briefText;// 介绍。
		TextView distanceText;// 距离。
		TextView typeText;// 群组类型。
		CharSequence defaultTypeText;
		Drawable defaultTypeBackground;
		View divider;// 分割线 。

		public GroupViewHolder(View convertView) {
			this.faceView = (CircleImageView) convertView.findViewById(R.id.groupface);
			this.nameText = (TextView) convertView.findViewById(R.id.groupname);
			this.numberText = (TextView) convertView.findViewById(R.id.groupnumber);
			this.briefText = (TextView) convertView.findViewById(R.id.groupbrief);
			this.distanceText = (TextView) convertView.findViewById(R.id.groupdistance);
			this.typeText = (TextView) convertView.findViewById(R.id.group_type_text);
			// Keeps the layout's original label text and background so public groups can restore
			// them on recycled rows.
			this.defaultTypeText = this.typeText.getText();
			this.defaultTypeBackground = this.typeText.getBackground();
			this.divider = convertView.findViewById(R.id.dividerView);
		}
	}
}

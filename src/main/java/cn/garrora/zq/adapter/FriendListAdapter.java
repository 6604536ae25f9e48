/*
 * Backs a friend-picker list in which each row shows an avatar, a display name, an optional
 * checkbox and, on the first row of each initial, a letter header. getView builds each row from
 * the friends list, and the header appears only on the first row carrying a given letter, so the
 * list reads as grouped when sorted by letter. Checkbox states live in a static map keyed by
 * friend id, which every instance shares, each new adapter replaces, and callers read or swap
 * through the static accessors. setEditMode decides whether checkboxes show, taking effect on the
 * next getView.
 */
package cn.garrora.zq.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.entity.FriendsBean;
import cn.garrora.util.OssStorage;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 选择好友列表适配器。
 * 
 */
public class FriendListAdapter extends BaseAdapter {
	/**
	 * Static, so every FriendListAdapter shares one map; constructing a new adapter replaces it
	 * with a fresh one holding false for each friend id.
	 */
	private static HashMap<String, Boolean> checkedStates;// 存放好友列表选中状态。
	private Context context;
	private boolean editMode;
	private String[] letters;
	private List<FriendsBean> friends;

	@SuppressLint("UseSparseArrays")
	public FriendListAdapter(Context context, String[] letters, List<FriendsBean> friends) {
		this.context = context;
		this.letters = letters;
		checkedStates = new HashMap<String, Boolean>();
		this.friends = friends;
		initCheckedStates();
	}

	/**
	 * 初始化选中状态。
	 */
	private void initCheckedStates() {
		// Seeds false for each id; duplicate ids collapse into one entry, so such friends share
		// one checkbox state.
		for (int i = 0; i < friends.size(); i++) {
			getCheckedStates().put(friends.get(i).getId(), false);
		}
	}

	/**
	 * 表格图像的展示样式。
	 */
	public class FriendViewHolder {
		private ImageView avatar;// 头像。
		private TextView nickname;// 昵称。
		public LinearLayout layout;// 布局。
		public CheckBox checkBox;// 复选框。
		private TextView catalog;// 字母Text。

		public FriendViewHolder(View convertView) {
			this.avatar = (ImageView) convertView.findViewById(R.id.avatarImg);
			this.nickname = (TextView) convertView.findViewById(R.id.Nickname);
			this.checkBox = (CheckBox) convertView.findViewById(R.id.friendCheckBox);
			this.catalog = (TextView) convertView.findViewById(R.id.group_friends_catalog);
			this.layout = (LinearLayout) convertView.findViewById(R.id.friendLinearLayout);
		}
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return friends == null ? 0 : friends.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the FriendsBean at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FriendViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_choosefriend_list, null);
			holder = new FriendViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (FriendViewHolder) convertView.getTag();
		}
		// With a face URL the image loader fetches the avatar from the address OssStorage builds;
		// otherwise the default head is set, which also replaces any image a recycled row still
		// holds.
		if (!TextUtils.isEmpty(friends.get(position).getFaceurl())) {
			holder.avatar.setTag(friends.get(position).getFaceurl());
			Object myTag = holder.avatar.getTag();
			if (myTag.equals(friends.get(position).getFaceurl()) && holder.avatar.getTag() != null) {
				String faceurl = OssStorage.getInstance(context).getAvatarUrl(friends.get(position).getFaceurl());
				ImageLoader.getInstance().displayImage(faceurl, holder.avatar);
			}
		} else {
			holder.avatar.setImageResource(R.drawable.defaul_head_male);
		}
		// Name fallback is the note if non-empty, else the name if non-empty, else the card id,
		// else empty; e.g. an empty note and name "Li" shows "Li".
		String name = "";
		if (friends.get(position).getNote() != null && friends.get(position).getNote().length() > 0) {
			name = friends.get(position).getNote();
		} else if (friends.get(position).getName() != null && friends.get(position).getName().length() > 0) {
			name = friends.get(position).getName();
		} else if (friends.get(position).getZqcardid() != null) {
			name = friends.get(position).getZqcardid();
		}
		holder.nickname.setText(name);
		if (editMode) {// 处于编辑状态。
			holder.checkBox.setVisibility(View.VISIBLE);
			// A friend added after construction has no map entry; storing false here keeps the
			// unboxing in setChecked below from meeting null.
			if (getCheckedStates().get(friends.get(position).getId()) == null) {
				checkedStates.put(friends.get(position).getId(), false);
			}
			holder.checkBox.setChecked(getCheckedStates().get(friends.get(position).getId()));
		} else {// 非编辑状态。
			holder.checkBox.setVisibility(View.GONE);
		}
		// The header shows only when this row is the first whose initial matches; e.g. rows with
		// letters A, A, B get headers at 0 and 2.
		if (!TextUtils.isEmpty(friends.get(position).getSortLetters())) {
			int section = getSortLetterAt(position);// 当前好友首字母。
			int posForSection = getPositionForSection(section);// 该字母第一次出现的位置。
			if (position == posForSection) {// 判断是否需要显示字母。
				holder.catalog.setVisibility(View.VISIBLE);
				holder.catalog.setText(friends.get(position).getSortLetters());
			} else {
				holder.catalog.setVisibility(View.GONE);
			}
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		return convertView;
	}

	public static HashMap<String, Boolean> getCheckedStates() {
		return checkedStates;
	}

	public static void setCheckedStates(HashMap<String, Boolean> checkedStates) {
		FriendListAdapter.checkedStates = checkedStates;
	}

	/**
	 * Returns the char code of the first sort letter as stored, with no case change.
	 */
	public int getSortLetterAt(int position) {
		return friends.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 某一个字母第一次出现的位置。
	 * 
	 * @param section 字母int值。
	 */
	public int getPositionForSection(int section) {
		// Linear scan comparing each row's upper-cased first letter with section; -1 when none
		// matches, which no row position equals, so no header shows.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = friends.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	private String toSortLetter(String item) {
		String sortLetter;
		// Takes the first char after trimming and upper-cases it; anything outside A–Z maps to
		// "#", e.g. " zhang" gives "Z" and "3x" gives "#".
		sortLetter = item.trim().substring(0, 1).toUpperCase();
		if (sortLetter.matches("[A-Z]")) {
			return sortLetter;
		} else {
			return "#";
		}
	}

	public boolean getEditMode() {
		return editMode;
	}

	/**
	 * Only stores the flag; rows change on their next getView.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}
}

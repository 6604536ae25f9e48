/*
 * Grid of tag cells whose selected state mirrors each tag's isClicked flag. Outside TYPE_VIEW, a
 * cell click toggles the flag and adds or removes the tag in the list from
 * ZQApplication.getMyTagList. myTagCount tracks the selected count against the limit of 5.
 */
package cn.garrora.zq.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import cn.garrora.zq.R;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.sdk.bean.TagBean;

import com.dalvitec.support.adapter.CommonAdapter;
import com.dalvitec.support.common.CommonViewHolder;

import java.util.Iterator;
import java.util.List;

/**
 * 标签格子，选中的（isClicked）高亮。type 3 只显示；其余类型点一下把标签加进或移出本次运行的“我的标签”
 * （ZQApplication.getMyTagList），最多 5 个，myTagCount 为已有的个数
 */
public class TagGridAdapter extends CommonAdapter<TagBean> {

	private static final int MAX_TAGS = 5;
	public static final int TYPE_VIEW = 3;
	/**
	 * Starts at the caller's count and moves by one per toggle; it is never recounted from the
	 * list.
	 */
	private int myTagCount;
	private final int type;

	public TagGridAdapter(Context context, List<TagBean> tags, int myTagCount, int type) {
		super(context, tags, R.layout.item_near_filter_onlytextview_grid);
		this.myTagCount = myTagCount;
		this.type = type;
	}

	@Override
	public void convert(CommonViewHolder holder, final TagBean tag) {
		holder.setText(R.id.textView, tag.getName());
		View itemView = holder.getConvertView();
		itemView.setSelected(tag.isClicked());
		// View-only: no click listener is set, so clicks reach the enclosing GridView's item-click
		// listener.
		if (type == TYPE_VIEW) {
			return;
		}
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(tag);
			}
		});
	}

	private void toggle(TagBean tag) {
		// The list lives in the Application object, so it is shared by every screen in the
		// process.
		List<TagBean> myTags = ((ZQApplication) context.getApplicationContext()).getMyTagList();
		if (tag.isClicked()) {
			tag.setClicked(false);
			// Every entry with the same name is removed.
			for (Iterator<TagBean> it = myTags.iterator(); it.hasNext();) {
				if (it.next().getName().equals(tag.getName())) {
					it.remove();
				}
			}
			myTagCount--;
		} else if (myTagCount >= MAX_TAGS) {
			Toast.makeText(context, R.string.tag_selection_tip, Toast.LENGTH_SHORT).show();
			return;
		} else {
			tag.setClicked(true);
			myTags.add(tag);
			myTagCount++;
		}
		notifyDataSetChanged();
	}
}

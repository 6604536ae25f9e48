/*
 * Lists tag groups, each with a title (fname when present, else name) and a nested grid of
 * subtags. The grid uses a view-only TagGridAdapter, so clicks are handled here through the grid's
 * item-click listener. For type 2 a click returns the tag to the calling Activity. Otherwise it
 * toggles the subtag's clicked flag and the caller's selectedTags list, then rebinds all groups
 * and notifies the listener.
 */
package cn.garrora.zq.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cn.garrora.zq.R;
import cn.garrora.zq.sdk.bean.TagBean;

import com.dalvitec.support.adapter.CommonAdapter;
import com.dalvitec.support.common.CommonViewHolder;

import java.util.Iterator;
import java.util.List;

/**
 * 标签组列表：每组一个标题和它的子标签格子。点子标签选中或取消，选中的放进 selectedTags（最多 5 个，
 * 按名字去掉），再通知 TagClickListener。type 2（发求助时选标签）点一下就把 tagName、tagId 返回给调用的界面
 */
public class TagAdapter extends CommonAdapter<TagBean> {

	private static final int MAX_TAGS = 5;
	private static final int TYPE_PICK_ONE = 2;
	private final Activity activity;
	/**
	 * The caller's list, changed in place, so the caller sees the selection without a callback.
	 */
	private final List<TagBean> selectedTags;
	private final int type;
	private TagClickListener tagClickListener;

	public TagAdapter(Activity activity, List<TagBean> tagGroups, List<TagBean> selectedTags, int type) {
		super(activity, tagGroups, R.layout.item_tag_group);
		this.activity = activity;
		this.selectedTags = selectedTags;
		this.type = type;
	}

	public void setOnTagClickListener(TagClickListener tagClickListener) {
		this.tagClickListener = tagClickListener;
	}

	@Override
	public void convert(CommonViewHolder holder, TagBean group) {
		// Captured for the grid click so onTagClick can find the group in datas.
		final int groupPosition = holder.getPosition();
		holder.setText(R.id.tagTxt, TextUtils.isEmpty(group.getFname()) ? group.getName() : group.getFname());
		GridView gridView = (GridView) holder.getView(R.id.tagGridView);
		// A fresh view-only grid adapter on every bind. View-only mode sets no click listener on
		// the cells, which would otherwise consume clicks before the grid's item-click listener.
		gridView.setAdapter(new TagGridAdapter(context, group.getSubtags(), 0, TagGridAdapter.TYPE_VIEW));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onTagClick(groupPosition, position);
			}
		});
	}

	private void onTagClick(int groupPosition, int position) {
		// The same subtag objects the nested grid shows, so setClicked appears once
		// notifyDataSetChanged rebinds.
		TagBean tag = datas.get(groupPosition).getSubtags().get(position);
		// Picking mode only returns the name and id and closes the Activity; no flags or lists
		// change.
		if (type == TYPE_PICK_ONE) {
			Intent intent = new Intent();
			intent.putExtra("tagName", tag.getName());
			intent.putExtra("tagId", tag.getId());
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
			return;
		}
		if (tag.isClicked()) {
			tag.setClicked(false);
			// Removes by name rather than identity, so every entry with that name goes, including
			// equal-named objects the caller put in.
			for (Iterator<TagBean> it = selectedTags.iterator(); it.hasNext();) {
				if (tag.getName().equals(it.next().getName())) {
					it.remove();
				}
			}
		} else if (selectedTags.size() >= MAX_TAGS) {
			Toast.makeText(activity, R.string.tag_selection_tip, Toast.LENGTH_SHORT).show();
			return;
		} else {
			tag.setClicked(true);
			selectedTags.add(tag);
		}
		// Rebinds every group, building new grid adapters that read the updated isClicked flags.
		notifyDataSetChanged();
		if (tagClickListener != null) {
			tagClickListener.onTagClick(groupPosition, position);
		}
	}

	public interface TagClickListener {
		void onTagClick(int groupPosition, int position);
	}
}

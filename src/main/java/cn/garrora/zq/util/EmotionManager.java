/*
 * Builds the chat emotion panel. The constructor cuts the code and icon tables into pages of
 * PAGE_SIZE and adds a delete cell to each page. Each page becomes a seven-column grid inside the
 * ViewPager, with one indicator dot per page. A tap sends that cell's code to the handler as
 * MSG_INSERT_EMOTION. showEmotion and hideEmotion toggle the toolbar and a flag, and the static
 * getters expose the code-to-icon tables.
 */
package cn.garrora.zq.util;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.garrora.zq.R;
import cn.garrora.zq.ui.base.BaseChatActivity;

import com.dalvitec.support.util.YiDeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天的表情面板：表情按页排在 ViewPager 里，每页最后一格是删除键。点一个表情就把它的代码
 * （删除键为 "[DEL]"）以 MSG_INSERT_EMOTION 发给 handler。表情代码和图的对照表也在这里。
 */
public class EmotionManager {

	/**
	 * Parallel to ICONS: the code at each index belongs to the icon at the same index, so both
	 * must keep the same length and order.
	 */
	private static final String[] TEXTS = { "[微笑]", "[大笑]", "[眨眼]", "[害羞]", "[得意]", "[流泪]", "[生气]",
			"[惊讶]", "[发呆]", "[睡觉]", "[可爱]", "[鼓掌]", "[握手]", "[强]", "[弱]", "[OK]", "[爱心]", "[心碎]",
			"[玫瑰]", "[咖啡]" };
	private static final int[] ICONS = { R.drawable.emotion_01, R.drawable.emotion_02, R.drawable.emotion_03,
			R.drawable.emotion_04, R.drawable.emotion_05, R.drawable.emotion_06, R.drawable.emotion_07,
			R.drawable.emotion_08, R.drawable.emotion_09, R.drawable.emotion_10, R.drawable.emotion_11,
			R.drawable.emotion_12, R.drawable.emotion_13, R.drawable.emotion_14, R.drawable.emotion_15,
			R.drawable.emotion_16, R.drawable.emotion_17, R.drawable.emotion_18, R.drawable.emotion_19,
			R.drawable.emotion_20 };
	private static final String DELETE = "[DEL]";
	/** 每页 20 个表情加删除键，3 行 7 列 */
	private static final int PAGE_SIZE = 20;

	private final View toolbar;
	private boolean shown = false;

	public static String[] getEmotionTexts() {
		return TEXTS;
	}

	public static int[] getEmotionIcons() {
		return ICONS;
	}

	public EmotionManager(Context context, ViewPager pager, final LinearLayout indicator, View toolbar,
			final Handler handler) {
		this.toolbar = toolbar;
		final List<View> pages = new ArrayList<View>();
		int itemHeight = YiDeviceUtils.dip2px(context, 48);
		// With 20 codes only start 0 runs, giving one page; 25 codes would give pages of 20 and 5
		// cells plus delete.
		for (int start = 0; start < TEXTS.length; start += PAGE_SIZE) {
			final List<String> codes = new ArrayList<String>();
			final List<Integer> icons = new ArrayList<Integer>();
			// Math.min stops the last page at the end of the table.
			for (int i = start; i < Math.min(start + PAGE_SIZE, TEXTS.length); i++) {
				codes.add(TEXTS[i]);
				icons.add(ICONS[i]);
			}
			// Delete always comes last on a page, so on a full page position 20 sends "[DEL]".
			codes.add(DELETE);
			icons.add(R.drawable.emotion_del);
			GridView grid = new GridView(context);
			grid.setNumColumns(7);
			grid.setAdapter(new FaceAdapter(context, icons, itemHeight));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Each page keeps its own codes list, so the grid position indexes that page
					// directly.
					handler.obtainMessage(BaseChatActivity.MSG_INSERT_EMOTION, codes.get(position)).sendToTarget();
				}
			});
			pages.add(grid);

			ImageView dot = new ImageView(context);
			dot.setPadding(6, 0, 6, 0);
			// The first dot starts as current, matching the pager's first page.
			dot.setImageResource(start == 0 ? R.drawable.page_now : R.drawable.page);
			indicator.addView(dot);
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The prebuilt page itself is the key, which is why isViewFromObject compares by
				// identity.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Marks only the dot at the selected position as current and resets the rest.
				for (int i = 0; i < indicator.getChildCount(); i++) {
					((ImageView) indicator.getChildAt(i)).setImageResource(i == position ? R.drawable.page_now
							: R.drawable.page);
				}
			}
		});
	}

	public void showEmotion() {
		toolbar.setVisibility(View.VISIBLE);
		shown = true;
	}

	public void hideEmotion() {
		toolbar.setVisibility(View.GONE);
		shown = false;
	}

	/**
	 * Reports the flag set by show and hide, not the toolbar's actual visibility.
	 */
	public boolean isEmotionShown() {
		return shown;
	}

	private static class FaceAdapter extends BaseAdapter {
		private final Context context;
		private final List<Integer> icons;
		private final int itemHeight;

		FaceAdapter(Context context, List<Integer> icons, int itemHeight) {
			this.context = context;
			this.icons = icons;
			this.itemHeight = itemHeight;
		}

		@Override
		public int getCount() {
			return icons.size();
		}

		@Override
		public Object getItem(int position) {
			return icons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled view when the grid provides one.
			ImageView view = convertView == null ? new ImageView(context) : (ImageView) convertView;
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
			// Padding is one sixth of the cell height on each side; for example height 96 gives
			// 16, leaving a 64-pixel icon area.
			view.setPadding(itemHeight / 6, itemHeight / 6, itemHeight / 6, itemHeight / 6);
			view.setImageResource(icons.get(position));
			return view;
		}
	}
}

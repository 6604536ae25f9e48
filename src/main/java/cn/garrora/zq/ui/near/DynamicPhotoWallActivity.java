/*
 * Shows the images named by the urlList extra as a full-screen swipeable pager, starting at the
 * position extra. Each page holds one PhotoView that loads only when it is on screen: the starting
 * page at creation, and any other page once the pager comes to rest on it while its tag shows it
 * has not loaded yet. A tap on a photo closes the screen. After an image loads, a long press
 * offers an action sheet whose save button copies the cached file into StoragePaths.savePath on
 * the task pool and reports the result with a toast.
 */
package cn.garrora.zq.ui.near;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.NearAdViewPagerAdapter;
import cn.garrora.zq.common.StoragePaths;
import cn.garrora.util.OssStorage;
import cn.garrora.util.PhotoUtils;
import cn.garrora.zq.widget.HackyViewPager;

import com.dalvitec.support.task.YiTaskItem;
import com.dalvitec.support.task.YiTaskPool;
import com.dalvitec.support.task.listener.YiTaskObjectListener;
import com.dalvitec.support.widget.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 
 * @ClassName: DynamicPhotoWallActivity
 * @Description: 动态的大图跳转页面
 * 
 */
public class DynamicPhotoWallActivity extends FragmentActivity {

	private HackyViewPager pager;
	private ProgressBar loadingBar;
	private RelativeLayout rootLayout;
	private NearAdViewPagerAdapter pagerAdapter;
	/**
	 * One page per URL, each a LinearLayout whose only child is the PhotoView; the scroll listener
	 * relies on child 0 being that view.
	 */
	private List<View> pageViews;

	private List<String> urls;
	/**
	 * Index of the page on screen; loadImage takes its URL from here rather than from the view it
	 * is given.
	 */
	private int currentPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView adds content, so this
		// call must stay ahead of it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(R.style.ActionSheetStyleIOS7);// 底部弹出选项的风格
		initPager();
		initPages();
		setContentView(rootLayout);
	}

	private void initPager() {
		rootLayout = new RelativeLayout(this);
		rootLayout.setBackgroundResource(R.color.bg_black);
		pager = new HackyViewPager(this);
		rootLayout.addView(pager);
		initLoadingBar();
	}

	private void initLoadingBar() {
		loadingBar = new ProgressBar(this);
		loadingBar.setVisibility(View.GONE);
		LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingBar.setLayoutParams(params);
		// The spinner is added after the pager, so the RelativeLayout draws it centred on top of
		// the images.
		rootLayout.addView(loadingBar);
	}
	
	private void initPages() {
		pageViews = new ArrayList<View>();
		urls = (List<String>) getIntent().getExtras().getSerializable("urlList");
		// Without a position extra the first page is shown, because currentPosition starts at 0.
		if(getIntent().hasExtra("position")){
			currentPosition = getIntent().getExtras().getInt("position");
		}

		for (int i = 0; i < urls.size(); i++) {
			LinearLayout layout = new LinearLayout(this);
			layout.setGravity(Gravity.CENTER);
			final PhotoView photoView = new PhotoView(this);
			// The tag holds the page index as text. loadImage appends "a" once an image has
			// loaded, so a later idle check on that page no longer matches and the page is not
			// loaded again, while a failed page keeps its tag and is retried.
			photoView.setTag(String.valueOf(i));
			// Only the starting page loads here; the other pages load when the pager comes to rest
			// on them.
			if (i == currentPosition) {
				loadImage(photoView);
			}
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					finish();
				}
			});
			photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					finish();
				}
			});
			photoView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			layout.addView(photoView);
			pageViews.add(layout);
		}

		pagerAdapter = new NearAdViewPagerAdapter(pageViews);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(getIntent().getExtras().getInt("position"));
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int i) {
				currentPosition = i;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {// 如果当前状态是空闲状态
					LinearLayout layout = (LinearLayout) pageViews.get(pager
							.getCurrentItem());
					PhotoView photoView = (PhotoView) layout.getChildAt(0);
					// For page 3 the tag reads "3" until the image loads and "3a" afterwards, so
					// this check loads it the first time or again after a failure. By now
					// onPageSelected has set currentPosition, which is the value loadImage reads.
					if (String.valueOf(pager.getCurrentItem()).equals(
							photoView.getTag())) {
						loadImage(photoView);
					}
				}
			}
		});
	}

	private void loadImage(final PhotoView photoView) {
		ImageLoader.getInstance().displayImage(
				OssStorage.getInstance(this).getUrl(urls.get(currentPosition)),
				photoView, new SimpleImageLoadingListener(){

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						loadingBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						loadingBar.setVisibility(View.GONE);
						photoView.setZoomable(false);
						// Wrap content lets the error picture keep its own size, centred by the
						// page layout, with zoom turned off.
						photoView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						photoView.setImageResource(R.drawable.photowall_no_network);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						loadingBar.setVisibility(View.GONE);
						photoView.setZoomable(true);
						photoView.setTag(photoView.getTag() + "a");
						// A loaded image fills the page and can be zoomed, and saving through a
						// long press is only offered from this point on.
						photoView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
						
						//长按保存到手机的
						photoView.setOnLongClickListener(new OnLongClickListener() {
							
							@Override
							public boolean onLongClick(View v) {
								ActionSheet
								.createBuilder(DynamicPhotoWallActivity.this, getSupportFragmentManager())
								.setCancelButtonTitle(getString(R.string.cancel))
								.setOtherButtonTitles(new String[] { getString(R.string.save_to_phone)})//长按保存到手机
								.setCancelableOnTouchOutside(true).setListener(sheetListener).show();
								return false;
							}
						});
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						loadingBar.setVisibility(View.GONE);
					}
			
				});
	}
	
	private ActionSheet.ActionSheetListener sheetListener = new ActionSheet.ActionSheetListener() {

		@Override
		public void onOtherButtonClick(ActionSheet actionSheet,
				int index) {
			
			switch (index) {
			case 0://保存到手机
				// The save looks up the image cache file under the same resolved URL the image was
				// displayed from. It copies that file to a new file in StoragePaths.savePath,
				// named after the current time in milliseconds.
				final String url = urls.get(currentPosition);
				if (!TextUtils.isEmpty(urls.get(currentPosition))) {
					final String finalUrl = OssStorage.getInstance(DynamicPhotoWallActivity.this)
							.getUrl(url);
					final String filePath = StoragePaths.savePath + "/"
							+ System.currentTimeMillis() + ".png";
					// The copy runs on the task pool; the scan broadcast and the toast run once
					// it has written the file.
					YiTaskPool.getInstance().execute(new YiTaskItem(
							new YiTaskObjectListener() {

								@Override
								public Object getObject() {
									return PhotoUtils.copyFileByChannel(ImageLoader
											.getInstance().getDiscCache()
											.get(finalUrl), new File(filePath));
								}

								@Override
								public <T> void update(T saved) {
									// getObject's result arrives here as a Boolean; false means
									// the copy failed, and only the failure toast is shown.
									if (!(Boolean) saved) {
										Toast.makeText(DynamicPhotoWallActivity.this,
												R.string.mail_df_unsucceed, Toast.LENGTH_SHORT).show();
										return;
									}
									// The media-scan broadcast asks the system to add the new file
									// to its media store so galleries can list it; the toast then
									// shows the saved path.
									sendBroadcast(new Intent(
											Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
											Uri.parse("file://" + filePath)));
									Toast.makeText(
											DynamicPhotoWallActivity.this,
											getResources()
													.getString(
															R.string.mail_save_photo_picture,
															filePath), Toast.LENGTH_SHORT)
											.show();
								}
							}));
				}
				break;
			default:
				break;
			}
		}
		@Override
		public void onDismiss(ActionSheet actionSheet,
				boolean isCancel) {
		}
	};
}

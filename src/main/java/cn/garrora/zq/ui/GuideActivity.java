/*
 * Shows a three-page onboarding pager, each page inflated from item_guide with its own picture,
 * logo and two lines of text. The last page hides the page dots and shows a button that opens
 * LoginActivity and closes this screen. onCreate must call initViews first, since initData uses
 * the pager, page list and inflater it creates.
 */
package cn.garrora.zq.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.GuidePagerAdapter;
import cn.garrora.zq.sdk.api.ZQXmppLog;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity {

	private LayoutInflater inflater;
	private String[] titles;
	private String[] subtitles;
	/**
	 * The loop in initData indexes this, logoImages, titles and subtitles by the same i, so all
	 * four must have at least pageImages.length entries.
	 */
	private int[] pageImages = { R.drawable.start1, R.drawable.start2,R.drawable.start3 };
	private int[] logoImages = { R.drawable.start1_logo, R.drawable.start2_logo,R.drawable.start3_logo };
	private GuidePagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private List<View> pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initViews();
		initData();
		initListeners();
	}

	public void initViews() {
		viewPager=(ViewPager)findViewById(R.id.guideViewPager);
		pages = new ArrayList<View>();
		inflater=getLayoutInflater();
	}

	public void initData() {
		titles =new String[]{getResources().getString(R.string.guide1_content1),
				getResources().getString(R.string.guide2_content1),
				getResources().getString(R.string.guide3_content1)};
		subtitles=new String[]{getResources().getString(R.string.guide1_content2),
				getResources().getString(R.string.guide2_content2),
				getResources().getString(R.string.guide3_content2)};
		
		for (int i = 0; i < pageImages.length; i++) {
			// With a null parent, the root's layout_ attributes in item_guide are not applied.
			View v=inflater.inflate(R.layout.item_guide, null);
			ImageView contentImageView=(ImageView) v.findViewById(R.id.contentImageView);
			contentImageView.setImageResource(pageImages[i]);
			ImageView logoImageView=(ImageView) v.findViewById(R.id.guideLogoImageView);
			logoImageView.setImageResource(logoImages[i]);
			TextView contentTxt = (TextView) v.findViewById(R.id.guideContent1Txt);
			contentTxt.setText(titles[i]);
			TextView contentTxt2=(TextView) v.findViewById(R.id.guideContent2Txt);
			contentTxt2.setText(subtitles[i]);
			LinearLayout point=(LinearLayout)v.findViewById(R.id.guidePointLL);
			// Each page has its own dot row, so page 0 lights its first dot and page 1 its second;
			// the third page swaps the dots for the start button.
			if(i==0){
				View view=v.findViewById(R.id.guidePoint1View);
				view.setBackgroundResource(R.drawable.guide_point_select);
			}else if(i==1){
				View view=v.findViewById(R.id.guidePoint2View);
				view.setBackgroundResource(R.drawable.guide_point_select);
			}else if(i==2){
				point.setVisibility(View.GONE);
				Button startMainButton=(Button)v.findViewById(R.id.startButton);
				startMainButton.setVisibility(View.VISIBLE);
				startMainButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(),LoginActivity.class));
						// Finishing here keeps Back on the login screen from returning to the
						// guide.
						finish();
					}
				});
			}
			pages.add(v);
		}
		
		pagerAdapter=new GuidePagerAdapter(pages);
		viewPager.setAdapter(pagerAdapter);
	}

	public void initListeners() {
		// Only logs scrolling and selection; page dots are fixed per page in initData and need no
		// update here.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
				ZQXmppLog.getInstance().i("onPageScrollStateChanged arg0:"+arg0);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				ZQXmppLog.getInstance().i("onPageScrolled arg0:"+arg0+",arg1:"+arg1+",arg2:"+arg2);
			}
			@Override
			public void onPageSelected(int arg0) {
				ZQXmppLog.getInstance().i("onPageSelected arg0:"+arg0);
			}
		});
	}
}

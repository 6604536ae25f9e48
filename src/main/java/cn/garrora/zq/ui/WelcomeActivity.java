/*
 * Shows a full-screen, three-page intro pager opened by SplashActivity on the first launch. The
 * three page layouts are inflated once into a fixed list, and the adapter attaches and detaches
 * those same View objects as pages move in and out. The page change listener swaps indicator
 * drawables so the dot for the selected page is highlighted. startbutton takes a View so it can
 * act as a click handler; it opens MainActivity and finishes.
 */
package cn.garrora.zq.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.garrora.zq.R;
import cn.garrora.zq.entity.Reply;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity {
	
	List<Reply> guideItems;
	private ViewPager viewPager;
	/**
	 * Index of the last selected page, kept up to date by onPageSelected.
	 */
	private int currentPage = 0;
	private ImageView pageIndicator0;
	private ImageView pageIndicator1;
	private ImageView pageIndicator2;
	
	@Override
	public void onCreate(Bundle icicle)   
	{   
		super.onCreate(icicle);   
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);   
		setContentView(R.layout.whatsnew_viewpager);
			
		viewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		pageIndicator0 = (ImageView)findViewById(R.id.page0);
		pageIndicator1 = (ImageView)findViewById(R.id.page1);
		pageIndicator2 = (ImageView)findViewById(R.id.page2);
			
		// 返回View对象
		LayoutInflater inflater = LayoutInflater.from(this);
		View whats1 = inflater.inflate(R.layout.whats1, null);
		View whats2 = inflater.inflate(R.layout.whats2, null);
		View whats6 = inflater.inflate(R.layout.whats6, null);

		final ArrayList<View> views = new ArrayList<View>();

		views.add(whats1);
		views.add(whats2);
		views.add(whats6);
		
		// 创建PagerAdapter
		PagerAdapter pagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		
		viewPager.setAdapter(pagerAdapter);

	}

	public void startbutton(View v){
		Intent intent= new Intent();   
		intent.setClass(this, MainActivity.class);   
		startActivity(intent);   
		finish();
	}
	
	 public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {  
		  
	        /**
	         * Each case highlights the selected dot and resets only the dots next to it.
	         */
	        @Override
	        public void onPageSelected(int position) {  
	            switch (position) {  
	            case 0:  
	                pageIndicator0.setImageDrawable(getResources().getDrawable(R.drawable.page_now));  
	                pageIndicator1.setImageDrawable(getResources().getDrawable(R.drawable.page));  
	                break;  
	            case 1:  
	            	pageIndicator1.setImageDrawable(getResources().getDrawable(R.drawable.page_now));  
	            	pageIndicator0.setImageDrawable(getResources().getDrawable(R.drawable.page));  
	            	pageIndicator2.setImageDrawable(getResources().getDrawable(R.drawable.page));
	            	break;  
	            case 2:
	            	pageIndicator2.setImageDrawable(getResources().getDrawable(R.drawable.page_now));  
	            	pageIndicator1.setImageDrawable(getResources().getDrawable(R.drawable.page));  
	            	break;
	            }  
	            
	            currentPage = position;  
	        }  
	  
	        @Override
	        public void onPageScrolled(int arg0, float arg1, int arg2) {  
	        }  
	  
	        @Override
	        public void onPageScrollStateChanged(int arg0) {  
	        }
	    }    
}

/*
 * Hosts NearServiceFragment in a FragmentActivity that implements its MainActivityTouchListener.
 * Its static helpers open the host and wait for rows, give the list inside the pull-to-refresh
 * view, and read the names shown. The fragment field, set in onCreate, is what the helpers reach
 * the views through.
 */
package cn.garrora.zq.fragment;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.app.ZQApplication;

import com.lee.pullrefresh.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * 附近服务页的宿主：程序里没有打开它的界面，这里像主界面的一页那样放它（宿主要实现 MainActivityTouchListener）
 */
public class NearServiceHost extends FragmentActivity implements NearServiceFragment.MainActivityTouchListener {

	/**
	 * Set in onCreate; null until the activity is created.
	 */
	public NearServiceFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is constructed with its host activity and the application.
		fragment = new NearServiceFragment(this, (ZQApplication) getApplication());
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
	}

	/**
	 * The fragment's listener callback; nothing reacts to it here.
	 */
	@Override
	public void onNewVersionFound() {
	}

	/** 打开附近服务页，等列表有了行 */
	public static NearServiceHost open() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NearServiceHost host = Screens.open(new Intent(app, NearServiceHost.class));
		// The result of idleUntil is ignored, so open also returns when no row appears; callers
		// check the names themselves.
		Screens.idleUntil(() -> names(host).size() > 0);
		return host;
	}

	public static ListView list(NearServiceHost host) {
		return ((PullToRefreshListView) host.fragment.getView().findViewById(R.id.serviceListView)).getRefreshableView();
	}

	/** 列表自上而下显示的昵称 */
	public static List<String> names(NearServiceHost host) {
		List<String> names = new ArrayList<String>();
		ListView list = list(host);
		ListAdapter adapter = list.getAdapter();
		// Skips header and footer positions; a null adapter gives an empty list. With 1 header, 1
		// footer and a count of 5, positions 1 to 3 are read, giving three names.
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			// Each row is built fresh with a null convertView, so names are read even for rows not
			// on screen.
			names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.nameTextView)).getText().toString());
		}
		return names;
	}
}

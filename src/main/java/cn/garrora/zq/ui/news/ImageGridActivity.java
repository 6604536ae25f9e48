/*
 * Wraps ImageGridFragment as the whole content of the screen.
 */
package cn.garrora.zq.ui.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import cn.garrora.zq.fragment.news.ImageGridFragment;

@SuppressLint("NewApi")
public class ImageGridActivity extends FragmentActivity {

	private static final String TAG = "ImageGridActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the tagged fragment, so adding it only when
		// it is missing keeps a single grid instead of stacking a second copy.
		if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.add(android.R.id.content, new ImageGridFragment(), TAG);
			ft.commit();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only delegates, which lets results reach fragments that started requests.
		super.onActivityResult(requestCode, resultCode, data);
	}
}

/*
 * Shows a one-shot tutorial overlay of callout views on one RelativeLayout container. onCreate
 * reads the int GUIDE extra and calls one of five show methods; each clears the container,
 * inflates callout layouts and places them with margins taken from pixel positions passed as more
 * extras. When the NETWORK_NOTIFI_FLAG extra is true, most positions move down by the space5
 * dimension. A callout whose margins need another callout's measured height is added from a
 * pre-draw listener, guarded by a boolean field so it is added only once. Any touch closes the
 * activity.
 */
package cn.garrora.zq.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.sdk.api.ZQXmppLog;
import cn.garrora.zq.widget.OverlayView;

import com.dalvitec.support.util.YiDeviceUtils;

public class GuideFunctionActivity extends Activity {
	/**
	 * Values accepted in the GUIDE extra; any other value, including the default 0, matches no
	 * case and leaves the overlay empty.
	 */
	public static final int GUIDE_SERVICE = 1;
	public static final int GUIDE_HELP = 2;
	public static final int GUIDE_VCARD = 3;
	public static final int GUIDE_MINE = 4;
	public static final int GUIDE_PUBLIC = 5;

	public static final String GUIDE_EXTRA = "GUIDE";

	/**
	 * Set by showMineGuide before its pre-draw listener reads it: the label's bottom edge in
	 * pixels, with the 50dp title bar added.
	 */
	private int labelBottom;

	/**
	 * onPreDraw runs before every frame, so these flags keep each listener's callout from being
	 * added again on later frames.
	 */
	private boolean isHelpShow = false;
	private boolean isMineShow = false;
	
	private RelativeLayout guideView;
	/**
	 * Kept so the show methods and the pre-draw listeners can read their position extras after
	 * onCreate.
	 */
	private Intent guideIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_view);
		guideView = (RelativeLayout) findViewById(R.id.guideView);
		guideIntent = getIntent();

		if (guideIntent.hasExtra(GUIDE_EXTRA)) {
			switch (guideIntent.getIntExtra(GUIDE_EXTRA, 0)) {
			case GUIDE_SERVICE:
				showServiceGuide();
				break;
			case GUIDE_HELP:
				showHelpGuide();
				break;
			case GUIDE_VCARD:
				showVcardGuide();
				break;
			case GUIDE_MINE:
				showMineGuide();
				break;
			case GUIDE_PUBLIC:
				showPublicGuide();
				break;
			}
		}
	}

	/**
	 * Always adds the bottom-right callout with default placement; the bottom-left card callout is
	 * added only when both FLOAT_VCARD extras are present.
	 */
	private void showServiceGuide() {
		guideView.removeAllViews();
		View bottomRightView = View.inflate(this, R.layout.guide_bottom_right,
				null);
		setGuideText(bottomRightView, R.id.titleBottomRightTxt,
				R.string.guide_service_tag);
		guideView.addView(bottomRightView);
		if (guideIntent.hasExtra("FLOAT_VCARD_RIGHT")
				&& guideIntent.hasExtra("FLOAT_VCARD_TOP")) {
			float float_vcard_right = guideIntent.getFloatExtra(
					"FLOAT_VCARD_RIGHT", 0);
			float float_vcard_top = guideIntent.getFloatExtra(
					"FLOAT_VCARD_TOP", 0);
			// The flag means the screen below is pushed down by space5, so the callout's top moves
			// with it.
			if (guideIntent.getBooleanExtra("NETWORK_NOTIFI_FLAG", false)) {
				float_vcard_top += getResources().getDimension(R.dimen.space5);
			}

			ZQXmppLog.getInstance().i(
					"addGuideServiceVIew right:" + float_vcard_right);
			ZQXmppLog
					.getInstance()
					.i("addGuideServiceVIew top:" + float_vcard_top);

			View bottomLeftView = View.inflate(this, R.layout.guide_bottom_left,
					null);
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Float extras are cut to int here, e.g. a top of 120.7 gives a 120 pixel top margin;
			// the second argument is the top and the third the right margin.
			rp.setMargins(0, (int) float_vcard_top, (int) float_vcard_right, 0);
			setGuideText(bottomLeftView, R.id.titleBottomLeftTxt,
					R.string.guide_service_vcard);
			guideView.addView(bottomLeftView, rp);
		}
	}

	private void showHelpGuide() {
		guideView.removeAllViews();
		View bottomRightView = View.inflate(this, R.layout.guide_bottom_right,
				null);
		// Keys are read as they stand; a missing extra gives 0.
		int left = guideIntent.getIntExtra("HELP_AVARAL_LEDT", 0);
		int top = guideIntent.getIntExtra("HELP_AVARAL_TOP", 0);
		
		ZQXmppLog.getInstance().i("addGuideHelpView left:" + left);
		ZQXmppLog.getInstance().i("addGuideHelpView top:" + top);
		
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		OverlayView rightOV = (OverlayView) bottomRightView
				.findViewById(R.id.titleBottomRightView);
		// All three arguments get half of the 60dp size in pixels, to match the 60dp square set on
		// the same view just below.
		rightOV.setCircle(YiDeviceUtils.dip2px(this,60) / 2, YiDeviceUtils.dip2px(
				this,60) / 2, YiDeviceUtils.dip2px(this,60) / 2);
		LayoutParams llp = new LayoutParams(YiDeviceUtils.dip2px(this,60),
				YiDeviceUtils.dip2px(this,60));
		rightOV.setLayoutParams(llp);
		rp.setMargins(left, top, 0, 0);
		setGuideText(bottomRightView, R.id.titleBottomRightTxt,
				R.string.guide_help_image);
		// A left of 0 means no position was given, so the callout is hidden, but it is still
		// added, so it keeps its layout space and the pre-draw step below can use its height.
		if (left == 0)
			bottomRightView.setVisibility(View.INVISIBLE);
		guideView.addView(bottomRightView, rp);
		// The icon callout's top margin needs bottomRightView.getHeight(), which is 0 until
		// layout, so it is built in pre-draw instead of here.
		bottomRightView.getViewTreeObserver().addOnPreDrawListener(
				new OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (!isHelpShow) {
							isHelpShow = true;
							if (guideIntent.hasExtra("HELP_ICON_RIGHT")
									&& guideIntent.hasExtra("HELP_ICON_BOTTOM")) {
								View topLeftView = View.inflate(
										GuideFunctionActivity.this,
										R.layout.guide_top_left, null);
								int right = guideIntent.getIntExtra(
										"HELP_ICON_RIGHT", 0);

								// The passed bottom is shifted by 50dp, the same title bar height
								// showMineGuide adds.
								int bottom = guideIntent.getIntExtra(
										"HELP_ICON_BOTTOM", 0)
										+ YiDeviceUtils.dip2px(
												GuideFunctionActivity.this,50);

								if (guideIntent.getBooleanExtra(
										"NETWORK_NOTIFI_FLAG", false)) {
									// Compound assignment casts the float sum back to int, cutting
									// the fraction.
									bottom += getResources().getDimension(
											R.dimen.space5);
								}
								
								ZQXmppLog.getInstance().i("addGuideHelpView right:" + right);
								ZQXmppLog.getInstance().i("addGuideHelpView bottom:" + bottom);

								RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(
										ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);

								OverlayView lefttOV = (OverlayView) topLeftView
										.findViewById(R.id.titleTopLeftView);
								lefttOV.setCircle(YiDeviceUtils.dip2px(
										GuideFunctionActivity.this,60) / 2, YiDeviceUtils
										.dip2px(GuideFunctionActivity.this,60) / 2, YiDeviceUtils
										.dip2px(GuideFunctionActivity.this,60) / 2);

								RelativeLayout.LayoutParams llp1 = new RelativeLayout.LayoutParams(
										YiDeviceUtils.dip2px(
												GuideFunctionActivity.this,60),
										YiDeviceUtils.dip2px(
												GuideFunctionActivity.this,60));

								llp1.addRule(RelativeLayout.BELOW,
										R.id.titleTopLeftImageView);
								llp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
								lefttOV.setLayoutParams(llp1);

								// The right margin is screen width minus the icon's right x; e.g.
								// width 1080 and right 1000 give 80, so the callout's right edge
								// lines up with the icon. The top margin is bottom minus the help
								// callout's measured height.
								rp1.setMargins(
										0,
										bottom - bottomRightView.getHeight(),
										YiDeviceUtils
												.getWidthPixels(GuideFunctionActivity.this)
												- right, bottom);

								setGuideText(topLeftView,
										R.id.titleTopLeftTxt,
										R.string.guide_help_icon);
								guideView.addView(topLeftView, rp1);
							}
						}
						// Returning true lets this frame draw; returning false would cancel it.
						return true;
					}
				});
	}

	private void showVcardGuide() {
		guideView.removeAllViews();
		View bottomRightView = View.inflate(this, R.layout.guide_bottom_right,
				null);
		setGuideText(bottomRightView, R.id.titleBottomRightTxt,
				R.string.guide_vcard);
		guideView.addView(bottomRightView);
	}

	/**
	 * Adds three callouts at once from the ArrowTop, LableBottom and ServiceLocationTop extras,
	 * then a fourth in pre-draw, once the first callout has a measured height.
	 */
	private void showMineGuide() {
		guideView.removeAllViews();
		int titleBarHeight = YiDeviceUtils.dip2px(this,50);

		// Each extra gets the 50dp title bar added; e.g. if 50dp is 150 pixels and ArrowTop is
		// 300, qrcodeBottom is 450.
		int qrcodeBottom = titleBarHeight
				+ guideIntent.getIntExtra("ArrowTop", 0);
		labelBottom = titleBarHeight
				+ guideIntent.getIntExtra("LableBottom", 0);
		int editBtnBottom = titleBarHeight
				+ guideIntent.getIntExtra("ServiceLocationTop", 0);

		// Holds the same space5 shift for the first callout, whose top is otherwise fixed at 50dp
		// and does not use an extra.
		int plused = 0;
		if (guideIntent.getBooleanExtra("NETWORK_NOTIFI_FLAG", false)) {
			// Each compound assignment truncates the float dimension into the int.
			qrcodeBottom += getResources().getDimension(R.dimen.space5);
			labelBottom += getResources().getDimension(R.dimen.space5);
			editBtnBottom += getResources().getDimension(R.dimen.space5);
			plused = (int) (plused + getResources().getDimension(R.dimen.space5));
		}
		
		View bottomLeftView_1 = View.inflate(this, R.layout.guide_bottom_left,
				null);
		RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rp1.setMargins(0, plused + YiDeviceUtils.dip2px(this,50), 1, 0);
		setGuideText(bottomLeftView_1, R.id.titleBottomLeftTxt,
				R.string.guide_mine_qrcode);
		guideView.addView(bottomLeftView_1, rp1);

		View bottomLeftView_2 = View.inflate(this, R.layout.guide_bottom_left,
				null);
		RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		OverlayView leftOV = (OverlayView) bottomLeftView_2
				.findViewById(R.id.titleBottomLeftView);
		leftOV.setCircle(YiDeviceUtils.dip2px(this,20) / 2, YiDeviceUtils.dip2px(
				this,20) / 2, YiDeviceUtils.dip2px(this,20) / 2);

		LayoutParams llp = new LayoutParams(YiDeviceUtils.dip2px(this,20),
				YiDeviceUtils.dip2px(this,20));
		llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		leftOV.setLayoutParams(llp);

		// The 5s are raw pixels, not dp, so the offset looks different on each screen density.
		rp2.setMargins(0,qrcodeBottom - 5, 5, 0);
		setGuideText(bottomLeftView_2, R.id.titleBottomLeftTxt,
				R.string.guide_mine_edit_vard);
		guideView.addView(bottomLeftView_2, rp2);

		View bottomRightView_2 = View.inflate(this, R.layout.guide_bottom_right,
				null);
		RelativeLayout.LayoutParams rp3 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Left and right margins stay 0; only the top comes from the extra.
		rp3.setMargins(0, editBtnBottom, 0, 0);
		setGuideText(bottomRightView_2, R.id.titleBottomRightTxt,
				R.string.guide_mine_service);
		guideView.addView(bottomRightView_2, rp3);

		// The first callout's height is known only after layout, and the top-right callout is
		// sized from it, so it is added here.
		bottomLeftView_1.getViewTreeObserver().addOnPreDrawListener(
				new OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (!isMineShow) {
							isMineShow = true;
							Rect rect = new Rect();
							GuideFunctionActivity.this.getWindow()
									.getDecorView()
									.getWindowVisibleDisplayFrame(rect);
							// The top of the visible display frame is taken as the status bar
							// height.
							int statusBarHeight = rect.top;
							int contentViewTop = statusBarHeight;

							View topRightView = View.inflate(
									GuideFunctionActivity.this,
									R.layout.guide_top_right, null);
							RelativeLayout.LayoutParams rp4 = new RelativeLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);

							// Uses the first callout's height as the new callout's height, so it
							// ends about at labelBottom.
							rp4.topMargin = labelBottom
									- bottomLeftView_1.getHeight();

							// Bottom margin is screen height minus status bar, labelBottom and
							// 50dp; e.g. 1920 - 60 - 450 - 150 = 1260 pixels.
							rp4.bottomMargin = YiDeviceUtils
									.getHeightPixels(GuideFunctionActivity.this)
									- contentViewTop
									- labelBottom
									- YiDeviceUtils
											.dip2px(GuideFunctionActivity.this,50);

							setGuideText(topRightView, R.id.titleTopRightTxt,
									R.string.guide_mine_tag);
							guideView.addView(topRightView, rp4);
						}
						return true;
					}
				});
	}

	/**
	 * Always adds the bottom-left callout; the bottom-right one is added only when HELP_PUBLIC is
	 * present, using its int as the left margin and 50dp as the top.
	 */
	private void showPublicGuide() {
		guideView.removeAllViews();
		View bottomLeftView = View.inflate(this, R.layout.guide_bottom_left,
				null);
		setGuideText(bottomLeftView, R.id.titleBottomLeftTxt,
				R.string.guide_public_add);
		guideView.addView(bottomLeftView);

		if (guideIntent.hasExtra("HELP_PUBLIC")) {
			View bottomRightView = View.inflate(this,
					R.layout.guide_bottom_right, null);
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			OverlayView rightOV = (OverlayView) bottomRightView
					.findViewById(R.id.titleBottomRightView);
			// Half of the 40dp pixel size for all three arguments, matching the 40dp square set on
			// the view next.
			rightOV.setCircle(YiDeviceUtils.dip2px(this,40) / 2, YiDeviceUtils.dip2px(
					this,40) / 2, YiDeviceUtils.dip2px(this,40) / 2);
			LayoutParams llp = new LayoutParams(YiDeviceUtils.dip2px(this,40),
					YiDeviceUtils.dip2px(this,40));
			rightOV.setLayoutParams(llp);
			rp.setMargins(guideIntent.getIntExtra("HELP_PUBLIC", 0),YiDeviceUtils.dip2px(this,50),
					0, 0);
			setGuideText(bottomRightView, R.id.titleBottomRightTxt,
					R.string.guide_public_recommend);
			guideView.addView(bottomRightView, rp);
		}
	}

	/**
	 * The view must contain a TextView with viewID; otherwise findViewById gives null and setText
	 * throws.
	 */
	private void setGuideText(View view, int viewID, int resID) {
		TextView txt = (TextView) view.findViewById(viewID);
		txt.setText(resID);
	}

	/**
	 * Any touch on the overlay closes it, and returning true consumes the event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}

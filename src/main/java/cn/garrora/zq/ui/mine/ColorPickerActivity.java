/*
 * Lets the user choose a color on a picker wheel. In initViews, saturation/value, opacity,
 * saturation and value bars are attached to the wheel, so moving a bar changes the wheel's color.
 * The right title button returns that color to the caller in the "color" extra, and the back
 * button finishes without setting a result.
 */
package cn.garrora.zq.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.ui.base.CustomTitleActivity;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

public class ColorPickerActivity extends CustomTitleActivity {

	private ColorPicker colorPicker; // 颜色选择器
	private SVBar svBar; // 层级亮度条
	private OpacityBar opacityBar; // 透明度条
	private SaturationBar saturationBar; // 饱和度条
	private ValueBar valueBar; // 明度条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_color_picker);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onXmppFlag(ZQXmppFlag flag) {

	}

	@Override
	protected void initViews() {
		super.initViews();
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		setTitle(R.string.color_select);
		setTitleBarRightBtnText(getString(R.string.done));
		colorPicker = (ColorPicker) findViewById(R.id.picker);
		svBar = (SVBar) findViewById(R.id.svbar);
		opacityBar = (OpacityBar) findViewById(R.id.opacitybar);
		saturationBar = (SaturationBar) findViewById(R.id.saturationbar);
		valueBar = (ValueBar) findViewById(R.id.valuebar);

		colorPicker.addSVBar(svBar);
		colorPicker.addOpacityBar(opacityBar);
		colorPicker.addSaturationBar(saturationBar);
		colorPicker.addValueBar(valueBar);
	}

	@Override
	public void onTitleBarLeftImgBtnClick(View view) {
		super.onTitleBarLeftImgBtnClick(view);
		finish();
	}

	@Override
	public void onTitleBarRightBtnClick(View view) {
		super.onTitleBarRightBtnClick(view);
		Intent data = new Intent();
		int color = colorPicker.getColor();
		data.putExtra("color", color);
		// -1 is Activity.RESULT_OK; leaving through the back button sets no result, so the caller
		// sees RESULT_CANCELED.
		setResult(-1, data);
		finish();

	}
}

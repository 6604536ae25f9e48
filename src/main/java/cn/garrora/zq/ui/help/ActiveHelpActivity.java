/*
 * Hosts two tabs of help items, one for items the user released and one for items the user joined,
 * and swaps their fragments inside the helpContent container. The tab callbacks create each
 * fragment on first use and hand it to switchFragment, which hides the current fragment and shows
 * or adds the target. The right title button opens AddHelpActivity, and the left one closes the
 * screen.
 */
package cn.garrora.zq.ui.help;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.fragment.help.ParticipateInFragment;
import cn.garrora.zq.fragment.help.ReleasedFragment;
import cn.garrora.zq.ui.base.CustomTitleFragmentActivity;

/**
 * @ClassName: ActiveHelpActivity
 * @Description: 活跃帮帮页面
 */
public class ActiveHelpActivity extends CustomTitleFragmentActivity {

    /**
     * Set in initTitleBar, so onCreate must call that before any tab switch reaches
     * switchFragment.
     */
    private FragmentManager fragmentManager;
    // 发布
    private ReleasedFragment releasedFragment;
    // 参与
    private ParticipateInFragment participateFragment;
    // 当前显示的Fragment
    private Fragment currentFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_activehelp);
        super.onCreate(savedInstanceState);
        initTitleBar();
        initExtras();
    }

    /**
     * 处理消息
     */
    @Override
    public void processHandlerMessage(Message msg) {

    }

    public void initTitleBar() {
        fragmentManager = getSupportFragmentManager();
        setTitleBarRightImageBtnSrc(R.drawable.bt_nav_plus);
        setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
        // Registers the two tab labels. The base class calls showReleasedTab or showParticipateTab
        // when the user picks a tab.
        setTitleTabs(getString(R.string.str_help_public),getString(R.string.str_help_add),R.id.leftBtn);
    }

    public void initExtras() {

    }

    /*
     * 显示我发布的Tab
     */
    @Override
    public void showReleasedTab() {
        super.showReleasedTab();
        if (releasedFragment == null) {
            releasedFragment = new ReleasedFragment();
        }
        switchFragment(releasedFragment);
    }

    /*
     * 显示我参与的Tab
     */
    @Override
    public void showParticipateTab() {
        super.showParticipateTab();
        if (participateFragment == null) {
            participateFragment = new ParticipateInFragment();
        }
        switchFragment(participateFragment);
    }

    private void switchFragment(Fragment target) {
        // Reselecting the visible tab does nothing, so no empty transactions run.
        if (currentFragment == target) {
            return;
        }
        // A fragment that is already attached is only shown again, so its view state is kept.
        // First showReleasedTab: nothing is current, so released is added. Then
        // showParticipateTab: released is hidden and participate is added. Back to released:
        // participate is hidden and released is shown again.
        if (target.isAdded() || target.isVisible() || target.isRemoving()) {
            if (currentFragment != null)
                fragmentManager.beginTransaction().hide(currentFragment).commit();
            fragmentManager.beginTransaction().show(target).commit();
        } else {
            if (currentFragment != null)
                fragmentManager.beginTransaction().hide(currentFragment).commit();
            fragmentManager.beginTransaction().add(R.id.helpContent, target).commit();
        }

        // Updated after the transactions are committed, and used by the next switch to know what
        // to hide.
        currentFragment = target;

    }

    /*
     * 右键点击事件
     */
    @Override
    public void onTitleBarRightImgBtnClick(View v) {
        super.onTitleBarRightImgBtnClick(v);
        /*
         * 跳转到发布帮帮界面
         */
        startActivity(new Intent(this, AddHelpActivity.class));

    }
    
    @Override
	public void onTitleBarLeftImgBtnClick(View v) {
		super.onTitleBarLeftImgBtnClick(v);
		finish();
	}

}

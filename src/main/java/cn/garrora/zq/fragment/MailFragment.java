/*
 * Hosts a two-page swipe view, with a friends list on page 0 and a group list on page 1, plus a
 * tab strip, two tab labels and a "more" popup menu. onCreateView builds everything in initViews.
 * Changing the page by swipe or by tapping a label recolours the labels so the current page's
 * label is dark and the other muted. The adapter swaps the fragment fields for the instances the
 * fragment manager actually attaches, so refreshLists and refreshGroupList reach the pages on
 * screen. The popup's entries open the scan, add-friend or group-type screens; the last two open
 * only for a logged-in user.
 */
package cn.garrora.zq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.fragment.base.BaseFragment;
import cn.garrora.zq.fragment.mail.FriendsFragment;
import cn.garrora.zq.fragment.mail.GroupFragment;
import cn.garrora.zq.ui.ScanActivity;
import cn.garrora.zq.ui.mail.AddFriendsActivity;
import cn.garrora.zq.ui.mail.GroupTypeActivity;
import cn.garrora.zq.widget.CustomViewPager;
import cn.garrora.zq.widget.ViewPagerTab;
import cn.garrora.zq.widget.VCardPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class MailFragment extends BaseFragment implements View.OnClickListener {

    private ViewPagerTab tabStrip;

    /**
     * Optional manager passed through the second constructor; when it is null, initViews gives the
     * pager adapter the child fragment manager instead.
     */
    private FragmentManager fragmentManager;
    private CustomViewPager viewPager;

    private TabPagerAdapter pagerAdapter;
    private List<Fragment> fragments;

    private FriendsFragment friendsFragment;
    private GroupFragment groupFragment;

    private TextView friendsTab;
    private TextView groupTab;

    private Button moreButton;

    private final int friendsPage = 1;
    private final int groupPage = 2;

    /**
     * Built once in initViews, shown under the more button by onClick, and dismissed by each of
     * its three handled entries.
     */
    private VCardPopupWindow moreMenu;

    private android.view.View.OnClickListener moreClickListener;

    public MailFragment() {

    }

    public MailFragment(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mail, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View v) {
        // List order fixes the page indexes: friends is 0 and group is 1, which the tab handlers,
        // onPageSelected and selectTab all rely on.
        fragments = new ArrayList<Fragment>();

        friendsFragment = new FriendsFragment();
        groupFragment = new GroupFragment();

        fragments.add(friendsFragment);
        fragments.add(groupFragment);

        pagerAdapter = new TabPagerAdapter(fragmentManager != null ? fragmentManager : getChildFragmentManager(), fragments);
        viewPager = (CustomViewPager) v.findViewById(R.id.viewpager);
        // There are only two pages, so a limit of 2 keeps both fragments alive and swiping never
        // tears down the list that is off screen.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);

        tabStrip = (ViewPagerTab) v.findViewById(R.id.mf_viewpager_tab);
        tabStrip.setViewPager(viewPager);
        ImageView v1 = new ImageView(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
        v1.setBackgroundColor(getResources().getColor(R.color.mail_tab_blue));
        v1.setLayoutParams(params);
        tabStrip.addView(v1);

        friendsTab = (TextView) v.findViewById(R.id.velocity_frag1_tab);
        groupTab = (TextView) v.findViewById(R.id.velocity_frag2_tab);

        // These starting colours match page 0, which is current when the pager starts.
        friendsTab.setTextColor(getResources().getColor(R.color.text_black));
        groupTab.setTextColor(getResources().getColor(R.color.text_black3));

        friendsTab.setOnClickListener(this);
        groupTab.setOnClickListener(this);

        moreButton = (Button) v.findViewById(R.id.mail_fragment_more);
        moreButton.setText(R.string.more);
        moreButton.setOnClickListener(this);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Example: arg0 = 1 gives friendsTab text_black3 and groupTab text_black; arg0 = 0
                // gives the reverse.
                friendsTab.setTextColor(getResources().getColor(arg0 == 0 ? R.color.text_black : R.color.text_black3));
                groupTab.setTextColor(getResources().getColor(arg0 == 1 ? R.color.text_black : R.color.text_black3));
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Passes the left page index and the scroll fraction to the strip so it moves in
                // step with the pager; resetSideBar runs on every scroll callback, not only when a
                // page settles.
                tabStrip.scrollByOffset(arg0, arg1);
                // 重置sidebar
                friendsFragment.resetSideBar();
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });


        moreClickListener = new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each handled entry closes the menu after acting, whether or not the login check
                // let an activity start.
                switch (v.getId()) {

                    case R.id.delete_layout:
                        startActivity(new Intent(getActivity(), ScanActivity.class));
                        moreMenu.dismiss();
                        break;


                    // 添加好友
                    case R.id.ban_layout:
                        // A logged-out user gets a toast instead of the add-friend screen; the
                        // menu still closes below.
                        if (UserAccount.isLoggedIn(getContext())) {
                            startActivity(new Intent(getActivity(), AddFriendsActivity.class));
                        } else {
                            showToast(getString(R.string.mail_more_logout));
                        }

                        moreMenu.dismiss();
                        break;


                    // 创建群组
                    case R.id.report_layout:

                        if (UserAccount.isLoggedIn(getContext())) {
                            Intent groupTypeIntent = new Intent(getActivity(), GroupTypeActivity.class);
                            startActivity(groupTypeIntent);
                        } else {
                            showToast(getString(R.string.mail_more_logout));
                        }

                        moreMenu.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };

        // The popup is wired to the listener above and showPersonalMenu is called once during
        // setup; it is placed on screen only later, by showAsDropDown in onClick.
        moreMenu = new VCardPopupWindow(getActivity(), moreClickListener);
        moreMenu.showPersonalMenu();

    }

    /**
     * 刷新列表界面
     */
    public void refreshLists() {
        // Valid only after onCreateView, because initViews is what assigns both fragments;
        // groupFragment is also null-checked here.
        friendsFragment.refreshList();

        if (groupFragment != null) {
            groupFragment.refreshList();
        }
    }

    /**
     * 刷新群组界面
     */
    public void refreshGroupList() {
        if (groupFragment != null) {
            groupFragment.refreshList();
        }
    }

    @Override
    public void processHandlerMessage(Message msg) {
        switch (msg.what) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.velocity_frag1_tab:
                // Colours are set directly here, and setCurrentItem also triggers onPageSelected
                // when the page actually changes, which applies the same colours.
                viewPager.setCurrentItem(0);
                friendsTab.setTextColor(getResources().getColor(R.color.text_black));
                groupTab.setTextColor(getResources().getColor(R.color.text_black3));
                break;

            case R.id.velocity_frag2_tab:
                viewPager.setCurrentItem(1);
                friendsTab.setTextColor(getResources().getColor(R.color.text_black3));
                groupTab.setTextColor(getResources().getColor(R.color.text_black));
                break;

            case R.id.mail_fragment_more:
                // Anchors the popup below the more button that was tapped.
                moreMenu.showAsDropDown(v);
                break;

            default:
                break;
        }
    }

    /**
     * Pager adapter over the fixed two-entry list; getItem hands out the instances created in
     * initViews, while instantiateItem reconciles them with the fragment manager.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> tabFragments;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fs) {
            super(fm);
            this.tabFragments = fs;
        }

        @Override
        public Fragment getItem(int arg0) {
            return tabFragments.get(arg0);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter reuses a fragment the manager already holds, for example one
            // restored after recreation, instead of calling getItem, so the returned instance may
            // differ from the list entry. Writing it back to the list and the outer fields keeps
            // refreshLists and resetSideBar pointed at the attached fragment.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            tabFragments.set(position, fragment);
            if (fragment instanceof FriendsFragment) {
                friendsFragment = (FriendsFragment) fragment;
            } else if (fragment instanceof GroupFragment) {
                groupFragment = (GroupFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabFragments.size();
        }
    }

    public void onTabVisible() {

    }

    /**
     * Ignored before onCreateView has built the pager, or when index is not below the page count.
     * Example: with two pages, selectTab(1) shows the group list and selectTab(2) does nothing.
     */
    public void selectTab(int index) {
        if (viewPager != null && pagerAdapter != null && pagerAdapter.getCount() > index) {
            viewPager.setCurrentItem(index);
        }
    }
}

/*
 * Builds the home screen as a ViewPager of three tabs (followed, recommended, nearby) linked to a
 * HomeHeadOption header, and opens on the middle tab. The tab fragments are created on demand and
 * cached by position for the pager adapter. The page start and end are reported to Umeng analytics
 * on resume and pause.
 */
package com.quavifen.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldevo.android.R;
import com.umeng.analytics.MobclickAgent;
import com.quavifen.widget.HomeHeadOption;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页
 */
public class HomeFragment extends Fragment {

    private View rootView;
    private HomeHeadOption headOption;
    private ViewPager viewPager;
    /**
     * Cache from position to tab fragment. initViews replaces it each time it runs.
     */
    private Map<Integer, Fragment> fragments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root view is kept across view recreations, but initViews runs on every call, so the
        // map and pager adapter are rebuilt each time.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_home, null);
        }

        initViews(this.rootView);

        return this.rootView;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 初始化
     */
    private void initViews(View rootView) {
        this.fragments = new HashMap<>();
        this.viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        this.headOption = (HomeHeadOption) rootView.findViewById(R.id.homeHeadOption);

        this.viewPager.setAdapter(new HomePagerAdapter(getChildFragmentManager()));
        // A limit of 3 covers every other page of a three-page pager, so all tabs keep their views
        // once created.
        this.viewPager.setOffscreenPageLimit(3);
        // Opens on position 1, the recommend tab.
        this.viewPager.setCurrentItem(1);
        // The header is linked only after the pager has its adapter and current page.
        this.headOption.setViewPager(this.viewPager);
    }

    /**
     * Returns the cached fragment for a position, or creates and caches it on first request.
     */
    private Fragment getFragment(int position) {
        Fragment fragment = this.fragments.get(position);
        if (fragment == null) {
            switch (position) {
                case 0:
                    fragment = new FocusFragment();
                    break;
                case 1:
                    fragment = new RecommendFragment();
                    break;
                case 2:
                    fragment = new NearFragment();
                    break;
            }
            this.fragments.put(position, fragment);
        }
        return fragment;
    }

    /**
     * FragmentPagerAdapter asks getItem only when its child fragment manager holds no fragment for
     * that position yet.
     */
    class HomePagerAdapter extends FragmentPagerAdapter {
        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            return HomeFragment.this.getFragment(index);
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The page name must match the one passed to onPageEnd in onPause.
        MobclickAgent.onPageStart("HomeFragment");
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("HomeFragment");

    }
}

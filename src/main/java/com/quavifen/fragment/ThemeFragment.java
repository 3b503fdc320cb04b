/*
 * Shows a list of themes under an auto-playing image banner. The first time the tab becomes
 * visible, ThemePresenter is asked for both the themes and the banners. Themes come back through
 * onThemesLoaded or onError, which switch between the list and a hint, and pull refresh, paging
 * and the "点击刷新" hint request themes only. Banners arrive one item at a time in onItemLoaded,
 * which appends to two parallel lists and restarts the banner. A banner tap opens EnrollActivity
 * with the URL at the tapped index, and a row tap opens ThemeVideoListActivity with the theme's
 * name and subject id.
 */
package com.quavifen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.seldevo.android.EnrollActivity;
import com.seldevo.android.R;
import com.seldevo.android.ThemeVideoListActivity;
import com.umeng.analytics.MobclickAgent;
import com.quavifen.adapter.FeedAdapter;
import com.quavifen.callback.ThemeDataCallback;
import com.quavifen.model.ThemePresenter;
import com.quavifen.util.Logger;
import com.quavifen.widget.OnBannerClickListener;
import com.quavifen.widget.XBanner;
import com.quavifen.widget.XBannerGlideImageLoader;
import com.quavifen.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThemeFragment extends Fragment implements View.OnClickListener ,ThemeDataCallback, XListView.XListViewListener, OnBannerClickListener {

    private View rootView;

    private XBanner banner;

    private XListView listView;
    private TextView hintView;
    private FeedAdapter adapter;

    private ThemePresenter presenter;

    /**
     * Belongs to the fragment instance, so banners and themes load on the first visible call only
     * and not again after a view rebuild.
     */
    private boolean firstLoad = true;

    private List<String> bannerImages = new ArrayList<>(); // banner 图片集合
    private List<String> bannerUrls = new ArrayList<>(); // banner 页面地址，与图片一一对应

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated tree is kept across rebuilds, and initViews binds the fields again each
        // time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_theme, null);
        }
        initViews(rootView);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && firstLoad) {
            if (presenter == null) {
                presenter = new ThemePresenter(getActivity(), this);
            }
            presenter.reloadThemes();
            // Banners are requested only here. Refresh, retry and load-more reload themes but not
            // banners.
            presenter.loadBanners();
            firstLoad = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.cancel();
        }
    }

    private void initViews(View view) {
        listView = (XListView) view.findViewById(R.id.listView);
        hintView = (TextView) view.findViewById(R.id.hint);
        banner = (XBanner) view.findViewById(R.id.banner);
        hintView.setOnClickListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ThemeVideoListActivity.class);
                // The header count is subtracted because XListView counts its header rows in
                // position. The row's "subjectId" is sent under the "subject_id" extra.
                intent.putExtra("themeName", (String) adapter.getItemMap(position - listView.getHeaderViewsCount()).get("themeName"));
                intent.putExtra("subject_id", (Integer) adapter.getItemMap(position - listView.getHeaderViewsCount()).get("subjectId"));
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.hint){
            // Only "点击刷新" starts a retry. The "暂无主题" text shown for an empty list does nothing
            // when tapped.
            if(hintView.getText().toString().equals("点击刷新")){
                hintView.setText("正在加载...");
                if(presenter == null){
                    presenter = new ThemePresenter(getActivity(), this);
                }
                presenter.reloadThemes();
            }
        }
    }

    @Override
    public void onRefresh() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (presenter == null) {
                presenter = new ThemePresenter(getActivity(), this);
            }
            presenter.reloadThemes();
        }
    }

    @Override
    public void onLoadMore() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (presenter == null) {
                presenter = new ThemePresenter(getActivity(), this);
            }
            presenter.loadMoreThemes();
        }
    }

    @Override
    public void onThemesLoaded(List<HashMap<String, Object>> themes) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (adapter == null) {
                adapter = new FeedAdapter(getActivity(), themes);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            // A count that is not a multiple of 10 is treated as the last page. For example, 30
            // themes keep load-more on and 24 turn it off.
            if (adapter.getCount() > 0 && adapter.getCount() % 10 != 0) {
                listView.setPullLoadEnable(false);
            } else {
                listView.setPullLoadEnable(true);
            }

            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime("刚刚");

            if (adapter.getCount() > 0) {
                listView.setVisibility(View.VISIBLE);
                hintView.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                // With no themes, the hint shows "暂无主题". This text is not one the hint's click
                // handler retries on.
                hintView.setText("暂无主题");
                hintView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onError(int code, String msg) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            listView.stopRefresh();
            listView.stopLoadMore();
            // With no adapter or zero rows, the hint offers "点击刷新". When themes are already shown,
            // they stay visible.
            if (adapter == null) {
                listView.setVisibility(View.GONE);
                hintView.setText("点击刷新");
                hintView.setVisibility(View.VISIBLE);
            } else {
                if (adapter.getCount() == 0) {
                    listView.setVisibility(View.GONE);
                    hintView.setText("点击刷新");
                    hintView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    hintView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onItemLoaded(HashMap<String, Object> item) {
        Logger.logVerbose("getSubjectBannerSuccess" , item.toString());
        // The image and URL are appended together so that index i in both lists is the same
        // banner. Each item rebuilds and restarts the banner with the full image list and a 2500
        // ms delay.
        bannerImages.add((String) item.get("bannerImage"));
        bannerUrls.add((String) item.get("bannerUrl"));
        banner.setVisibility(View.VISIBLE);
        banner.setImages(bannerImages)
                .setImageLoader(new XBannerGlideImageLoader())
                .setOnBannerClickListener(this)
                .setDelayTime(2500)
                .setIndicatorGravity(XBanner.CENTER)
                .setBannerStyle(XBanner.CIRCLE_INDICATOR)
                .start();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ThemeFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ThemeFragment");
    }

    @Override
    public void onBannerClick(int index) {
        Intent intent = new Intent(getActivity(), EnrollActivity.class);
        // The index is looked up in bannerUrls, which relies on that list staying aligned with
        // bannerImages.
        intent.putExtra("extra_key_url", bannerUrls.get(index));
        getActivity().startActivity(intent);
    }

    @Override
    public void onWarning(int code, String msg) {

    }
}

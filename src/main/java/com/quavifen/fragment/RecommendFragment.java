/*
 * Shows the recommended video feed with pull refresh, paging and a tappable retry hint.
 * RecommendModel is created and refreshed as soon as the view is built, and it answers through
 * onVideosLoaded or onError, which switch between the list and the hint. Pull refresh calls
 * refresh and load-more calls loadMore on that same model. Tapping a row opens
 * VideoDetailsActivity with the row's video id, cover image and direction. onError and the hint's
 * fallback model creation read the parent fragment's activity, so those paths expect a parent
 * fragment.
 */
package com.quavifen.fragment;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.seldevo.android.R;
import com.seldevo.android.VideoDetailsActivity;
import com.seldevo.android.databinding.FragmentRecommendBinding;
import com.quavifen.adapter.FeedAdapter;
import com.quavifen.callback.VideoListCallback;
import com.quavifen.model.RecommendModel;
import com.quavifen.widget.XListView;

import java.util.HashMap;
import java.util.List;

public class RecommendFragment extends Fragment implements VideoListCallback, XListView.XListViewListener {

    /**
     * A new binding is created on each onCreateView and replaces the views of any earlier one.
     */
    private FragmentRecommendBinding binding;
    private FeedAdapter adapter;

    private RecommendModel presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent and not attached, and returned as the fragment's view.
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.fragment_recommend, null, false);
        initViews(binding.getRoot());
        // A recreated view has a new, empty list: the new model's first page gets a new adapter.
        adapter = null;
        // Created and refreshed here. onRefresh, onLoadMore and the hint click create a new one only
        // if this is null.
        presenter = new RecommendModel(getActivity(), this);
        presenter.refresh();
        return binding.getRoot();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The model is cancelled with the view, since a new one is created on the next
        // onCreateView.
        if (presenter != null) {
            presenter.cancel();
        }
    }

    private void initViews(View view) {
        binding.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                    // The header count is subtracted because XListView counts its header rows in
                    // position. A missing "videoId" is sent as -1.
                    Integer videoId = (Integer) adapter.getItemMap(position - binding.listView.getHeaderViewsCount()).get("videoId");
                    String[] imgArray = (String[]) adapter.getItemMap(position - binding.listView.getHeaderViewsCount()).get("imgArray");
                    // Only the first entry of "imgArray" is sent as the cover image, and only when
                    // the array is non-empty.
                    if (imgArray != null && imgArray.length > 0) {
                        intent.putExtra("cover_img", imgArray[0]);
                    }
                    if (videoId != null) {
                        intent.putExtra("videoId", videoId);
                    } else {
                        intent.putExtra("videoId", -1);
                    }
                    intent.putExtra("direction", (Integer) adapter.getItemMap(position - binding.listView.getHeaderViewsCount()).get("direction"));
                    getActivity().startActivity(intent);
                }
            }
        });
        binding.listView.setPullRefreshEnable(true);
        binding.listView.setPullLoadEnable(true);
        binding.listView.setXListViewListener(this);
        binding.hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must match the texts set in onVideosLoaded and onError. While "正在加载..." is
                // shown, taps start no further refresh.
                if (binding.hint.getText().toString().equals("点击刷新") ||
                        binding.hint.getText().toString().equals("暂无推荐的视频\n点击刷新看看")) {
                    binding.hint.setText("正在加载...");
                    if (presenter == null) {
                        presenter = new RecommendModel(getParentFragment().getActivity(), RecommendFragment.this);
                    }
                    presenter.refresh();
                }
            }
        });
    }

    @Override
    public void onVideosLoaded(List<HashMap<String, Object>> videos) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // The first result for this view creates the adapter. Later calls only notify it and do
            // not pass the new list.
            if (adapter == null) {
                adapter = new FeedAdapter(getActivity(), videos);
                binding.listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            // Load-more stays on only when the count is 0 or a multiple of 10. For example, 10
            // rows keep it on and 7 rows turn it off.
            if (adapter.getCount() > 0 && adapter.getCount() % 10 != 0) {
                binding.listView.setPullLoadEnable(false);
            } else {
                binding.listView.setPullLoadEnable(true);
            }

            binding.listView.stopRefresh();
            binding.listView.stopLoadMore();
            // The refresh header's time label changes only after a successful load.
            binding.listView.setRefreshTime("刚刚");
            if (adapter.getCount() > 0) {
                binding.listView.setVisibility(View.VISIBLE);
                binding.hint.setVisibility(View.GONE);
            } else {
                binding.listView.setVisibility(View.GONE);
                // The hint click listener tests for this exact string, so an empty feed can be
                // retried by tapping.
                binding.hint.setText("暂无推荐的视频\n点击刷新看看");
                binding.hint.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onError(int code, String msg) {
        // The guard reads the parent fragment's activity, unlike onVideosLoaded, so
        // getParentFragment() must be non-null here.
        if (getParentFragment().getActivity() != null && !getParentFragment().getActivity().isFinishing()) {
            binding.listView.stopRefresh();
            binding.listView.stopLoadMore();
            // A failure before any adapter exists, or with zero rows, shows "点击刷新". Otherwise the
            // rows already loaded stay visible.
            if (adapter == null) {
                binding.listView.setVisibility(View.GONE);
                binding.hint.setText("点击刷新");
                binding.hint.setVisibility(View.VISIBLE);
            } else {
                if (adapter.getCount() == 0) {
                    binding.listView.setVisibility(View.GONE);
                    binding.hint.setText("点击刷新");
                    binding.hint.setVisibility(View.VISIBLE);
                } else {
                    binding.listView.setVisibility(View.VISIBLE);
                    binding.hint.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (presenter == null) {
                presenter = new RecommendModel(getActivity(), this);
            }
            // The same model is reused for pull refresh. A new one is created only if none exists.
            presenter.refresh();
        }
    }

    @Override
    public void onLoadMore() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (presenter == null) {
                presenter = new RecommendModel(getActivity(), this);
            }
            // The next page comes from the model's loadMore. The result comes back through
            // onVideosLoaded, which decides whether load-more stays on.
            presenter.loadMore();
        }
    }
}

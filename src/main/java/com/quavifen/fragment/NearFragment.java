/*
 * Lists videos near the user, with pull refresh and paging. Each refresh, whether from view
 * creation, a pull or the retry hint, goes through requestLocationPermission. That method passes
 * NearModel.refreshLocation the LocationHelper's location when fine location is granted, and ""
 * when it is not. Page two onward comes from NearModel.loadMore without a location step. Results
 * arrive in onVideosLoaded and failures in onError, and both switch between the list and a hint
 * that doubles as a retry button. Context, the location helper and launched activities all come
 * from the parent fragment's activity, so the fragment expects a parent fragment.
 */
package com.quavifen.fragment;

import android.Manifest;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.seldevo.android.R;
import com.seldevo.android.VideoDetailsActivity;
import com.seldevo.android.databinding.FragmentNearBinding;
import com.quavifen.adapter.FeedAdapter;
import com.quavifen.callback.VideoListCallback;
import com.quavifen.model.NearModel;
import com.quavifen.util.LocationHelper;
import com.quavifen.util.Logger;
import com.quavifen.widget.XListView;

import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class NearFragment extends Fragment implements VideoListCallback, XListView.XListViewListener, EasyPermissions.PermissionCallbacks {

    private View rootView;

    /**
     * A new binding is inflated on each onCreateView, so the view tree is not kept across
     * rebuilds.
     */
    private FragmentNearBinding binding;
    private FeedAdapter adapter;

    private NearModel nearPresenter;

    /**
     * Built from the parent fragment's activity on each onCreateView. getParentFragment() must be
     * non-null at that point.
     */
    private LocationHelper locator;

    /**
     * Only fine location is asked for and checked. Coarse location alone counts as not granted.
     */
    private String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated detached from any parent and not attached, and the fragment returns it as its
        // view.
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.fragment_near, null, false);
        locator = new LocationHelper(getParentFragment().getActivity());
        initViews(binding.getRoot());
        // A recreated view has a new, empty list: the new model's first page gets a new adapter.
        adapter = null;
        // Each view gets its own model. The previous one was cancelled in onDestroyView.
        nearPresenter = new NearModel(getParentFragment().getActivity(), this);
        // The first load starts as soon as the view is built, not when the tab becomes visible.
        requestLocationPermission();
        return binding.getRoot();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (nearPresenter != null) {
            nearPresenter.cancel();
        }
    }

    private void initViews(View view) {
        binding.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    Intent intent = new Intent(getParentFragment().getActivity(), VideoDetailsActivity.class);
                    // The header count is subtracted because XListView counts its header rows in
                    // position. The same row map supplies "videoId", "imgArray" and "direction".
                    Integer videoId = (Integer) adapter.getItemMap(position - binding.listView.getHeaderViewsCount()).get("videoId");
                    String[] imgArray = (String[]) adapter.getItemMap(position - binding.listView.getHeaderViewsCount()).get("imgArray");
                    // Only the first image is sent as the cover, and only when the array has at
                    // least one entry.
                    if (imgArray != null && imgArray.length > 0) {
                        intent.putExtra("cover_img", imgArray[0]);
                    }
                    // A row with no "videoId" still opens the details screen, with -1 as its id.
                    if (videoId != null) {
                        intent.putExtra("videoId", videoId);
                    } else {
                        intent.putExtra("videoId", -1);
                    }
                    intent.putExtra("direction", (Integer) adapter.getItemMap(position - binding.listView.getHeaderViewsCount()).get("direction"));
                    getParentFragment().getActivity().startActivity(intent);
                }
            }
        });
        binding.listView.setPullRefreshEnable(true);
        binding.listView.setPullLoadEnable(true);
        binding.listView.setXListViewListener(this);
        binding.hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the two retry texts react, so these strings must match those set in
                // onVideosLoaded and onError. Switching to "正在加载..." makes further taps do
                // nothing until a result or error replaces it.
                if (binding.hint.getText().toString().equals("点击刷新") ||
                        binding.hint.getText().toString().equals("暂无附近的视频\n点击刷新看看")) {
                    binding.hint.setText("正在加载...");
                    if (nearPresenter == null) {
                        nearPresenter = new NearModel(getParentFragment().getActivity(), NearFragment.this);
                    }
                    requestLocationPermission();
                }
            }
        });
    }

    @Override
    public void onVideosLoaded(List<HashMap<String, Object>> videos) {
        if (getParentFragment().getActivity() != null && !getParentFragment().getActivity().isFinishing()) {
            if (adapter == null) {
                adapter = new FeedAdapter(getParentFragment().getActivity(), videos);
                binding.listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            // A count that is not a multiple of 10 is treated as the last page. For example, 23
            // rows turn load-more off, while 20 rows or 0 rows leave it on.
            if (adapter.getCount() > 0 && adapter.getCount() % 10 != 0) {
                binding.listView.setPullLoadEnable(false);
            } else {
                binding.listView.setPullLoadEnable(true);
            }

            binding.listView.stopRefresh();
            binding.listView.stopLoadMore();
            // The refresh header's time label is set only on success.
            binding.listView.setRefreshTime("刚刚");
            if (adapter.getCount() > 0) {
                binding.listView.setVisibility(View.VISIBLE);
                binding.hint.setVisibility(View.GONE);
            } else {
                binding.listView.setVisibility(View.GONE);
                // This text must match the one the hint click listener checks, so that an empty
                // result can be retried by tapping.
                binding.hint.setText("暂无附近的视频\n点击刷新看看");
                binding.hint.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onError(int code, String msg) {
        if (getParentFragment().getActivity() != null && !getParentFragment().getActivity().isFinishing()) {
            binding.listView.stopRefresh();
            binding.listView.stopLoadMore();
            // With no rows yet, the hint shows "点击刷新" so a tap retries. When rows are already
            // shown, they stay visible and the hint is hidden.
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
        if (getParentFragment().getActivity() != null && !getParentFragment().getActivity().isFinishing()) {
            if (nearPresenter == null) {
                nearPresenter = new NearModel(getParentFragment().getActivity(), this);
            }
            // A pull refresh checks permission again, so while permission is missing each pull
            // also issues a new permission request.
            requestLocationPermission();
        }
    }

    @Override
    public void onLoadMore() {
        if (getParentFragment().getActivity() != null && !getParentFragment().getActivity().isFinishing()) {
            if (nearPresenter == null) {
                nearPresenter = new NearModel(getParentFragment().getActivity(), this);
            }
            // Later pages come from the model directly and do not pass through the location step.
            nearPresenter.loadMore();
        }
    }

    private void requestLocationPermission() {
        // Without permission it still refreshes with "", so the list fills while the request is
        // pending. Request code 1003 is also passed to the settings dialog in onPermissionsDenied.
        if (!EasyPermissions.hasPermissions(getActivity(), locationPermissions)) {
            EasyPermissions.requestPermissions(getActivity(), getString(R.string.app_name) + "观看附近视频需要定位权限才能够正常使用哦，现在去设置吧.",
                    1003, locationPermissions);
            Logger.logVerbose("NearFragment", "获取权限失败");
            // Without permission the refresh runs with "" as the location.
            nearPresenter.refreshLocation("");
        } else {
            Logger.logVerbose("NearFragment", "获取权限成功");
            nearPresenter.refreshLocation(locator.getLocation());
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Any grant, whatever its request code, refreshes again with the helper's current
        // location.
        nearPresenter.refreshLocation(locator.getLocation());
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // The settings dialog reuses the rationale text and request code 1003 from
        // requestLocationPermission.
        new AppSettingsDialog.Builder(getActivity())
                .setTitle(getString(R.string.RESPECTABLE_USERS))
                .setRationale(getString(R.string.app_name) + "观看附近视频需要定位权限才能够正常使用哦，现在去设置吧.")
                .setRequestCode(1003)
                .build()
                .show();
    }
}

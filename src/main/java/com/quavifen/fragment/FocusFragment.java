/*
 * Shows the followed-videos tab as a pull-to-refresh list, and shows a not-logged-in view instead
 * when no user is signed in. Loading goes through a FocusOnModel that is created lazily and
 * reports back through onVideosLoaded and onError, which switch between the list and a hint text.
 * The first load waits until the tab is both visible and has a view. After that, the hint tap, the
 * list's pull gestures and the login broadcast start loads. The receiver is registered in
 * onCreateView and unregistered in onDestroyView. Every activity lookup goes through
 * getParentFragment(), so this fragment must be hosted as a child fragment.
 */
package com.quavifen.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.seldevo.android.R;
import com.seldevo.android.VideoDetailsActivity;
import com.seldevo.android.databinding.FocusOnFragmentBinding;
import com.quavifen.adapter.FeedAdapter;
import com.quavifen.callback.VideoListCallback;
import com.quavifen.model.FocusOnModel;
import com.quavifen.util.UserPrefs;
import com.quavifen.widget.XListView;

import java.util.HashMap;
import java.util.List;

/**
 * 首页-关注
 */
public class FocusFragment extends Fragment implements VideoListCallback, XListView.XListViewListener {

    /**
     * Created by whichever entry point runs first: the visibility hook, a hint tap, pull,
     * load-more or the login broadcast. It is kept across view recreations and reused.
     */
    private FocusOnModel dataLoader;
    private FocusOnFragmentBinding binding;
    /**
     * Null until the first successful load. onError and the item click handler treat null as
     * "nothing shown yet".
     */
    private FeedAdapter adapter;
    private LoginReceiver receiver;
    /**
     * Lets the automatic load run once per view. It is cleared even when logged out, so a later
     * login must come through the broadcast.
     */
    private boolean firstShow = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent; the framework attaches the returned root.
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.fragment_focus_on, null, false);
        // setupListeners reads binding directly, so binding must already be assigned.
        setupListeners(binding.getRoot());
        // Registered once per created view, matching the single unregister in onDestroyView.
        registerLoginReceiver();
        // A recreated view has a new, empty list: it loads again and gets a new adapter. A pager
        // may mark the tab visible before its view exists; the first load then starts here.
        adapter = null;
        firstShow = true;
        // Re-runs the override with the current hint now that binding exists, so a tab that was
        // marked visible earlier loads here.
        setUserVisibleHint(getUserVisibleHint());

        return binding.getRoot();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // While binding is null, the call only records the hint; no view is touched.
        if (visible && firstShow && binding != null) {
            // Logged out: only the not-logged-in view is shown and no request starts.
            if (!UserPrefs.isLogin(getActivity())) {
                binding.notLogIn.setVisibility(View.VISIBLE);
            } else {
                binding.hintText.setVisibility(View.VISIBLE);
                if (dataLoader == null) {
                    // The model is given the parent fragment's activity, not this fragment's own
                    // getActivity().
                    dataLoader = new FocusOnModel(getParentFragment().getActivity(), this);
                }
                // The hint stays visible until onVideosLoaded or onError decides what replaces it.
                dataLoader.refresh();
            }
            firstShow = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The model is cancelled but the field is kept, so a recreated view reuses the same
        // instance.
        if (dataLoader != null) {
            dataLoader.cancel();
        }
        // Unregisters from the same activity the receiver was registered on; this is skipped when
        // that activity is already gone.
        if (receiver != null && getParentFragment().getActivity() != null) {
            getParentFragment().getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * 注册广播
     */
    private void registerLoginReceiver() {
        receiver = new LoginReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts whose action equals one of these two strings reach LoginReceiver.
        intentFilter.addAction("loginSuccess");
        intentFilter.addAction("loginOutSuccess");
        getParentFragment().getActivity().registerReceiver(receiver, intentFilter);
    }

    private void setupListeners(View view) {
        binding.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (adapter != null) {
                    Intent intent = new Intent(getParentFragment().getActivity(), VideoDetailsActivity.class);
                    // List positions count header rows, so the header count is subtracted to get
                    // the adapter index; with one header, position 3 reads item 2.
                    Integer videoId = (Integer) adapter.getItemMap(position - binding.listView.getHeaderViewsCount()).get("videoId");
                    String[] images = (String[]) adapter.getItemMap(position - binding.listView.getHeaderViewsCount()).get("imgArray");
                    // Only the first image is passed on, as the cover.
                    if (images != null && images.length > 0) {
                        intent.putExtra("cover_img", images[0]);
                    }
                    if (videoId != null) {
                        intent.putExtra("videoId", videoId);
                    } else {
                        // A missing id is sent as -1, so the videoId extra is always present.
                        intent.putExtra("videoId", -1);
                    }
                    // Unlike videoId, direction has no fallback value.
                    intent.putExtra("direction", (Integer) adapter.getItemMap(position - binding.listView.getHeaderViewsCount()).get("direction"));
                    getParentFragment().getActivity().startActivity(intent);
                }
            }
        });

        // Both gestures start enabled; onVideosLoaded turns load-more off once the count signals
        // the end.
        binding.listView.setPullRefreshEnable(true);
        binding.listView.setPullLoadEnable(true);
        binding.listView.setXListViewListener(this);
        binding.hintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while the hint shows one of the two retry texts set by onError or
                // onVideosLoaded. While it shows the loading text, extra taps start no second
                // request.
                if (binding.hintText.getText().toString().equals("点击刷新") || binding.hintText.getText().toString().equals("暂无关注的视频\n点击刷新看看")) {
                    binding.hintText.setText("正在加载...");
                    if (dataLoader == null) {
                        dataLoader = new FocusOnModel(getParentFragment().getActivity(), FocusFragment.this);
                    }
                    dataLoader.refresh();
                }
            }
        });
    }

    /**
     * 获取关注列表成功
     */
    @Override
    public void onVideosLoaded(List<HashMap<String, Object>> items) {
        // Results are dropped when the parent's activity is gone or finishing.
        if (getParentFragment().getActivity() == null || getParentFragment().getActivity().isFinishing()) {
            return;
        }
        // The first result builds the adapter around that items list. Later calls only notify, and
        // their items argument is not handed to the adapter.
        if (adapter == null) {
            adapter = new FeedAdapter(getParentFragment().getActivity(), items);
            binding.listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // A non-zero count that is not a multiple of 10 ends load-more: 25 items turns it off,
        // while 20 or 0 leave it on.
        if (adapter.getCount() > 0 && adapter.getCount() % 10 != 0) {
            binding.listView.setPullLoadEnable(false);
        } else {
            binding.listView.setPullLoadEnable(true);
        }
        binding.listView.stopRefresh();
        binding.listView.stopLoadMore();
        binding.listView.setRefreshTime("刚刚");

        // With no items, the hint shows the second retry text that the hint tap handler accepts.
        if (adapter.getCount() > 0) {
            binding.listView.setVisibility(View.VISIBLE);
            binding.hintText.setVisibility(View.GONE);
        } else {
            binding.listView.setVisibility(View.GONE);
            binding.hintText.setText("暂无关注的视频\n点击刷新看看");
            binding.hintText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取关注列表失败
     */
    @Override
    public void onError(int errorCode, String message) {
        if (getParentFragment().getActivity() == null || getParentFragment().getActivity().isFinishing()) {
            return;
        }
        binding.listView.stopRefresh();
        binding.listView.stopLoadMore();
        // With no adapter or an empty one, the retry text is shown. A list that already has items
        // stays visible after a failed load.
        if (adapter == null) {
            binding.listView.setVisibility(View.GONE);
            binding.hintText.setText("点击刷新");
            binding.hintText.setVisibility(View.VISIBLE);
        } else {
            if (adapter.getCount() == 0) {
                binding.listView.setVisibility(View.GONE);
                binding.hintText.setText("点击刷新");
                binding.hintText.setVisibility(View.VISIBLE);
            } else {
                binding.listView.setVisibility(View.VISIBLE);
                binding.hintText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // The pull gestures are ignored when the parent's activity is gone or finishing.
        if (getParentFragment().getActivity() == null || getParentFragment().getActivity().isFinishing()) {
            return;
        }
        if (dataLoader == null) {
            dataLoader = new FocusOnModel(getParentFragment().getActivity(), this);
        }
        dataLoader.refresh();
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        if (getParentFragment().getActivity() == null || getParentFragment().getActivity().isFinishing()) {
            return;
        }
        if (dataLoader == null) {
            dataLoader = new FocusOnModel(getParentFragment().getActivity(), this);
        }
        dataLoader.loadMore();
    }

    /**
     * Follows login state while the view exists. A login starts a refresh right away, whether or
     * not this tab is visible.
     */
    public class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("loginSuccess")) {
                binding.hintText.setText("正在加载...");
                binding.hintText.setVisibility(View.VISIBLE);
                binding.notLogIn.setVisibility(View.GONE);
                if (dataLoader == null) {
                    dataLoader = new FocusOnModel(getParentFragment().getActivity(), FocusFragment.this);
                }
                dataLoader.refresh();
            } else if (intent.getAction().equals("loginOutSuccess")) {
                // On logout the list and hint are hidden, but the adapter and its items are kept
                // and firstShow is not reset.
                if (binding.notLogIn != null) binding.notLogIn.setVisibility(View.VISIBLE);
                if (binding.hintText != null) binding.hintText.setVisibility(View.GONE);
                if (binding.listView != null) binding.listView.setVisibility(View.GONE);
            }
        }
    }

}

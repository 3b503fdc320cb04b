/*
 * Loads the fan list through MyFansModel and applies follow changes through VideoDetailsModel, and
 * both call back into this activity. Loading, refreshing, loading more and handling errors all
 * follow one flow. The adapter is built on the first result, load more switches off after a short
 * page, and only the hint's retry text is tappable. After a row's toggle, the FocusOn is stored
 * and onFollowed reloads the list.
 */
package com.seldevo.android;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavifen.adapter.FeedAdapter;
import com.quavifen.listener.FansListListener;
import com.quavifen.model.MyFansModel;
import com.quavifen.model.VideoDetailsModel;
import com.quavifen.widget.AhImageView;
import com.quavifen.widget.FocusOn;
import com.quavifen.widget.XListView;

import java.util.HashMap;
import java.util.List;

/**
 * Paged fan list from MyFansModel. Each row has a follow toggle, and the hint view doubles as
 * the empty message and the retry prompt.
 */
public class MyFansActivity extends BaseActivity implements View.OnClickListener, FansListListener, XListView.XListViewListener {

    private AhImageView backButton;
    private TextView hintView;
    private XListView listView;
    private MyFansModel presenter;
    private VideoDetailsModel followModel;
    private FeedAdapter adapter;
    private boolean firstLoad = true;
    private FocusOn selectedFocus;
    private Integer pendingId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fans);
        initViews();
        // Both models take this activity as their listener, and the list is requested once the
        // views exist.
        presenter = new MyFansModel(this, this);
        followModel = new VideoDetailsModel(this, this);
        presenter.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cancel();
            followModel.cancel();
        }
    }

    private void initViews() {
        backButton = (AhImageView) findView(R.id.back);
        hintView = (TextView) findView(R.id.hint);
        listView = (XListView) findView(R.id.listView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        backButton.setOnClickListener(this);
        hintView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.hint:
                // Retries only when the hint shows the retry text from onError. The loading text
                // then ignores repeat taps until onError sets the retry text again.
                if (hintView.getText().toString().equals("点击刷新")) {
                    hintView.setText("正在加载");
                    if (presenter == null) {
                        presenter = new MyFansModel(this, this);
                    }
                    presenter.refresh();
                }
                break;
        }
    }

    @Override
    public void onListLoaded(List<HashMap<String, Object>> data) {
        if (!isFinishing()) {
            if (adapter == null) {
                adapter = new FeedAdapter(this, data);
                listView.setAdapter(adapter);
            } else {
                // Later results only notify the adapter built from the first list, so they rely on
                // the model updating that same list.
                adapter.notifyDataSetChanged();
            }

            // Ten rows per page: 11 rows gives 11 % 10 = 1, so load more turns off. Zero rows or
            // 20 rows keep it on.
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
                // An empty result hides the list and shows the no-fans text, which the hint tap
                // ignores.
                listView.setVisibility(View.GONE);
                hintView.setText("暂无粉丝");
                hintView.setVisibility(View.VISIBLE);
            }

            // Re-set on every load. The chosen FocusOn is stored so onFollowed can tell whether a
            // toggle was made.
            adapter.setFocusListener(new FeedAdapter.OnFocusClickListener() {
                @Override
                public void onFocusClick(FocusOn focusOn, Integer status, Integer userId) {
                    MyFansActivity.this.selectedFocus = focusOn;
                    MyFansActivity.this.followModel.followUser(userId, status);
                }
            });

        }
    }

    @Override
    public void onRefresh() {
        if (!isFinishing()) {
            if (presenter == null) {
                presenter = new MyFansModel(this, this);
            }
            presenter.refresh();
        }
    }

    @Override
    public void onLoadMore() {
        if (!isFinishing()) {
            if (presenter == null) {
                presenter = new MyFansModel(this, this);
            }
            presenter.loadMore();
        }
    }

    @Override
    public void onError(int code, String message) {
        if (!isFinishing()) {
            listView.stopRefresh();
            listView.stopLoadMore();
            // Rows already shown survive an error. Only an empty or never-built list switches to
            // the retry hint.
            if (adapter != null) {
                if (adapter.getCount() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    hintView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    hintView.setText("点击刷新");
                    hintView.setVisibility(View.VISIBLE);
                }
            } else {
                listView.setVisibility(View.GONE);
                hintView.setText("点击刷新");
                hintView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFollowed() {
        // No toast here. Once any toggle has been made, every later onFollowed reloads the list,
        // because selectedFocus is never reset.
        if (selectedFocus != null) {
            presenter.refresh();
        }
    }

}

/*
 * Loads the followed-user list through MyAttentionModel and sends follow changes through a
 * separate VideoDetailsModel, and both report back to this activity. refresh fills the list at
 * start, on a pull down and on a retry tap, and loadMore extends it. A toggle on a row stores its
 * FocusOn and asks followModel to apply the change. onFollowed then shows a toast and reloads the
 * list, so the rows show the new state.
 */
package com.seldevo.android;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavifen.adapter.FeedAdapter;
import com.quavifen.listener.AttentionListListener;
import com.quavifen.model.MyAttentionModel;
import com.quavifen.model.VideoDetailsModel;
import com.quavifen.widget.AhImageView;
import com.quavifen.widget.FocusOn;
import com.quavifen.widget.XListView;

import java.util.HashMap;
import java.util.List;

/**
 * Paged list from MyAttentionModel with a follow toggle on each row. The hint view shows both
 * the empty-list message and a tap-to-retry prompt.
 */
public class MyAttentionActivity extends BaseActivity implements View.OnClickListener, AttentionListListener, XListView.XListViewListener {

    private AhImageView backButton;
    private TextView hintView;
    private XListView listView;
    private FeedAdapter adapter;
    private MyAttentionModel presenter;
    private VideoDetailsModel followModel;
    private FocusOn selectedFocus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attention);
        initViews();
        presenter = new MyAttentionModel(this, this);
        // Constructed with this activity as its listener, which is how onFollowed gets called.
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
                // Only reloads when the hint shows the text set in onError. The empty-list text
                // from onListLoaded is not tappable. This compares visible strings, so the two
                // literals must stay identical.
                if (hintView.getText().toString().equals("点击刷新")) {
                    // Switching to the loading text makes further taps fall through until onError
                    // sets the retry text again.
                    hintView.setText("正在加载");
                    if (presenter == null) {
                        presenter = new MyAttentionModel(this, this);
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
                adapter.notifyDataSetChanged();
            }

            // Uses the same 10-per-page rule: 30 rows keeps load more on, while 27 gives 27 % 10 =
            // 7 and turns it off.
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
                // The list is hidden when empty, so there is no pull-down, and the no-follows text
                // does not react to taps.
                listView.setVisibility(View.GONE);
                hintView.setText("暂无关注");
                hintView.setVisibility(View.VISIBLE);
            }

            // The listener is set again after every load. A tap records the FocusOn for onFollowed
            // and asks followModel to send the op (status) for the user id.
            adapter.setFocusListener(new FeedAdapter.OnFocusClickListener() {
                @Override
                public void onFocusClick(FocusOn focusOn, Integer status, Integer userId) {
                    MyAttentionActivity.this.selectedFocus = focusOn;
                    MyAttentionActivity.this.followModel.followUser(userId, status);
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        if (!isFinishing()) {
            if (presenter == null) {
                presenter = new MyAttentionModel(this, this);
            }
            presenter.refresh();
        }
    }

    @Override
    public void onLoadMore() {
        if (!isFinishing()) {
            if (presenter == null) {
                presenter = new MyAttentionModel(this, this);
            }
            presenter.loadMore();
        }
    }

    @Override
    public void onError(int code, String message) {
        if (!isFinishing()) {
            listView.stopRefresh();
            listView.stopLoadMore();
            // An error keeps rows that are already shown. The retry hint appears only when nothing
            // is listed or no adapter exists yet.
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
        // The toast appears for every completed follow call, before the reload.
        Toast.makeText(this, "操作成功", Toast.LENGTH_LONG).show();
        // selectedFocus is never cleared, so after the first toggle every later onFollowed also
        // reloads the whole list.
        if (selectedFocus != null) {
            // Reloads from the first page through the list model, so the adapter is notified with
            // the refreshed rows.
            presenter.refresh();
        }
    }

}

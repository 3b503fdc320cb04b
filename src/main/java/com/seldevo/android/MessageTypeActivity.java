/*
 * Shows a pull-to-refresh, paged list for the category named by the title extra. The title is both
 * displayed and passed to MessageTypeModel as the query. onCreate loads the first page. A pull
 * down calls reload and a pull up calls loadMore. The model answers through onListLoaded or
 * onError, with this activity as its callback. Each callback checks isFinishing before touching
 * views, and onDestroy cancels the model.
 */
package com.seldevo.android;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavifen.adapter.FeedAdapter;
import com.quavifen.callback.ListResultCallback;
import com.quavifen.model.MessageTypeModel;
import com.quavifen.widget.XListView;

import java.util.HashMap;
import java.util.List;

public class MessageTypeActivity extends BaseActivity implements View.OnClickListener, ListResultCallback, XListView.XListViewListener {

    private ImageView backButton;
    private TextView titleView;
    private XListView listView;
    private String title;
    private LinearLayout emptyView;
    private MessageTypeModel presenter;
    private FeedAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_message_type);
        // initViews must run before reload because it reads title from the intent.
        initViews();
        presenter = new MessageTypeModel(this, this);
        presenter.reload(title);
    }

    private void initViews() {
        title = getIntent().getStringExtra("title");
        backButton = (ImageView) findView(R.id.back);
        titleView = (TextView) findView(R.id.title);
        listView = (XListView) findView(R.id.listView);
        emptyView = (LinearLayout) findView(R.id.nomessage);

        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);

        if (title != null) {
            titleView.setText(title);
        }
        backButton.setOnClickListener(this);
        emptyView.setOnClickListener(this);
    }

    @Override
    public void onListLoaded(List<HashMap<String, Object>> data) {
        if (!isFinishing()) {
            // The adapter is built once from the first list. Later loads only notify it, so new
            // rows appear only if the model fills that same list instance.
            if (adapter == null) {
                adapter = new FeedAdapter(this, data);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            // Pages hold 10 items. A positive count that is not a multiple of 10 means the last
            // page came back short, so load more is switched off. For example, 23 gives 23 % 10 =
            // 3 and load more is disabled, while 20 keeps it on.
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
                emptyView.setVisibility(View.GONE);
            } else {
                // When there are no items, the list stays visible next to the empty view and load
                // more is turned off. onError instead hides the list.
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.VISIBLE);
                listView.setPullLoadEnable(false);
            }
        }
    }

    @Override
    public void onError(int code, String message) {
        if (!isFinishing()) {
            listView.stopRefresh();
            listView.stopLoadMore();
            // Before any successful load there is no adapter, so the empty view is shown.
            if (adapter == null) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                if (adapter.getCount() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        if (!isFinishing()) {
            // The model is recreated if absent, so a pull still triggers a load.
            if (presenter == null) {
                presenter = new MessageTypeModel(this, this);
            }
            presenter.reload(title);
        }
    }

    @Override
    public void onLoadMore() {
        if (!isFinishing()) {
            if (presenter == null) {
                presenter = new MessageTypeModel(this, this);
            }
            presenter.loadMore(title);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Cancels the model's pending work once the activity is torn down.
            presenter.cancel();
        }
    }
}

/*
 * Theme picker. Typing in the edit box searches themes through WriteThemeModel, and its results
 * come back via themeListener into onListLoaded, which fills the XListView. Tapping a result
 * broadcasts its id and name as "selectThemeSuccess" and closes the page. The sure button asks the
 * model to create the typed theme, and onThemeWritten then closes the page through onComplete. The
 * model is created by whichever path needs it first and cancelled in onDestroy.
 */
package com.seldevo.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.quavifen.adapter.FeedAdapter;
import com.quavifen.callback.ListCompleteCallback;
import com.quavifen.listener.WriteThemeListener;
import com.quavifen.model.WriteThemeModel;
import com.quavifen.widget.AhImageView;
import com.quavifen.widget.XListView;

import java.util.HashMap;
import java.util.List;

/**
 * 编辑主题页面
 */
public class WriteThemeActivity extends BaseActivity implements
        View.OnClickListener, ListCompleteCallback, XListView.XListViewListener {

    private AhImageView backButton;
    private TextView sureButton, hintView;
    private EditText editText;
    private XListView listView;
    private FeedAdapter adapter;
    /**
     * Null until the first search, refresh, load-more or create; each of those paths creates it if
     * missing, always with the same themeListener.
     */
    private WriteThemeModel presenter;
    /**
     * The theme model reports to a WriteThemeListener, so it reaches this activity's
     * ListCompleteCallback methods through this listener.
     */
    private WriteThemeListener themeListener = new WriteThemeListener() {
        @Override
        public void onThemeWritten() {
            onComplete();
        }

        @Override
        public void onThemesLoaded(List<HashMap<String, Object>> items) {
            onListLoaded(items);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_theme);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.presenter != null) {
            // Skipped if no search or create ever made a model.
            this.presenter.cancel();
        }
    }

    private void initViews() {
        backButton = (AhImageView) findView(R.id.back);
        sureButton = (TextView) findView(R.id.sure);
        editText = (EditText) findView(R.id.edit);
        listView = (XListView) findView(R.id.listView);
        hintView = (TextView) findView(R.id.hint);

        backButton.setOnClickListener(this);

        sureButton.setOnClickListener(this);

        // Pull-to-refresh and load-more both report to this activity's onRefresh and onLoadMore.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole box rather than the changed span, and searches on every
                // non-empty change; clearing the box hides the results and the hint instead of
                // searching.
                if (!"".equals(editText.getText().toString())) {
                    if (presenter == null) {
                        presenter = new WriteThemeModel(WriteThemeActivity.this, themeListener);
                    }
                    presenter.searchTheme(editText.getText().toString());
                } else {
                    hintView.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                if (adapter != null) {
                    // List positions include header rows, so the header count is subtracted: with
                    // one header, position 3 is adapter item 2. The map must hold a String
                    // "themeName" and an Integer "subjectId", or the casts throw.
                    String themeName = (String) adapter.getItemMap(pos - listView.getHeaderViewsCount()).get("themeName");
                    Integer themeId = (Integer) adapter.getItemMap(pos - listView.getHeaderViewsCount()).get("subjectId");
                    sendThemeResult(WriteThemeActivity.this, themeId, themeName);
                    WriteThemeActivity.this.finish();
                }
            }
        });
    }

    /**
     * 发送主题
     */
    public void sendThemeResult(Context context, Integer themeId, String themeName) {
        Intent intent = new Intent();
        intent.putExtra("id", themeId);
        intent.putExtra("name", themeName);
        // Sent as an app-wide broadcast rather than an activity result, so any receiver registered
        // for "selectThemeSuccess" picks it up.
        intent.setAction("selectThemeSuccess");
        context.sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.sure:
                // Accepts 1 to 16 characters: 16 is sent, while 17 or an empty box does nothing.
                if (editText.getText().toString().length() > 0 && editText.getText().toString().length() < 17) {
                    // 请求创建主题
                    if (presenter == null) {
                        presenter = new WriteThemeModel(this, themeListener);
                    }
                    presenter.createTheme(editText.getText().toString());
                }
                break;
        }
    }

    @Override
    public void onComplete() {
        // Reached through themeListener after a theme is written; the isFinishing check avoids
        // finishing twice.
        if (!this.isFinishing()) {
            this.finish();
        }
    }

    // 请求数据的回调
    @Override
    public void onRefresh() {
        if (!this.isFinishing()) {
            if (presenter == null) {
                presenter = new WriteThemeModel(this, themeListener);
            }
            // Refresh repeats the search with the current text, which may be empty.
            presenter.searchTheme(editText.getText().toString());
        }
    }

    // 加载数据的回调
    @Override
    public void onLoadMore() {
        if (!this.isFinishing()) {
            if (presenter == null) {
                presenter = new WriteThemeModel(this, themeListener);
            }
            // Load-more passes the current text to the model.
            presenter.loadMoreThemes(editText.getText().toString());
        }
    }

    @Override
    public void onListLoaded(List<HashMap<String, Object>> items) {
        if (!this.isFinishing()) {
            if (this.adapter == null) {
                // items is used only on the first call; later calls only notify the adapter and do
                // not pass the new items on.
                this.adapter = new FeedAdapter(WriteThemeActivity.this, items);
                this.listView.setAdapter(this.adapter);
            } else {
                this.adapter.notifyDataSetChanged();
            }
            // Both pull indicators are stopped, whichever one triggered the load.
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime("刚刚");
            // Empty results hide both the list and the hint; any result shows both.
            if (this.adapter.getCount() > 0) {
                listView.setVisibility(View.VISIBLE);
                hintView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.GONE);
                hintView.setVisibility(View.GONE);
            }
        }

    }

}

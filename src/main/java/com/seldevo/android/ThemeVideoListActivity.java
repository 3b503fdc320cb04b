/*
 * Shows the videos of one subject in a pull-to-refresh XListView, with the subject id and title
 * read from the launching Intent. onCreate and pull-down call reloadSubject, and pull-up calls
 * loadSubject. The ThemeVideoListModel answers through onVideosLoaded or onError, which end the
 * list's refresh and load states and switch between the list and the hint text. The hint doubles
 * as a retry button: a tap reloads only while it reads '点击刷新'. Tapping a row opens
 * VideoDetailsActivity with the row's video id, direction, first cover image and this subject id.
 */
package com.seldevo.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavifen.adapter.FeedAdapter;
import com.quavifen.listener.ThemeVideoListListener;
import com.quavifen.model.ThemeVideoListModel;
import com.quavifen.widget.XListView;

import java.util.HashMap;
import java.util.List;

/**
 * 该类用于显示与某主题相关视频
 *
 */
public class ThemeVideoListActivity extends BaseActivity implements View.OnClickListener,
        ThemeVideoListListener, XListView.XListViewListener{

    private XListView listView;
    private TextView hintText;
    private ImageView backButton;
    /**
     * Built from the list given to the first onVideosLoaded and kept afterwards; later results
     * only call notifyDataSetChanged and do not hand the adapter the new list.
     */
    private FeedAdapter videoAdapter;
    private ThemeVideoListModel presenter;
    /**
     * -1 when the Intent carries no subject_id; the same value goes to every load request and to
     * the details screen.
     */
    private Integer subjectId;
    private String themeName;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_theme_video_list);
        initViews();
        // Created after initViews, so subjectId has already been read from the Intent when the
        // first reload is requested.
        presenter = new ThemeVideoListModel(this, this);
        presenter.reloadSubject(subjectId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The callbacks also return early while the activity is finishing, so results that arrive
        // late touch no views.
        if (presenter != null) {
            presenter.cancel();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initViews() {
        // 接收主题帖子id
        subjectId = getIntent().getIntExtra("subject_id", -1);
        themeName = getIntent().getStringExtra("themeName");
        listView = (XListView) findView(R.id.listView);
        hintText = (TextView) findView(R.id.hint);
        backButton = (ImageView) findView(R.id.back);
        titleText = (TextView) findView(R.id.title);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        hintText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // A missing or empty themeName falls back to the generic title '相关视频'.
        if (themeName != null && !themeName.equals("")) {
            titleText.setText(themeName);
        }else{
            titleText.setText("相关视频");
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (videoAdapter != null){
                    Intent intent = new Intent(ThemeVideoListActivity.this, VideoDetailsActivity.class);
                    // The click position counts XListView header rows, so the header count is
                    // subtracted to index the adapter. For example, with one header, tapped
                    // position 3 reads item 2.
                    Integer videoId = (Integer) videoAdapter.getItemMap(position - listView.getHeaderViewsCount()).get("videoId");
                    intent.putExtra("direction", (Integer) videoAdapter.getItemMap(position - listView.getHeaderViewsCount()).get("direction"));
                    String[] imgArray = (String[]) videoAdapter.getItemMap(position - listView.getHeaderViewsCount()).get("imgArray");
                    if (imgArray != null && imgArray.length > 0){
                        intent.putExtra("cover_img", imgArray[0]);
                    }
                    // A row without a videoId sends -1, the same value VideoDetailsActivity uses
                    // when the extra is absent.
                    if (videoId != null){
                        intent.putExtra("videoId", videoId);
                    }else{
                        intent.putExtra("videoId", -1);
                    }
                    intent.putExtra("subject_id", subjectId);
                    startActivity(intent);
                }
            }
        });
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // Pull events that arrive while finishing request nothing. The presenter is recreated if
        // missing so the request never hits null.
        if (isFinishing()) {
            return;
        }
        if (presenter == null) {
            presenter = new ThemeVideoListModel(this, this);
        }
        presenter.reloadSubject(subjectId);
    }

    // 上拉加载更多
    @Override
    public void onLoadMore() {
        if (isFinishing()) {
            return;
        }
        if (presenter == null) {
            presenter = new ThemeVideoListModel(this, this);
        }
        // Pull-up goes through loadSubject, while pull-down and the retry hint go through
        // reloadSubject.
        presenter.loadSubject(subjectId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hint:
                // Only the '点击刷新' text, which onError sets, makes a tap reload. While the hint
                // reads '正在加载...' or '暂无相关视频', taps do nothing, so repeated taps cannot stack
                // reloads.
                if (hintText.getText().toString().equals("点击刷新")) {
                    hintText.setText("正在加载...");
                    if (presenter == null) {
                        presenter = new ThemeVideoListModel(this, this);
                    }
                    presenter.reloadSubject(subjectId);
                }
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onVideosLoaded(List<HashMap<String, Object>> items) {
        if (isFinishing()) {
            return;
        }
        if (videoAdapter == null) {
            videoAdapter = new FeedAdapter(this, items);
            listView.setAdapter(videoAdapter);
        } else {
            videoAdapter.notifyDataSetChanged();
        }
        // Pull-up stays enabled only for 0 items or a multiple of 10. For example, 23 items turns
        // it off, while 20 keeps it on.
        if (videoAdapter.getCount() > 0 && videoAdapter.getCount() % 10 != 0) {
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }
        // 结束刷新与加载状态
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
        // An empty result hides the list and shows '暂无相关视频'. That is not the retry text, so
        // tapping it starts nothing.
        if (videoAdapter.getCount() > 0) {
            listView.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            hintText.setText("暂无相关视频");
            hintText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError(int errcode, String extra) {
        if (isFinishing()) {
            return;
        }
        listView.stopRefresh();
        listView.stopLoadMore();
        // On error, a list that already holds items stays visible. Otherwise the hint shows the
        // retry text '点击刷新'.
        if (videoAdapter != null) {
            if (videoAdapter.getCount() > 0) {
                listView.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                hintText.setText("点击刷新");
                hintText.setVisibility(View.VISIBLE);
            }
        } else {
            listView.setVisibility(View.GONE);
            hintText.setText("点击刷新");
            hintText.setVisibility(View.VISIBLE);
        }
    }

}

/*
 * Lists videos from VideoLibraryModel in an XListView and lets them be checked and deleted in an
 * edit mode. The model loads on create and on pull-down refresh and answers through onListLoaded
 * or onError; the adapter is created once, on the first result. The editor text toggles edit mode
 * and shows the delete control. That control is allowed only while an item is checked, which
 * onCheckChanged keeps current. Deleting sends the adapter's checked resource ids to the model.
 * When a load fails with nothing shown, the hint becomes a '点击刷新' retry.
 */
package com.seldevo.android;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavifen.adapter.VideoLibraryAdapter;
import com.quavifen.listener.ListLoadListener;
import com.quavifen.model.VideoLibraryModel;
import com.quavifen.widget.DeleteVideo;
import com.quavifen.widget.XListView;

import java.util.HashMap;
import java.util.List;

/**
 * 视频库
 *
 */
public class VideoLibraryActivity extends BaseActivity implements View.OnClickListener, VideoLibraryAdapter.OnCheckChangedListener, ListLoadListener, XListView.XListViewListener{
    private ImageView backButton;
    private TextView hintText;
    private TextView editorText;
    private XListView listView;
    /**
     * Created by the first onListLoaded with that call's list; later results only call
     * notifyDataSetChanged.
     */
    private VideoLibraryAdapter adapter;
    private VideoLibraryModel presenter;
    private DeleteVideo deleteVideo;
    private LinearLayout noMessageLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_library);
        initViews();
        presenter = new VideoLibraryModel(this, this);
        presenter.reloadLibrary();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(presenter != null){
            presenter.cancel();
        }
    }

    private void initViews() {
        backButton = (ImageView) findView(R.id.back);
        editorText = (TextView) findView(R.id.editor);
        hintText = (TextView) findView(R.id.hint);
        listView = (XListView) findView(R.id.listView);
        deleteVideo = (DeleteVideo) findView(R.id.deleteVideo);
        noMessageLayout = (LinearLayout) findView(R.id.nomessage);
        backButton.setOnClickListener(this);
        hintText.setOnClickListener(this);
        editorText.setOnClickListener(this);
        listView.setXListViewListener(this);
        deleteVideo.setOnClickListener(this);
        // Load-more stays off; onLoadMore() is empty.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
    }

    @Override
    public void onClick(View view) {
      switch (view.getId()){
          case R.id.editor:
              // Edit mode toggles only when items exist. The delete control's allowed state is
              // re-read from the current checks on each toggle.
              if(adapter != null && adapter.getCount() > 0) {
                  adapter.toggleEditMode();
                  if (adapter.isEditMode()) {
                      deleteVideo.setVisibility(View.VISIBLE);
                  } else {
                      deleteVideo.setVisibility(View.GONE);
                  }
                  if (adapter.hasCheckedItem()) {
                      deleteVideo.setAllowDel(true);
                  } else {
                      deleteVideo.setAllowDel(false);
                  }
              }
              break;
          case R.id.deleteVideo:
              // Taps on the delete control do nothing until an item is checked. The request
              // carries whatever getCheckedResourceId returns.
              if(deleteVideo.isAllowDel()) {
                  if (presenter == null) {
                      presenter = new VideoLibraryModel(this, this);
                  }
                  if(adapter != null) {
                      presenter.deleteVideo(adapter.getCheckedResourceId());
                  }
              }
              break;
          case R.id.back:
              finish();
              break;
          case R.id.hint:
              // Only the retry text set by onError makes a tap reload, so taps during '正在加载...'
              // start nothing.
              if(hintText.getText().toString().equals("点击刷新")){
                  hintText.setText("正在加载...");
                  if(presenter == null){
                      presenter = new VideoLibraryModel(this, this);
                  }
                  presenter.reloadLibrary();
              }
              break;
      }
    }

    @Override
    public void onListLoaded(List<HashMap<String, Object>> newsItems) {
        if(isFinishing()){
            return;
        }
        if(adapter == null){
            adapter = new VideoLibraryAdapter(this, newsItems);
            adapter.setOnCheckChangedListener(this);
            listView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
        // 结束刷新与加载状态
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
        // Any successful load hides the hint and shows the list, even when it is empty; emptiness
        // is shown by noMessageLayout instead.
        hintText.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        if(adapter.getCount() > 0){
            noMessageLayout.setVisibility(View.GONE);
            editorText.setVisibility(View.VISIBLE);
            // If edit mode survives a load, delete is reset to not allowed, so a new check is
            // needed before deleting.
            if(adapter.isEditMode()){
                deleteVideo.setAllowDel(false);
                deleteVideo.setVisibility(View.VISIBLE);
            }else{
                deleteVideo.setVisibility(View.GONE);
            }
        }else{
            editorText.setVisibility(View.GONE);
            deleteVideo.setVisibility(View.GONE);
            noMessageLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError(int errcode, String extra) {
        if(isFinishing()){
            return;
        }
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
        // An error keeps a non-empty list visible. The retry hint replaces the list only when
        // there is no adapter or it holds zero items.
        if(adapter == null){
            hintText.setText("点击刷新");
            hintText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }else if(adapter.getCount() == 0){
            hintText.setText("点击刷新");
            hintText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onCheckChanged() {
        // Registered on the adapter in onListLoaded. It allows delete exactly while at least one
        // item is checked.
        if(adapter.hasCheckedItem()){
            deleteVideo.setAllowDel(true);
        }else{
            deleteVideo.setAllowDel(false);
        }
    }

    // 下拉刷新：退出编辑状态并重新加载
    @Override
    public void onRefresh() {
        // A refresh leaves edit mode and hides the editor and delete controls. onListLoaded shows the
        // editor again if items come back.
        if(presenter == null){
            presenter = new VideoLibraryModel(this, this);
        }
        if(adapter != null){
            adapter.setEditMode(false);
        }
        editorText.setVisibility(View.GONE);
        deleteVideo.setVisibility(View.GONE);
        deleteVideo.setAllowDel(false);
        presenter.reloadLibrary();
    }

    // 上拉加载更多（未启用）
    @Override
    public void onLoadMore() {

    }
}

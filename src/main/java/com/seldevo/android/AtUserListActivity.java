/*
 * Lists the users the current user follows, filtered by a nickname typed into a search box, and
 * broadcasts the users the reader picks. AtUserListModel fetches the users and reports back
 * through onUsersLoaded and onError. Opening the page, every keystroke, pull to refresh and a tap
 * on the failure hint all call model.search with the box's current text, and pulling up calls
 * loadMore with that same text. The "sure" button broadcasts the selected ids and nicknames under
 * the action "atUserSelectedSuccess" and closes the page.
 */
package com.seldevo.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavifen.adapter.UserListAdapter;
import com.quavifen.listener.UserListListener;
import com.quavifen.model.AtUserListModel;
import com.quavifen.widget.AhImageView;
import com.quavifen.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @用户页面：列出关注的用户，可按昵称搜索，选中后广播给发布页面
 */
public class AtUserListActivity extends BaseActivity implements
        View.OnClickListener, UserListListener, XListView.XListViewListener {

    private AhImageView backButton;
    private TextView sureButton, hintView;
    private EditText editText;
    private XListView listView;
    private UserListAdapter adapter;
    private AtUserListModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at_user_list);
        initViews();
        // The model is built before the first search, and the first search uses whatever text the
        // box holds when the page opens.
        model = new AtUserListModel(this, this);
        model.search(editText.getText().toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that arrives before onCreate has built the model.
        if (model != null) {
            model.cancel();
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
        hintView.setOnClickListener(this);

        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 每次输入都按昵称重新搜索
                model.search(editText.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 发送选中的用户
     */
    public void sendAtUserResult(Context context, ArrayList<Integer> ids, ArrayList<String> names) {
        Intent intent = new Intent();
        // Ids and nicknames come from the adapter's selection as two separate lists, under the
        // keys "id" and "name".
        intent.putIntegerArrayListExtra("id", ids);
        intent.putStringArrayListExtra("name", names);
        intent.setAction("atUserSelectedSuccess");
        context.sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.sure:
                // If no list has loaded yet, or nothing is selected, the tap does nothing and the
                // page stays open.
                if (adapter != null && adapter.hasSelection()) {
                    sendAtUserResult(this, adapter.getSelectedIds(), adapter.getSelectedNicknames());
                    this.finish();
                }
                break;
            case R.id.hint:
                // 加载失败时点击重新加载
                if (hintView.getText().toString().equals("点击刷新")) {
                    model.search(editText.getText().toString());
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        model.search(editText.getText().toString());
    }

    @Override
    public void onLoadMore() {
        model.loadMore(editText.getText().toString());
    }

    @Override
    public void onUsersLoaded(List<HashMap<String, Object>> users) {
        // The first result builds the adapter around the list it receives. Later calls ignore
        // their users argument and only notify, so the rows shown are whatever that first list
        // object now holds.
        if (adapter == null) {
            adapter = new UserListAdapter(this, users);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // 不足一页时不再加载更多
        listView.setPullLoadEnable(adapter.getCount() == 0 || adapter.getCount() % 10 == 0);
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
        if (adapter.getCount() > 0) {
            listView.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            hintView.setText("暂无关注");
            hintView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError(int code, String msg) {
        listView.stopRefresh();
        listView.stopLoadMore();
        // An error after rows are already shown leaves them in place. The retry hint replaces the
        // list only when nothing is shown.
        if (adapter == null || adapter.getCount() == 0) {
            listView.setVisibility(View.GONE);
            hintView.setText("点击刷新");
            hintView.setVisibility(View.VISIBLE);
        }
    }
}

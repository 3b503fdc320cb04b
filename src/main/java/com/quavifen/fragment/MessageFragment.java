/*
 * Shows the signed-in user's messages in a pull-to-refresh list, and shows the NotLogIn widget
 * instead when the user is signed out. Loading starts the first time the tab is visible with its
 * view built: MessageModel fetches the messages and answers through onMessagesLoaded, which
 * switches between the list and the hint text. A BroadcastReceiver registered on the host activity
 * listens for "loginSuccess" and "loginOutSuccess" and moves the screen between the two states. It
 * is registered in each onCreateView and unregistered in onDestroyView. Tapping a row opens
 * MessageTypeActivity with that row's "title".
 */
package com.quavifen.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.seldevo.android.MessageTypeActivity;
import com.seldevo.android.R;
import com.umeng.analytics.MobclickAgent;
import com.quavifen.adapter.FeedAdapter;
import com.quavifen.callback.MessageListCallback;
import com.quavifen.model.MessageModel;
import com.quavifen.util.UserPrefs;
import com.quavifen.widget.NotLogIn;
import com.quavifen.widget.XListView;

import java.util.HashMap;
import java.util.List;

public class MessageFragment extends Fragment implements MessageListCallback, XListView.XListViewListener {

    private View rootView;

    /**
     * Created lazily by the first visible load, the login broadcast or a pull refresh, then reused
     * by all three. onDestroyView cancels it.
     */
    private MessageModel presenter;

    private XListView listView;
    private TextView hintView;
    private NotLogIn notLogIn;
    private FeedAdapter adapter;

    /**
     * Belongs to the fragment instance and is not reset in onDestroyView, so a rebuilt view does
     * not load again by itself.
     */
    private boolean firstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated root is kept across view rebuilds, so a second onCreateView returns the
        // same view tree. It is inflated with a null parent, so the container's layout params are
        // not applied to it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_message, null);
        }
        // Runs on every onCreateView and binds the fields and listeners again to the views of the
        // kept tree.
        initViews(rootView);
        // A new receiver is created each time. The earlier one was unregistered in onDestroyView,
        // so only one is registered at a time.
        registerLoginReceiver();
        // A pager may mark the tab visible before its view exists; the first load then starts here.
        setUserVisibleHint(getUserVisibleHint());
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads once, on the first call where isVisibleToUser is true and the view exists. firstLoad
        // is cleared even when logged out, so later data comes only from the "loginSuccess"
        // broadcast or a pull refresh.
        if (isVisibleToUser && firstLoad && hintView != null) {
            if (UserPrefs.isLogin(getActivity())) {
                hintView.setVisibility(View.VISIBLE);
                if (presenter == null) {
                    presenter = new MessageModel(getActivity(), this);
                }
                presenter.loadMessages();
            } else {
                notLogIn.setVisibility(View.VISIBLE);
            }
            firstLoad = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.cancel();
        }
        // The receiver was registered on getActivity(), so it is unregistered from the same object.
        if (receiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Replaced on each registerLoginReceiver call. onDestroyView unregisters whichever one is
     * current.
     */
    private MessageReceiver receiver;

    private void registerLoginReceiver() {
        receiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("loginSuccess");
        filter.addAction("loginOutSuccess");
        getActivity().registerReceiver(receiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "loginSuccess" branch uses hintView without a null check. It depends on the
            // receiver being registered only after initViews and being removed in onDestroyView.
            if (intent.getAction().equals("loginSuccess")) {
                hintView.setText("正在加载...");
                hintView.setVisibility(View.VISIBLE);
                notLogIn.setVisibility(View.GONE);
                if (presenter == null) {
                    presenter = new MessageModel(getActivity(), MessageFragment.this);
                }
                presenter.loadMessages();
            } else if (intent.getAction().equals("loginOutSuccess")) {
                if (notLogIn != null) {
                    notLogIn.setVisibility(View.VISIBLE);
                }
                if (hintView != null) {
                    hintView.setVisibility(View.GONE);
                }
                if (listView != null) {
                    listView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void initViews(View view) {
        listView = (XListView) view.findViewById(R.id.listView);
        hintView = (TextView) view.findViewById(R.id.hint);
        notLogIn = (NotLogIn) view.findViewById(R.id.notLogIn);
        listView.setPullRefreshEnable(true);
        // Load-more stays off here. onLoadMore is empty, and onMessagesLoaded never turns it back on.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    Intent intent = new Intent(getActivity(), MessageTypeActivity.class);
                    // XListView counts its header rows in position, so the header count is
                    // subtracted. For example, with one header, position 1 maps to item 0.
                    intent.putExtra("title", (String) adapter.getItemMap(position - listView.getHeaderViewsCount()).get("title"));
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // A refresh is ignored when there is no activity or it is finishing, because the model is
        // built from that activity.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (presenter == null) {
                presenter = new MessageModel(getActivity(), this);
            }
            presenter.loadMessages();
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onMessagesLoaded(List<HashMap<String, Object>> messages) {
        // A result that arrives after the activity is gone or finishing is dropped and the views
        // are left unchanged.
        if (getActivity() != null && !getActivity().isFinishing()) {
            // The first result for this view creates the adapter with that list. Later results
            // only call notifyDataSetChanged.
            if (adapter == null) {
                adapter = new FeedAdapter(getActivity(), messages);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            // Both indicators are stopped, whichever gesture started the load.
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime("刚刚");

            // With no rows, the list is hidden and the hint shows "暂无消息" in place of the loading
            // text.
            if (adapter.getCount() > 0) {
                listView.setVisibility(View.VISIBLE);
                hintView.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                hintView.setText("暂无消息");
                hintView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is paired: onPageStart here, and onPageEnd with the same name in onPause.
        MobclickAgent.onPageStart("MessageFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MessageFragment");
    }
}

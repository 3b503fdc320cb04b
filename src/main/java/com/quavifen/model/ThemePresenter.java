/*
 * Loads a paged list of themes and a banner list on CommonUtils' executor and delivers them to a
 * ThemeDataListener through two handlers. reloadThemes clears lastId, so the request omits last_id
 * and the first page replaces the stored themes. loadMoreThemes keeps lastId, so the next page is
 * appended, and every successful page moves lastId to its last subject's id. Each reload,
 * load-more and cancel advances loadSerial, and the theme handler ignores replies tagged with an
 * older serial. Banners load on their own without a serial check: each item becomes a map, is
 * added to banners and passed to onItemLoaded, and failures go to onWarning instead of onError.
 */
package com.quavifen.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.quavifen.entity.BannerEntity;
import com.quavifen.entity.BaseEntity;
import com.quavifen.entity.Data;
import com.quavifen.listener.ThemeDataListener;
import com.quavifen.util.ApiService;
import com.quavifen.util.CommonUtils;
import com.quavifen.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemePresenter extends BaseModel {

    private Context context;
    private ApiService themeApi, bannerApi;
    private Map<String, Object> themeParams;
    private ThemeDataListener view;
    private final String tag = "ThemeModel";
    /**
     * One map per subject with the keys type, imageUrl, subjectId, themeName and videoNum. The
     * same list instance is passed to onThemesLoaded after every page.
     */
    private List<HashMap<String, Object>> themes = new ArrayList<>();
    /**
     * Paging cursor: null requests the first page; otherwise it holds the id of the last subject
     * received.
     */
    private Integer lastId;
    /**
     * Sent as page_size with every theme request.
     */
    private int pageSize = 10;

    /**
     * 构造函数
     */
    public ThemePresenter(Context context, ThemeDataListener view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void cancel() {
        // Stops a queued run before its request and makes any reply already in flight stale.
        themeFinished = true;
        loadSerial++;
    }

    /**
     * 刷新主题列表
     */
    public void reloadThemes() {
        // Clearing the cursor makes the request omit last_id and makes the handler clear the list
        // before adding the new page.
        lastId = null;
        loadSerial++;
        themeFinished = true;
        themeFinished = false;
        CommonUtils.getExecutor().execute(themeRunnable);
    }

    /**
     * True makes a queued themeRunnable exit before sending its request.
     */
    private volatile boolean themeFinished = false;
    // Moved on by each reloadThemes, loadMoreThemes and cancel; the handler drops replies of
    // older runs.
    private volatile int loadSerial;

    /**
     * 请求主题列表 Runnable
     */
    private Runnable themeRunnable = new Runnable() {
        @Override
        public void run() {
            // Captured when the task starts and written into arg1 whatever the outcome.
            final int serial = loadSerial;
            // One request per execute: the body ends with break.
            while (!themeFinished) {
                if (themeApi == null) {
                    themeApi = new ApiService();
                }
                if (themeParams == null) {
                    themeParams = new HashMap<>();
                }
                themeParams.put("page_size", pageSize);
                // The map is reused, so a stale last_id has to be removed. After a page ending at
                // id 57 the map still holds last_id 57, and a reload removes it so that the first
                // page is fetched.
                if (lastId == null) {
                    if (themeParams.get("last_id") != null) {
                        themeParams.remove("last_id");
                    }
                } else {
                    themeParams.put("last_id", lastId);
                }
                String response = themeApi.getSelectSubjectList(context, themeParams);
                Message message = themeHandler.obtainMessage();
                if (CommonUtils.isErrorMessage(response)) {
                    message.what = -1002;
                    message.obj = response;
                } else if (CommonUtils.isJson(response)) {
                    BaseEntity baseEntity = new Gson().fromJson(response, BaseEntity.class);
                    if (baseEntity.getCode() == 0) {
                        message.obj = baseEntity;
                        message.what = 0;
                    } else {
                        message.what = -1;
                        message.obj = baseEntity.getMsg();
                    }
                } else {
                    message.what = -1001;
                }
                // Set after the mapping, so success and every error code all carry the serial.
                message.arg1 = serial;
                message.sendToTarget();
                break;
            }
        }
    };

    /**
     * 请求主题列表 Handler
     */
    @SuppressLint("HandlerLeak")
    private Handler themeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply of a run started before the latest reload, load-more or cancel.
            if (msg.arg1 != loadSerial) return;
            switch (msg.what) {
                case -1002:
                    view.onError(-1002, (String) msg.obj);
                    break;
                case -1001:
                    view.onError(-1001, "加载失败(-1001)");
                    break;
                case -1:
                    view.onError(-1, (String) msg.obj);
                    break;
                case 0:
                    // A null cursor marks a first page, which replaces the old list. This also
                    // holds when loadMoreThemes is called before any page has arrived.
                    if (lastId == null) {
                        themes.clear();
                    }
                    Data data = ((BaseEntity) msg.obj).getData();
                    for (int i = 0; i < data.getSubject_list().size(); i++) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("type", 4);
                        map.put("imageUrl", data.getSubject_list().get(i).getCover_img());
                        map.put("subjectId", data.getSubject_list().get(i).getSubject_id());
                        map.put("themeName", data.getSubject_list().get(i).getSubject_name());
                        map.put("videoNum", data.getSubject_list().get(i).getVideo_total());
                        // Only the last item moves the cursor. If a reload returns 10 subjects,
                        // lastId becomes the tenth one's id, and loadMoreThemes sends it to get
                        // the next 10, giving 20. An empty page leaves lastId unchanged.
                        if (i == data.getSubject_list().size() - 1) {
                            lastId = data.getSubject_list().get(i).getSubject_id();
                        }
                        themes.add(map);
                    }
                    view.onThemesLoaded(themes);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 加载更多主题
     */
    public void loadMoreThemes() {
        loadSerial++;
        themeFinished = true;
        themeFinished = false;
        CommonUtils.getExecutor().execute(themeRunnable);
    }

    private List<HashMap<String, Object>> banners = new ArrayList<>();
    private volatile boolean bannerFinished = false;

    /**
     * 获取Banner
     */
    public void loadBanners() {
        // The net value is false, so the queued banner run sends its request.
        bannerFinished = true;
        bannerFinished = false;
        CommonUtils.getExecutor().execute(bannerRunnable);
    }

    private Runnable bannerRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs once per execute because of the break. Banner replies carry no serial, so a
            // late reply is still delivered.
            while (!bannerFinished) {
                if (bannerApi == null) {
                    bannerApi = new ApiService();
                }
                String response = bannerApi.getSubjectBanner(context);
                Logger.logVerbose(tag, response);
                Message message = bannerHandler.obtainMessage();
                if (CommonUtils.isErrorMessage(response)) {
                    message.what = -1002;
                    message.obj = response;
                } else if (CommonUtils.isJson(response)) {
                    BannerEntity bannerEntity = new Gson().fromJson(response, BannerEntity.class);
                    if (bannerEntity.getCode() == 0) {
                        message.obj = bannerEntity;
                        message.what = 0;
                    } else {
                        message.what = -1;
                        message.obj = bannerEntity.getMsg();
                    }
                } else {
                    message.what = -1001;
                }
                message.sendToTarget();
                break;
            }
        }
    };
    /**
     * 获取Banner Handler
     */
    @SuppressLint("HandlerLeak")
    private Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Banner failures are reported as warnings, keeping them apart from theme-list errors.
            switch (msg.what) {
                case -1002:
                    view.onWarning(-1002, (String) msg.obj);
                    break;
                case -1001:
                    view.onWarning(-1001, "加载失败(-1001)");
                    break;
                case -1:
                    view.onWarning(-1, (String) msg.obj);
                    break;
                case 0:
                    HashMap<String, Object> map = new HashMap<>();
                    List<Data> datas = ((BannerEntity) msg.obj).getData();
                    for (int i = 0; i < datas.size(); i++) {
                        // Each item gets a fresh map, so the one created before the loop is never
                        // filled. banners is not cleared here, so a later successful load appends
                        // after earlier items.
                        map = new HashMap<>();
                        map.put("bannerId",datas.get(i).getId());
                        map.put("bannerTitle",datas.get(i).getTitle());
                        map.put("bannerImage",datas.get(i).getImage());
                        map.put("bannerUrl",datas.get(i).getUrl());
                        banners.add(map);
                        view.onItemLoaded(map);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}

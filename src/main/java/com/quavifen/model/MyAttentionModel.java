/*
 * Loads the user's follow list a page at a time for an AttentionListListener. refresh clears the
 * lastId cursor and loadMore keeps it; both submit the shared loader, which calls getFollowList on
 * a pool thread, classifies the reply and posts it tagged with a serial. The handler runs on the
 * Looper thread that built the model, ignores stale serials, reports errors and on success appends
 * rows and advances lastId.
 */
package com.quavifen.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.quavifen.entity.BaseEntity;
import com.quavifen.entity.Data;
import com.quavifen.listener.AttentionListListener;
import com.quavifen.util.ApiService;
import com.quavifen.util.CommonUtils;
import com.quavifen.util.Logger;
import com.quavifen.util.UserPrefs;
import com.quavifen.widget.GeneralDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAttentionModel extends BaseModel {
	
	private Context	context ;
	private int pageSize = 10;
	/**
	 * Each row carries type 5 plus imageUrl, nickname and user_id.
	 */
	private List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();//关注列表的集合
	private volatile boolean cancelled = false;
	// Moved on by each refresh, loadMore and cancel; the handler drops replies of older runs.
	private volatile int loadSerial;

	private final String tag = "MyAttentionModel";
	
	private AttentionListListener callback;
	
	/**
	 * Null for the first page, else the follow_id of the last row received; an empty page leaves
	 * it as is.
	 */
	private Integer lastId;
	private ApiService api;
	private Map<String, Object> params;

	
	public MyAttentionModel(Context context, AttentionListListener callback) {
		this.context = context;
		this.callback = callback;
	}


	@Override
	public void cancel() {
		cancelled = true;		
		loadSerial++;
	}
	
	
	public void refresh(){
		loadSerial++;
		// Ends with cancelled false, so an earlier cancel() does not block this submission.
		cancelled = true;
		cancelled = false;
		// The loader then omits last_id and the handler clears items before adding the new page.
		lastId = null;
		CommonUtils.getThreadPool().execute(loader);
	}
	
	public void loadMore(){
		loadSerial++;
		cancelled = true;
		cancelled = false;
		// lastId stays, so after a page whose last follow_id was 40 the request sends last_id=40
		// and page_size=10.
		CommonUtils.getThreadPool().execute(loader);
	}

	// 加载
	private Runnable loader = new Runnable() {
		@Override
		public void run() {
			// Taken at task start; the handler compares it with loadSerial to drop replies
			// overtaken by a later call.
			final int serial = loadSerial;
			// The body ends with break, so one submission sends at most one request.
			while (!cancelled) {
				if (api == null)
					api = new ApiService();
				if(params == null){
					params = new HashMap<String, Object>();
				}
				params.put("page_size", pageSize);
				if (lastId == null) {
					if (params.get("last_id") != null)
						params.remove("last_id");
				} else {
					params.put("last_id", lastId);
				}
			
				Message message = handler.obtainMessage();
				String result = api.getFollowList(
					context,
					UserPrefs.getAccessToken(context),
					params) ;
				
				Logger.logInfo(tag, result);
				// -1002 carries the raw reply, -1001 marks a non-JSON reply, -2 follows
				// sendLoginOverdueWithCode for server codes 105 to 107, -1 carries the server msg,
				// 0 carries the parsed entity.
				if (CommonUtils.isNetworkError(result)) {
					message.what = -1002;
					message.obj = result;
				} else if (CommonUtils.isValidJson(result)) {
					BaseEntity entity = new Gson().fromJson(result,
							BaseEntity.class);
					if (entity.getCode() == 0) {
						message.what = 0;
						message.obj = entity;
					} else if (entity.getCode() == 105
							|| entity.getCode() == 106
							|| entity.getCode() == 107) {
						sendLoginOverdueWithCode(context, entity.getCode());
						message.what = -2;
					} else {
						message.what = -1;
						message.obj = entity.getMsg();
					}
				} else {
					message.what = -1001;
				}
				message.arg1 = serial;
				message.sendToTarget();
				break;
			}
		}
	};
	

	// 加载结果处理
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply of a run started before the latest refresh, loadMore or cancel.
			if (msg.arg1 != loadSerial) return;
			switch (msg.what) {
			case -1002:
				GeneralDialog.showWithType(context, (String) msg.obj,
						GeneralDialog.TYPE_WARNING).show();
				callback.onError(-1002, (String) msg.obj);
				break;
			case -1:
				GeneralDialog.showWithType(context, (String) msg.obj,
						GeneralDialog.TYPE_WARNING).show();
				callback.onError(-1, (String) msg.obj);
				break;
			case 0:
				// The same items list grows page by page and is passed to onListLoaded each time.
				if (lastId == null)
					items.clear();
				HashMap<String, Object> map = null;
				BaseEntity result = (BaseEntity) msg.obj;
				Data data = result.getData();
				for (int i = 0; i < data.getFollow_list().size(); i++) {
					map = new HashMap<String, Object>();
					map.put("type", 5);
					map.put("imageUrl", data.getFollow_list().get(i).getHead_img_url());
					map.put("nickname", data.getFollow_list().get(i).getNickname());
					map.put("user_id", data.getFollow_list().get(i).getUser_id());
					if (i == data.getFollow_list().size() - 1){
						lastId = data.getFollow_list().get(i).getFollow_id();
				
					}
					items.add(map);
					
				}
				callback.onListLoaded(items);
				break;
			case -1001:
				GeneralDialog.showWithType(context, "加载失败(-1001)",
						GeneralDialog.TYPE_WARNING).show();
				callback.onError(-1001, "加载失败(-1001)");
				break;
			// 登录过期，被禁用，用户不存在
			case -2:
				// Only the shared dialog is dismissed here; the listener is not told.
				GeneralDialog.getInstance(context).dismiss();
				break;
			}
		}
	};

}

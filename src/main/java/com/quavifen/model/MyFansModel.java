/*
 * Loads the fan list page by page for a FansListListener. refresh and loadMore both submit one
 * shared loader; refresh first clears lastId so paging restarts. The loader calls getFansList on a
 * pool thread and posts a coded message tagged with the serial it read at start. On the Looper
 * thread that built the model, the handler discards stale serials, shows warnings for failures,
 * and on success builds row maps, advances lastId and hands the accumulated items to the listener.
 */
package com.quavifen.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.quavifen.entity.BaseEntity;
import com.quavifen.entity.Data;
import com.quavifen.listener.FansListListener;
import com.quavifen.util.ApiService;
import com.quavifen.util.CommonUtils;
import com.quavifen.util.Logger;
import com.quavifen.util.UserPrefs;
import com.quavifen.widget.GeneralDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFansModel extends BaseModel {
	
	private Context	context ;
	private int pageSize = 10;
	/**
	 * Rows carry type 6 plus imageUrl, nickname, user_id and is_follow.
	 */
	private List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();//粉丝列表的集合
	private volatile boolean cancelled = false;
	// Moved on by each refresh, loadMore and cancel; the handler drops replies of older runs.
	private volatile int loadSerial;

	private final String tag = "MyFansModel";
	
	private FansListListener callback;
	
	/**
	 * First page when null; otherwise the follow_id of the last fan received, sent as last_id.
	 */
	private Integer lastId;
	private ApiService api;
	private Map<String, Object> params;

	
	/**
	 * The handler field binds to the Looper of the thread running this constructor.
	 */
	public MyFansModel(Context context, FansListListener callback) {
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
		// Leaves cancelled false, undoing any earlier cancel() before the loader is submitted.
		cancelled = true;
		cancelled = false;
		// Null makes the loader drop last_id and the handler clear items on the reply.
		lastId = null;
		CommonUtils.getThreadPool().execute(loader);
	}
	
	public void loadMore(){
		loadSerial++;
		cancelled = true;
		cancelled = false;
		// lastId is kept; e.g. if the last fan received had follow_id 88, the request sends
		// last_id=88 and page_size=10.
		CommonUtils.getThreadPool().execute(loader);
	}

	// 加载
	private Runnable loader = new Runnable() {
		@Override
		public void run() {
			// Read at task start, so the handler can ignore this reply if a later refresh,
			// loadMore or cancel moved loadSerial on.
			final int serial = loadSerial;
			// Because the body ends with break, it runs once per submission. A cancel() before the
			// task starts prevents the request.
			while (!cancelled) {
				if (api == null)
					api = new ApiService();
				if(params == null){
					params = new HashMap<String, Object>();
				}
				// params is reused across runs, so a stale last_id is removed for a first-page
				// request.
				params.put("page_size", pageSize);
				if (lastId == null) {
					if (params.get("last_id") != null)
						params.remove("last_id");
				} else {
					params.put("last_id", lastId);
				}
			
				Message message = handler.obtainMessage();
				String result = api.getFansList(
					context,
					UserPrefs.getAccessToken(context),
					params) ;
				
				Logger.logInfo(tag, result);
				// Order matters: a network error is tested before JSON validity, and only valid
				// JSON is parsed; any other reply becomes -1001.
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
	@SuppressLint("HandlerLeak")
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
				// items is a single list reused across pages and passed to onListLoaded on every
				// result. Only a first-page result clears it.
				if (lastId == null)
					items.clear();
				HashMap<String, Object> map = null;
				BaseEntity result = (BaseEntity) msg.obj;
				Data data = result.getData();
				for (int i = 0; i < data.getFans_list().size(); i++) {
					map = new HashMap<String, Object>();
					map.put("type", 6);
					map.put("imageUrl", data.getFans_list().get(i).getHead_img_url());
					map.put("nickname", data.getFans_list().get(i).getNickname() );
					map.put("user_id",  data.getFans_list().get(i).getUser_id());
					map.put("is_follow", data.getFans_list().get(i).getIs_follow());//是否已关注
					// An empty page skips this, so lastId keeps its previous value.
					if (i == data.getFans_list().size() - 1){
						lastId = data.getFans_list().get(i).getFollow_id();
				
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
				// For -2 only the shared dialog is dismissed; no listener callback follows.
				GeneralDialog.getInstance(context).dismiss();
				break;
			}
		}
	};

}

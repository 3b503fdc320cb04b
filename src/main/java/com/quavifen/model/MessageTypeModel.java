/*
 * Loads pages of message notifications on a pool thread and turns them into row maps for a
 * ResultListListener. reload and loadMore store the label, set the lastId cursor and submit the
 * shared loader. The loader picks one of four ApiService calls by that label, sorts the reply into
 * a code and posts it tagged with a serial. The handler drops stale serials, reports errors,
 * appends rows to items on success and moves lastId forward. lastId, titleType, items and params
 * are shared by both threads.
 */
package com.quavifen.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.quavifen.entity.BaseEntity;
import com.quavifen.entity.Data;
import com.quavifen.listener.ResultListListener;
import com.quavifen.util.ApiService;
import com.quavifen.util.CommonUtils;
import com.quavifen.util.UserPrefs;
import com.quavifen.widget.GeneralDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息列表的Model <br>
 * 处理加载消息列表的数据获取类 <br> 
 * 
 */
public class MessageTypeModel extends BaseModel{
	
	private Context	context ;
	private int pageSize = 10;// 每页数量
	/**
	 * Rows for the listener, each with type fixed at 9 and the keys filled in handleMessage.
	 */
	private List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	
	private volatile boolean cancelled = false;
	// Moved on by each reload, loadMore and cancel; the handler drops replies of older runs.
	private volatile int loadSerial;

	private final String tag = "MessageTypeModel";
	
	private ResultListListener callback;
	
	/**
	 * Paging cursor: null means the first page, otherwise the message_id of the last row received,
	 * sent as last_id. A page with no rows leaves it unchanged.
	 */
	private Integer lastId;
	
	/**
	 * A field, so it keeps its value between runs: a titleType matching none of the four labels
	 * makes no call and reuses the previous reply (null before any call).
	 */
	String	result;
	
	private ApiService api;
	private Map<String, Object> params;
	
	private String titleType;//传给这个model的String类型

	
	/**
	 * The handler field is built while this constructor runs, so it binds to the constructing
	 * thread's Looper and replies arrive on that thread.
	 */
	public MessageTypeModel(Context context, ResultListListener callback) {
		this.context = context;
		this.callback = callback;
	}
	
	/**
	 * 取消加载
	 */
	@Override
	public void cancel() {
		cancelled = true ;	
		loadSerial++;
		
	}
	/**
	 * 从第一页重新加载
	 * @param type
	 */
	public void reload(String type){
		this.titleType = type;
		// With lastId null the loader drops last_id and the handler clears items, so the list
		// restarts from page one.
		lastId = null;
		loadSerial++;
		// Leaves cancelled false, so this submission runs even after an earlier cancel().
		cancelled = true;
		cancelled = false;
		CommonUtils.getThreadPool().execute(loader);
	}
	/**
	 * 加载更多
	 * @param type
	 */
	public void loadMore(String type){
		// lastId is kept, so if the last row received had message_id 57 the request sends
		// last_id=57 with page_size=10.
		this.titleType = type;
		loadSerial++;
		cancelled = true;
		cancelled = false;
		CommonUtils.getThreadPool().execute(loader);
	}

	// 加载
	private Runnable loader = new Runnable() {
		@Override
		public void run() {
			// Read when the task starts, not when it was submitted: two quick submissions that
			// both start after the second increment carry the same serial, and both replies pass
			// the check.
			final int serial = loadSerial;
			// The body ends with break, so each submitted loader makes at most one request. A
			// cancel() before it starts skips the request entirely.
			while (!cancelled) {
				if (api == null)
					api = new ApiService();
				if(titleType == null){
					titleType = "";
				}
				if(params == null){
					params = new HashMap<String, Object>();
				}
				// params is one map reused across runs; a first-page call removes a last_id left
				// by an earlier page.
				params.put("page_size", pageSize);
				if (lastId == null) {
					if (params.get("last_id") != null)
						params.remove("last_id");
				} else {
					params.put("last_id", lastId);
				}
				if(titleType.equals("@我的")){
					result = api.getMessageAt(context,
					UserPrefs.getAccessToken(context),
					params) ;
				}
				if(titleType.equals("赞")){
					result = api.getMessageLikes(context,
					UserPrefs.getAccessToken(context),
					params) ;
				}
				if(titleType.equals("转发")){
					result = api.getMessageForwards(context,
					UserPrefs.getAccessToken(context),
					params) ;
				}
				if(titleType.equals("评论")){
					result = api.getMessageComments(context,
					UserPrefs.getAccessToken(context),
					params) ;
				}
				
				Message message = handler.obtainMessage();
				// Codes posted: -1002 network error with the raw reply, -1001 non-JSON reply, 0
				// success with the parsed entity, -2 server codes 105 to 107 after
				// sendLoginOverdueWithCode, -1 any other code with its msg.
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
			// A reply of a run started before the latest reload, loadMore or cancel.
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
				// items is one list kept across pages and handed to onListLoaded every time. It is
				// emptied only for a first-page result.
				if (lastId == null)
					items.clear();
				HashMap<String, Object> map = null;
				BaseEntity result = (BaseEntity) msg.obj;
				Data data = result.getData();
				for (int i = 0; i < data.getMessage_list().size(); i++) {
					map = new HashMap<String, Object>();
					map.put("nickName", data.getMessage_list().get( i ).getNickname() );		//用户昵称
					map.put("headImg", data.getMessage_list().get( i ).getHead_img_url());	//用户头像
					map.put("direction", data.getMessage_list().get( i ).getDirection());		//视频方向
					map.put("coverList", data.getMessage_list().get( i ).getCover_img_list());	//视频封面图
					map.put("comment", data.getMessage_list().get( i ).getComment());			//评论的内容
					map.put("time", data.getMessage_list().get( i ).getCreate_time());		//发生动作的时间
					map.put("videoTitle", data.getMessage_list().get( i ).getTitle()); 		//视频标题
					map.put("videoId", data.getMessage_list().get( i ).getVideo_id());		//视频ID
					map.put("userId", data.getMessage_list().get( i ).getUser_id());			//用户ID
					map.put("type",  9);																			//集合类型
					map.put(  "titleType", titleType);														//消息类型：@我的、赞、转发或评论
					if (i == data.getMessage_list().size() - 1){
						lastId = result.getData().getMessage_list().get(i).getMessage_id();
				
					}
					items.add(map);
					
				}
				callback.onListLoaded(items);
				break;
			// 登录过期，被禁用，用户不存在
			case -2:
				// This case only dismisses the shared dialog and makes no listener call.
				GeneralDialog.getInstance(context).dismiss();
				break;
			case -1001:
				GeneralDialog.showWithType(context, "加载失败(-1001)",
						GeneralDialog.TYPE_WARNING).show();
				callback.onError(-1001, "加载失败(-1001)");
				break;
			}
		}
		
	};
	

	
}

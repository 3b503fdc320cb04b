/*
 * Loads nearby videos page by page for a VideoListListener, keyed by a location string.
 * refreshLocation stores the location and resets the lastId cursor; loadMore keeps both. Each call
 * submits the loader, which calls getNearVideoList on a pool thread and posts a coded reply tagged
 * with a serial. The handler, bound to the Looper of the thread that built the model, drops stale
 * serials, reports errors and on success builds row maps, moves lastId to the last video_id and
 * passes the accumulated items to onVideosLoaded.
 */
package com.quavifen.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.quavifen.entity.BaseEntity;
import com.quavifen.entity.Data;
import com.quavifen.entity.Direction;
import com.quavifen.listener.VideoListListener;
import com.quavifen.util.ApiService;
import com.quavifen.util.CommonUtils;
import com.quavifen.util.Logger;
import com.quavifen.widget.GeneralDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 附近视频的Model
 */
public class NearModel extends BaseModel {
	
	private Context	context ;
	private final String tag = "NearModel";
	private int pageSize = 10;
	private volatile boolean cancelled = false;
	// Moved on by each refreshLocation, loadMore and cancel; the handler drops replies of older
	// runs.
	private volatile int loadSerial;
	private VideoListListener callback;
	/**
	 * Null for the first page, else the video_id of the last video received.
	 */
	private Integer lastId;
	/**
	 * Set only by refreshLocation; loadMore reuses it, and before any refreshLocation it is null.
	 */
	private String location;
	private List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	private ApiService api;
	private Map<String, Object> params;
	private Runnable loader;
	private Handler handler ;
	
	/**
	 * The loader and handler are created here, so the handler binds to this thread's Looper and
	 * replies arrive there.
	 */
	public NearModel(Context context, VideoListListener callback) {
		this.context = context;
		this.callback = callback;
		loader = new Runnable() {
			@Override
			public void run() {
				// Captured when the task starts, not when submitted; the handler drops the reply
				// if loadSerial has moved since.
				final int serial = loadSerial;
				while (!cancelled) {
					if (api == null)
						api = new ApiService();
					if (params == null) {
						params = new HashMap<String, Object>();
					}
					// params is reused across runs, so a first-page request must remove a last_id
					// left from before.
					if (lastId == null) {
						if (params.get("last_id") != null)
							params.remove("last_id");
					} else {
						params.put("last_id", lastId);
					}
					
					params.put("location", location);
					params.put("page_size", pageSize);
			
					// Only params are passed; unlike the other list calls, no access token is
					// sent.
					String result = api.getNearVideoList(params
							);
					Logger.logVerbose(tag, result);
					
					Message message = handler.obtainMessage();
					// -1002 keeps the raw reply, valid JSON is parsed and split by code, and
					// anything else becomes -1001.
					if (CommonUtils.isNetworkError(result)) {
						message.what = -1002;
						message.obj = result;
					} else if(CommonUtils.isValidJson(result)) {
						BaseEntity entity = new Gson().fromJson(result,
								BaseEntity.class);
						if (entity.getCode() == 0) {
							message.what = 0;
							message.obj = entity;
						} else if (entity.getCode() == 105
								|| entity.getCode() == 106
								|| entity.getCode() == 107) {
							sendLoginOverdueWithCode(NearModel.this.context,
									entity.getCode());
							message.what = -2;
						} else {
							message.what = -1;
							message.obj = entity.getMsg();
						}
					}else {
						message.what = -1001;
					}
					message.arg1 = serial;
					message.sendToTarget();
					// break ends the loop after a single request per submission. cancel() before
					// the task runs skips the request.
					break;
				}
			}

		};

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A reply of a run started before the latest refreshLocation, loadMore or cancel.
				if (msg.arg1 != loadSerial) return;
				// There is no case for -2, so such a reply does nothing here beyond the
				// sendLoginOverdueWithCode call already made on the loader thread.
				switch (msg.what) {
				case -1002:
					GeneralDialog.showWithType(NearModel.this.context,
							(String) msg.obj, GeneralDialog.TYPE_WARNING).show();
					NearModel.this.callback.onError(-1002,
							(String) msg.obj);
					break;
				case -1001:
					GeneralDialog.showWithType(NearModel.this.context, "加载失败(-1001)",
							GeneralDialog.TYPE_WARNING).show();
					NearModel.this.callback.onError(-1001, "加载失败(-1001)");
					break;
				case -1:
					GeneralDialog.showWithType(NearModel.this.context,
							(String) msg.obj, GeneralDialog.TYPE_WARNING).show();
					NearModel.this.callback.onError(-1, (String) msg.obj);
					break;
				case 0:
					// items is one list kept across pages and passed to onVideosLoaded each time. It is
					// cleared only for a first-page result.
					if (lastId == null)
						items.clear();
					HashMap<String, Object> map = null;
					BaseEntity result = (BaseEntity) msg.obj;
					Data data = result.getData();
					for (int i = 0; i < data.getVideo_list().size(); i++) {
						map = new HashMap<String, Object>();
						// Row type 1 for a vertical video, 0 otherwise, as decided by
						// Direction.isVertical.
						if (Direction.isVertical(data.getVideo_list().get(i).getDirection()))
							map.put("type", 1);// 竖屏
						else
							map.put("type", 0);// 横屏
						map.put("time", result.getData().getVideo_list().get(i).getCreate_time());
						map.put("title", result.getData().getVideo_list().get(i).getTitle());
						// Always empty here; the avatar goes under head_img_url instead.
						map.put("userImg", "");
						map.put("imgArray",result.getData().getVideo_list().get(i).getCover_img_list());
						map.put("videoId", result.getData().getVideo_list().get(i).getVideo_id());
						map.put("at_user_count", result.getData().getVideo_list().get(i).getAt_user_count());
						map.put("userId", result.getData().getVideo_list().get(i).getUser_id());
						map.put("direction", result.getData().getVideo_list().get(i).getDirection());
						map.put("source_user_id", result.getData().getVideo_list().get(i).getSource_user_id());
						map.put("source_user_head_img", result.getData().getVideo_list().get(i).getSource_user_head_img());
						map.put("head_img_url", result.getData().getVideo_list().get(i).getHead_img_url());
					
						
						
						// Only the last video moves the cursor; e.g. a page ending with video_id
						// 312 makes the next loadMore send last_id=312. An empty page leaves it
						// unchanged.
						if (i == data.getVideo_list().size() - 1)
							lastId = result.getData().getVideo_list().get(i).getVideo_id();
						items.add(map);
					}
					NearModel.this.callback.onVideosLoaded(items);
					break;
				}
			}
		};
	}

	@Override
	public void cancel() {
		cancelled = true;
		loadSerial++;
	}

	/**
	 * 刷新
	 * @param location
	 */
	public void refreshLocation(String location) {
		// Null makes the loader omit last_id and the handler clear items, so the new location
		// starts a fresh list.
		lastId = null;
		Logger.logVerbose(tag, "经纬度："+location);
		this.location = location;
		loadSerial++;
		// Ends with cancelled false, so an earlier cancel() does not stop this load.
		cancelled = true;
		cancelled = false;
		CommonUtils.getThreadPool().execute(loader);
	}

	/**
	 * 加载
	 */
	public void loadMore() {
		// lastId and location are kept, so this continues the current location's list after the
		// last video received.
		loadSerial++;
		cancelled = true;
		cancelled = false;
		CommonUtils.getThreadPool().execute(loader);
	}
}

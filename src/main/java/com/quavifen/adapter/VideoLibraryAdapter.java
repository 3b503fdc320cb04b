/*
 * Lists video entries stored as maps with keys such as time, imageUrl, isGameWorks, isChecked and
 * resource_id. getView recycles rows through a VideoItemHolder kept in each view's tag, and bind
 * fills in the time, thumbnail and check icon. Edit mode decides whether the check icons show.
 * Tapping an icon flips isChecked in the backing map, redraws every row and then calls the
 * registered OnCheckChangedListener. getCheckedResourceId reads back the first checked entry.
 */
package com.quavifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevo.android.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoLibraryAdapter extends BaseAdapter{
	private OnCheckChangedListener listener;
	private VideoItemHolder itemHolder;
	private boolean singleChoice = false;
	private Context context;
	/**
	 * The caller's list is kept, not copied, so check toggles write into the caller's maps.
	 */
	private List<HashMap<String, Object>> items = new ArrayList<>();
	private boolean editMode = false;

	public VideoLibraryAdapter(Context context, List<HashMap<String, Object>> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Both edit-mode setters redraw the rows, so bind re-evaluates whether each check icon is
	 * visible.
	 */
	public void toggleEditMode() {
		this.editMode = !this.editMode;
		super.notifyDataSetChanged();
	}
	public void setEditMode(boolean editMode){
		this.editMode = editMode;
		super.notifyDataSetChanged();
	}
	public void setOnCheckChangedListener(OnCheckChangedListener listener){
		this.listener = listener;
	}

	public boolean isEditMode(){
		return this.editMode;
	}

	/**
	 * 是否有选中项
	 */
	public boolean hasCheckedItem() {
		// Every map must hold a Boolean under isChecked, because the value is cast and unboxed.
		if(items == null){
			return false;
		}
		for(int i = 0; i < items.size(); i++){
			if((Boolean)items.get(i).get("isChecked")){
				return true;
			}
		}
		return false;
	}

	/**
	 * 只返回单个选中项
     */
	public Integer getCheckedResourceId(){
		// Returns resource_id of the first checked entry. It returns null when the list is null or
		// nothing is checked.
		if(items == null){
			return null;
		}
		for(int i = 0 ; i < items.size(); i++){
			if((Boolean)items.get(i).get("isChecked")){
				return (Integer)items.get(i).get("resource_id");
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.video_library_list_view_item, null);
			itemHolder = new VideoItemHolder(convertView);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (VideoItemHolder) convertView.getTag();
		}
		// isGameWorks and isChecked are unboxed into bind's boolean parameters, so both keys must
		// be present in every map.
		itemHolder.bind(position, (String)items.get(position).get("time"), (String)items.get(position).get("imageUrl"),
				(Boolean)items.get(position).get("isGameWorks"), (Boolean)items.get(position).get("isChecked"));
		return convertView;
	}

	public class VideoItemHolder {
		private final int placeholderRes = R.drawable.gray_square;
		private final int errorRes = R.drawable.gray_square;
		private TextView timeText;
		private ImageView thumb;
		private ImageView checkIcon;
		private ImageView gameLogo;

		public VideoItemHolder(View convertView) {
			timeText = (TextView) convertView.findViewById(R.id.time);
			thumb = (ImageView) convertView.findViewById(R.id.image);
			checkIcon = (ImageView) convertView.findViewById(R.id.check);
			gameLogo = (ImageView) convertView.findViewById(R.id.gameLogo);
		}

		public void bind(int position, String videoTime, String imageUrl, boolean isGameWorks, boolean checked) {
			// A null time clears the text, so a recycled row does not keep the previous entry's
			// time.
			if(videoTime != null){
				timeText.setText(videoTime);
			}else {
				timeText.setText("");
			}
			Glide.with(context).load(imageUrl).apply(new com.bumptech.glide.request.RequestOptions().dontAnimate().centerCrop().placeholder(placeholderRes)
					.error(errorRes)).thumbnail(0.1F).into(thumb);
			// Game entries show the logo and hide the check icon even in edit mode, so they cannot
			// be toggled by tapping.
			if(isGameWorks){
				gameLogo.setVisibility(View.VISIBLE);
				checkIcon.setVisibility(View.GONE);
			}else{
				gameLogo.setVisibility(View.GONE);
				if(editMode){
					checkIcon.setVisibility(View.VISIBLE);
				}else {
					checkIcon.setVisibility(View.GONE);
				}
			}
			if(checked){
				checkIcon.setBackgroundResource(R.drawable.checked);
			}else{
				checkIcon.setBackgroundResource(R.drawable.un_checked);
			}

			checkIcon.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// A missing isChecked counts as unchecked, so the first tap checks the entry.
					if(items.get(position).get("isChecked") == null){
						checkIcon.setBackgroundResource(R.drawable.checked);
						items.get(position).put("isChecked", true);
					}else{
						if((Boolean)items.get(position).get("isChecked")){
							checkIcon.setBackgroundResource(R.drawable.un_checked);
							items.get(position).put("isChecked", false);
						}else {
							checkIcon.setBackgroundResource(R.drawable.checked);
							items.get(position).put("isChecked", true);
						}
					}

					if(!singleChoice){
						for(int i = 0; i < items.size(); i++){
							if(i != position){
								checkIcon.setBackgroundResource(R.drawable.un_checked);
								items.get(i).put("isChecked", false);
							}
						}
					}
					VideoLibraryAdapter.super.notifyDataSetChanged();
					// The maps already hold the new state here, so the listener can query
					// hasCheckedItem or getCheckedResourceId.
					if(listener != null){
						listener.onCheckChanged();
					}
				}
			});
		}
	}

	/**
	 * Called after each check icon tap, once the backing maps hold the new state.
	 */
	public interface OnCheckChangedListener{
		public void onCheckChanged();
	}
}

/*
 * Backs a photo picker list with image paths and a parallel list of Boolean check states, one
 * state per path. getView recycles row views through a PhotoItemHolder kept in each view's tag.
 * Each bind loads the image with Glide and shows the selected or unselected marker. Tapping a
 * row's frame calls toggleItem, which flips that row's state and redraws every row with
 * notifyDataSetChanged.
 */
package com.quavifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.seldevo.android.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumAdapter extends BaseAdapter{
	private final int selectedRes = R.drawable.selected;
	private final int unselectedRes = R.drawable.unselect;
	private PhotoItemHolder itemHolder;
	private Context context;
	/**
	 * Indexed like paths. getCheckedItems and getView read it by path index, so it must stay the
	 * same length as paths.
	 */
	private List<Boolean> checkedStates  = new ArrayList<>();
	private List<String> paths = new ArrayList<>();
	private List<Integer> sizes = new ArrayList<>();
	private boolean singleChoice = false;

	/**
	 * Every photo starts unchecked.
	 */
	public PhotoAlbumAdapter(Context context, List<String> paths, List<Integer> sizes) {
		this.context = context;
		this.paths = paths;
		this.sizes = sizes;
		for(int i = 0; i < paths.size(); i++){
			this.checkedStates.add(false);
		}
	}

	/**
	 * 是否有选中项
     */
	public boolean hasCheckedItem() {
		for(int i = 0; i < checkedStates.size(); i++){
			if(checkedStates.get(i)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns, in list order, each path whose state is true. The list is empty when nothing is
	 * checked.
	 */
	public List<String> getCheckedItems(){
		List<String> checkedList = new ArrayList<>();
		for(int i = 0 ; i < paths.size(); i++){
			if(checkedStates.get(i)){
				checkedList.add(paths.get(i));
			}
		}
		return checkedList;
	}

	/**
	 * Rebuilds the states as all false, sized to the current paths, then redraws the rows.
	 */
	public void clearSelection(){
		this.checkedStates.clear();
		for(int i = 0; i < paths.size(); i++){
			this.checkedStates.add(false);
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.select_photo_album_listview_item, null);
			// An inflated row gets a new holder stored in its tag, and a recycled row reuses that
			// holder. The itemHolder field only keeps the last holder used.
			itemHolder = new PhotoItemHolder(convertView);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (PhotoItemHolder) convertView.getTag();
		}
		itemHolder.bind(position, paths.get(position), checkedStates.get(position));
		return convertView;
	}

	class PhotoItemHolder {
		private FrameLayout frameLayout;
		private ImageView image;
		private ImageView checkIcon;

		public PhotoItemHolder(View convertView) {
			frameLayout = (FrameLayout) convertView.findViewById(R.id.frameLayout);
			image = (ImageView) convertView.findViewById(R.id.image);
			checkIcon = (ImageView) convertView.findViewById(R.id.check);
		}

		public void bind(int position, String path, boolean checked) {
			// The position goes into the frame's tag and is read at click time, because a recycled
			// row is rebound to other positions.
			frameLayout.setTag(position);
			Glide.with(context).load(path).into(image);

			if(checked){
				checkIcon.setBackgroundResource(selectedRes);
			}else{
				checkIcon.setBackgroundResource(unselectedRes);
			}

			frameLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					int position = (Integer) frameLayout.getTag();
					toggleItem(position);
				}
			});
		}
	}

	/**
	 * 选择或反选
     */
	private void toggleItem(int position){
		// A position past the end of paths changes nothing and skips the redraw.
		if(position < paths.size()){
			if(checkedStates.get(position)){
				checkedStates.set(position, false);
			}else{
				checkedStates.set(position, true);
			}
		}else {
			return;
		}
		if(!singleChoice){
			for(int i = 0; i < paths.size(); i++){
				if(i != position){
					checkedStates.set(i, false);
				}
			}
		}
		notifyDataSetChanged();
	}

}

/*
 * ListView adapter for selectable users, each held as a map with "nickname", "imageUrl",
 * "isSelected" and "user_id" keys. getView reuses rows through a tagged UserViewHolder, whose bind
 * shows the name and a round avatar and wires the row's CheckBox to write "isSelected" back into
 * that user's map. The selection queries then read "isSelected" from the same maps, so they
 * reflect every checkbox change made in the list.
 */
package com.quavifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevo.android.R;
import com.bumptech.glide.Glide;
import com.quavifen.util.CircleTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserListAdapter extends BaseAdapter {

    private List<HashMap<String, Object>> users = new ArrayList<>();
    private Context context;
    private final int placeholderResId = R.drawable.user_default;
    private final int errorResId = R.drawable.user_default;
    /**
     * Holds only the latest row's holder; getView reassigns it on every call before binding.
     */
    private UserViewHolder holder;

    public UserListAdapter(Context context, List<HashMap<String, Object>> users) {
        this.context = context;
        // The caller's list is kept, so its maps are the ones changed by checkbox clicks.
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no view is passed in for reuse; the holder is stored as
        // the view's tag so a reused row skips the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.user_list_view_item, null);
            holder = new UserViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (UserViewHolder) convertView.getTag();
        }
        holder.bind(users.get(position));
        return convertView;
    }

    /**
     * ViewHolder缓存视图对象
     */
    public class UserViewHolder {
        public TextView nicknameView;
        public ImageView avatarView;
        public CheckBox checkBox;
        public UserViewHolder(View view) {
            nicknameView = (TextView) view.findViewById(R.id.nickname);
            avatarView = (ImageView)view.findViewById(R.id.headimg);
            checkBox = (CheckBox) view.findViewById(R.id.cbChecked);
        }

        public void bind(final HashMap<String, Object> user) {
            this.nicknameView.setText((String)user.get("nickname"));
            Glide.with(context)
                    .load((String)user.get("imageUrl"))
                    .apply(new com.bumptech.glide.request.RequestOptions()
                            .dontAnimate()
                            .centerCrop()
                            .placeholder(placeholderResId)
                            .error(errorResId)
                            .transform(new CircleTransform(context)))
                    .thumbnail(0.1f)
                    .into(this.avatarView);
            //设置CheckBox监听
            this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    user.put("isSelected", isChecked);
                }
            });
            // The listener is replaced before setChecked, so a recycled row's state change is
            // written into this user rather than the one the row showed before; the cast value is
            // unboxed, so each map needs a non-null Boolean under "isSelected".
            if ((Boolean)user.get("isSelected") == true) {
                this.checkBox.setChecked(true);
            } else {
                this.checkBox.setChecked(false);
            }
        }

    }

    /**
     * 得到选中用户的Id,以逗号分隔
     */
    public String getSelectedIdsString() {
        // Ids are joined with a comma only between entries: selected users 3 and 7 give "3,7", and
        // no selection gives an empty string.
        if (users != null) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < users.size(); i++) {
                if((Boolean)users.get(i).get("isSelected") == true){
                    if (buffer.length() > 0) {
                        buffer.append(",");
                    }
                    // "user_id" must hold an Integer, or this cast fails.
                    buffer.append((Integer) users.get(i).get("user_id"));
                }
            }
            return buffer.toString();
        } else {
            return "";
        }
    }

    /**
     * 得到选中用户的Id列表
     */
    public ArrayList<Integer> getSelectedIds() {
        // A null list yields null rather than an empty list, so callers must check for it.
        if (users != null) {
            ArrayList<Integer> tmp = new ArrayList<>();
            for (int i = 0; i < users.size(); i++) {
                if((Boolean)users.get(i).get("isSelected") == true){
                    tmp.add((Integer) users.get(i).get("user_id"));
                }
            }
            return tmp;
        } else {
            return null;
        }
    }

    /**
     * 返回所有选中用户的昵称
     */
    public ArrayList<String> getSelectedNicknames() {
        // Same null rule as getSelectedIds; names come back in list order.
        if (users != null) {
            ArrayList<String> tmp = new ArrayList<>();
            for (int i = 0; i < users.size(); i++) {
                if((Boolean)users.get(i).get("isSelected") == true){
                    tmp.add((String)users.get(i).get("nickname"));
                }
            }
            return tmp;
        } else {
            return null;
        }
    }

    /**
     * 是否有选中用户
     */
    public boolean hasSelection() {
        if (users == null) {
            return false;
        }
        // Stops at the first selected user; an empty list returns false.
        for (int i = 0; i < users.size(); i++) {
            if((Boolean)users.get(i).get("isSelected") == true){
                return true;
            }
        }
        return false;
    }
}

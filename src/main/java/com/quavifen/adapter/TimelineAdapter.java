/*
 * Binds timeline rows, each a string-keyed map, into a RecyclerView through BaseRecyclerAdapter's
 * CommonViewHolder helpers. The rows field and the superclass share one list, so setItems refills
 * it in place and both see the new page. On binding, bindItem runs the superclass step first and
 * then bindTimeline. bindTimeline writes the time and title, joins the subject and user names,
 * picks the upload or repost line and marker, sets the cover, and makes the video area open
 * VideoDetailsActivity.
 */
package com.quavifen.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.seldevo.android.R;
import com.seldevo.android.VideoDetailsActivity;
import com.quavifen.entity.SubjectDetail;
import com.quavifen.entity.User;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TimelineAdapter extends BaseRecyclerAdapter{

    private List<HashMap<String, Object>> rows;

    /**
     * rows is the same list that is handed to super, so setItems changes it in place.
     */
    public TimelineAdapter(Context context, int layoutId, List items){
        super(context, layoutId, items);
        rows= items;
    }

    /**
     * Both binding routes end in bindTimeline: this one gets the item object already chosen, while
     * bindItem looks it up by position in rows.
     */
    @Override
    public void convertItem(CommonViewHolder holder, Object item) {
        bindTimeline(holder, (HashMap<String, Object>) item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CommonViewHolder) holder, position);
    }


    /**
     * page must be a different list object from rows, because rows is cleared before page is
     * copied in. notifyDataSetChanged then rebinds the visible rows.
     */
    public void setItems(List<HashMap<String, Object>> page) {
        rows.clear();
        rows.addAll(page);
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        super.bindItem(holder, position);
        HashMap<String, Object> data = rows.get(position);
        bindTimeline(holder, data);
    }

    public void bindTimeline(CommonViewHolder holder, final HashMap<String, Object> data) {
        context.getResources().getDrawable(R.drawable.upload_icon);

        if (data == null) {
            return;
        }

        String title = (String) data.get("title");       // Title
        String date = (String) data.get("time");    // Date
        List<SubjectDetail> themeList = (List<SubjectDetail>) data.get("subjectList");
        List<User> userList = (List<User>) data.get("userList");

        holder.setText(R.id.time, date);
        holder.setText(R.id.themeTitle, title);

        // Names are joined with "、" and no trailing separator, so subjects a, b, c give "a、b、c".
        // subjectName ends as the last name, and the theme view is hidden only when that last name
        // is "#[]#".
        StringBuffer themeSb = new StringBuffer();
        StringBuffer userSb = new StringBuffer();

        String subjectName = "";
        String nick_name = "";
        if (themeList != null) {
            for (int i = 0; i < themeList.size(); i++) {
                subjectName = themeList.get(i).getSubject_name();
                if(i == themeList.size()-1) {
                    themeSb.append(subjectName);
                } else {
                    themeSb.append(subjectName + "、");
                }
            }
        }

        if (subjectName.equals("#[]#")) {
            holder.getView(R.id.theme).setVisibility(View.GONE);
        } else {
            holder.setText(R.id.theme, themeSb.toString());
        }

        if (userList != null) {
            for (int i = 0; i < userList.size(); i++) {
                nick_name = userList.get(i).getNickname();
                if(i == userList.size()-1) {
                    userSb.append(nick_name);
                } else {
                    userSb.append(nick_name + "、");
                }
            }
        }

        // nick_name holds the last user's nickname, so a null or empty userList hides the user
        // view. Users a and b show "@a、b".
        if (nick_name.equals("")) {
            holder.getView(R.id.user).setVisibility(View.GONE);
        } else {
            holder.setText(R.id.user, "@" + userSb.toString());
        }

        String fromUserNickname = (String) data.get("fromUserNickname");

        // A null fromUserNickname leaves the type text and the marker as they were. An empty one
        // shows the upload text with upload_icon.
        if (fromUserNickname != null) {
            if (fromUserNickname.equals("")) {
                holder.setText(R.id.type, "上传了视频");
                holder.setTimelineMarker(R.id.timeLineView, context.getResources().getDrawable(R.drawable.upload_icon));
            } else {
                String txt = "转发了 " + fromUserNickname + " 的视频";
                // The span is located with indexOf. For "abc", start is 4, right after the prefix,
                // and end is 7, so only the nickname turns yellow.
                int start = txt.indexOf(fromUserNickname);
                int end = start + fromUserNickname.length();
                SpannableStringBuilder spannableString = new SpannableStringBuilder(txt);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.YELLOW);
                spannableString.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.setText(R.id.type, spannableString);
                holder.setTimelineMarker(R.id.timeLineView, context.getResources().getDrawable(R.drawable.share_icon));
            }
        }

        String cover = null;
        String[] coverList = (String[]) data.get("imgArray");
        // The loop leaves cover at the last element of imgArray, and it stays null when the array
        // is null or empty.
        if (coverList != null && coverList.length > 0) {
            List<String> list = Arrays.asList(coverList);
            for (int i = 0; i < list.size(); i++) {
                cover = list.get(i);
            }

        }
        // A row without covers gets the placeholder, so a recycled row drops the last cover.
        holder.setImageUrl(R.id.video, cover);

        View videolayout = holder.getView(R.id.videodetail);
        videolayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ids and direction are read from the map when tapped, not at bind time.
                Integer videoId = (Integer) data.get("videoId");
                Integer userId = (Integer) data.get("userId");
                Intent intent = new Intent(context, VideoDetailsActivity.class);
                intent.putExtra("videoId",videoId);
                intent.putExtra("userId",userId);
                intent.putExtra("direction", (Integer) data.get("direction"));
                context.startActivity(intent);
            }
        });
    }
}

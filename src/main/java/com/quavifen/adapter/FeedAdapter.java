/*
 * Turns a list of string-keyed maps into ListView rows with ten different layouts, chosen by each
 * map's "type" entry. getView asks getItemViewType for the row's type. It then either inflates
 * that type's layout and stores a new holder in the view's tag, or reuses the holder already
 * tagged on a recycled view, and finally calls the holder's bindData with the row map. Each inner
 * holder looks up its child views once and, on every bind, reads its own keys from the map,
 * loading images through Glide with the adapter's context. Follow-button taps go out through an
 * OnFocusClickListener set from outside, and notice rows start VideoDetailsActivity when tapped.
 */
package com.quavifen.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevo.android.R;
import com.seldevo.android.VideoDetailsActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quavifen.entity.Comment;
import com.quavifen.util.CircleTransform;
import com.quavifen.util.RoundedTransform;
import com.quavifen.widget.AtLayoutForVideoList;
import com.quavifen.widget.CommentLayout;
import com.quavifen.widget.DynamicRoundImg;
import com.quavifen.widget.FocusOn;
import com.quavifen.widget.UserImgForVideoList;
import com.quavifen.widget.VideoIntervalLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * @description:横竖视频列表的Adapter
 */
public class FeedAdapter extends BaseAdapter {

    /**
     * Used for inflating rows, for every Glide request and for starting VideoDetailsActivity, so
     * it must stay usable for as long as rows are bound.
     */
    private Context context;
    /**
     * The constructor replaces this default with the caller's list itself, not a copy, so the
     * caller's edits show up after notifyDataSetChanged. getCount, getView and both video holders'
     * last-row checks all read this same list.
     */
    private List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
    /**
     * Read in the follow-button tap handlers without a null check, so setFocusListener has to be
     * called before any attention or fan row can be tapped.
     */
    private OnFocusClickListener focusListener;

    /**
     * Returns a fresh empty map instead of throwing when position is at or past the end; with 3
     * rows, position 3 gives an empty map that is not added to the list.
     */
    public HashMap<String, Object> getItemMap(int position) {
        return position < items.size() ? items.get(position) : new HashMap<String, Object>();
    }

    public FeedAdapter(Context context, List<HashMap<String, Object>> items) {
        this.context = context;
        this.items = items;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    //横布局竖布局
    private HorizontalVideoHolder horizontalHolder;
    /**
     * Every row of a type shares these fields: getView overwrites them on each call, so each one
     * holds only the holder bound most recently. The holder that belongs to a row lives in its
     * view's tag.
     */
    private VerticalVideoHolder verticalHolder;
    private ThemeHolder themeHolder;
    private CommentHolder commentHolder;
    private ThemeTabHolder themeTabHolder;
    private AttentionHolder attentionHolder;
    private FanHolder fanHolder;
    private ThemeVideoHolder themeVideoHolder;
    private MessageHolder messageHolder;
    private NoticeHolder noticeHolder;

    /**
     * ListView keeps a separate recycle pool for each view type, so every "type" value in the row
     * maps must be one of the ten constants below, 0 to 9. Those constants are also the case
     * labels in getView.
     */
    private final int viewTypeCount = 10;
    private final int horizontalType = 0;
    private final int verticalType = 1;
    private final int themeType = 2;
    private final int commentType = 3;
    private final int themeTabType = 4;
    private final int attentionType = 5;
    private final int fanType = 6;
    private final int themeVideoType = 7;
    private final int messageType = 8;
    private final int noticeType = 9;

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    //这里是根据模型中的type进行不同类型的视图创建
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view handed in always comes from the same type's pool, which is why casting
        // its tag to that type's holder holds. A new view is inflated without a parent and tagged
        // with a fresh holder. A type with no case returns the incoming view unchanged.
        switch (getItemViewType(i)) {
            case horizontalType:
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.video_horizontal_layout_for_listview, null);
                    horizontalHolder = new HorizontalVideoHolder(view);
                    view.setTag(horizontalHolder);
                } else {
                    horizontalHolder = (HorizontalVideoHolder) view.getTag();
                }
                // Only the two video holders take the position, which they compare with the list
                // size to decide whether the divider is shown.
                horizontalHolder.bindData(i, items.get(i));
                break;
            case verticalType:
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.video_vertical_layout_for_listview, null);
                    verticalHolder = new VerticalVideoHolder(view);
                    view.setTag(verticalHolder);
                } else {
                    verticalHolder = (VerticalVideoHolder) view.getTag();
                }
                verticalHolder.bindData(i, items.get(i));
                break;
            case themeType:
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.theme_list_view_item, null);
                    themeHolder = new ThemeHolder(view);
                    view.setTag(themeHolder);
                } else {
                    themeHolder = (ThemeHolder) view.getTag();
                }
                themeHolder.bindData(items.get(i));
                break;
            case commentType:
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.comment_list_view_item, null);
                    commentHolder = new CommentHolder(view);
                    view.setTag(commentHolder);
                } else {
                    commentHolder = (CommentHolder) view.getTag();
                }
                commentHolder.bindData(items.get(i));
                break;
            case themeTabType:
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.theme_tab_list_view_item, null);
                    themeTabHolder = new ThemeTabHolder(view);
                    view.setTag(themeTabHolder);
                } else {
                    themeTabHolder = (ThemeTabHolder) view.getTag();
                }
                themeTabHolder.bindData(items.get(i));
                break;
            case attentionType:
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.my_attention_list_view_item, null);
                    attentionHolder = new AttentionHolder(view);
                    view.setTag(attentionHolder);
                } else {
                    attentionHolder = (AttentionHolder) view.getTag();
                }
                attentionHolder.bindData(items.get(i));
                break;
            case fanType:
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.my_fans_list_view_item, null);
                    fanHolder = new FanHolder(view);
                    view.setTag(fanHolder);
                } else {
                    fanHolder = (FanHolder) view.getTag();
                }
                fanHolder.bindData(items.get(i));
                break;
            case themeVideoType:
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.theme_video_list_view_item, null);
                    themeVideoHolder = new ThemeVideoHolder(view);
                    view.setTag(themeVideoHolder);
                } else {
                    themeVideoHolder = (ThemeVideoHolder) view.getTag();
                }
                themeVideoHolder.bindData(items.get(i));
                break;
            case messageType:
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.msg_fragment_list_view_item, null);
                    messageHolder = new MessageHolder(view);
                    view.setTag(messageHolder);
                } else {
                    messageHolder = (MessageHolder) view.getTag();
                }
                messageHolder.bindData(items.get(i));
                break;
            case noticeType:
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.msg_type_activity_list_view_item, null);
                    noticeHolder = new NoticeHolder(view);
                    view.setTag(noticeHolder);
                } else {
                    noticeHolder = (NoticeHolder) view.getTag();
                }
                noticeHolder.bindData(items.get(i));
                break;
        }
        return view;
    }

    //根据每个类型的Item，获取type的int值_如果是横向布局返回0
    @Override
    public int getItemViewType(int i) {
        // The "type" value is unboxed to int, so every row must hold an Integer under that key; a
        // row with type 7, for example, gets the theme video layout and ThemeVideoHolder.
        if (items != null)
            return (int) items.get(i).get("type");
        else
            return 0;
    }

    //横布局Holder类
    public class HorizontalVideoHolder {

        private DynamicRoundImg roundImage;//包括图片分别设置圆角
        private VideoIntervalLine divider;//视频列表的分割线

        private TextView timeText;
        private TextView titleText;

        private UserImgForVideoList userImage;
        private UserImgForVideoList sourceImage;
        private AtLayoutForVideoList atLayout;

        private final int placeholderId = R.drawable.user_default;
        private final int errorId = R.drawable.user_default;

        /**
         * Child views are looked up once per inflated row, so later binds of a recycled row skip
         * findViewById.
         */
        public HorizontalVideoHolder(View view) {
            roundImage = (DynamicRoundImg) view.findViewById(R.id.dynamicRoundImg);
            timeText = (TextView) view.findViewById(R.id.time);
            titleText = (TextView) view.findViewById(R.id.title);
            userImage = (UserImgForVideoList) view.findViewById(R.id.userImg);
            sourceImage= (UserImgForVideoList) view.findViewById(R.id.sourceImg);

            divider = (VideoIntervalLine) view.findViewById(R.id.videoLine);

            atLayout = (AtLayoutForVideoList) view.findViewById(R.id.atLayoutForVideoList);
        }

        public void bindData(int position, HashMap<String, Object> data) {

            // videoId and at_user_count are cast to Integer. updateVisibility runs only after both
            // setters, so it sees this row's values and not those left over from the recycled row.
            atLayout.setVideoId((Integer) data.get("videoId"));
            atLayout.setAtUserCount((Integer) data.get("at_user_count"));
            atLayout.updateVisibility();

            //小头像
            if ((Integer) data.get("source_user_id")==-1) {
                // 非转发
                userImage.bindData(true, (Integer) data.get("userId"), (String) data.get("head_img_url"));
                // A source_user_id of -1 means a non-reposted row: the poster's avatar is bound
                // with true and the second avatar is hidden. The comparison unboxes the value, so
                // the key must be present in every row.
                sourceImage.setVisibility(View.GONE);
            } else {
                // 转发
                userImage.bindData(false,(Integer) data.get("userId"), (String) data.get("head_img_url"));
                // Any other source_user_id means a repost: the poster's avatar gets false, and the
                // second avatar shows source_user_id and source_user_head_img. It is set visible
                // explicitly because a recycled row may have hidden it.
                sourceImage.bindData(true,(Integer) data.get("source_user_id"), (String) data.get("source_user_head_img"));
                sourceImage.setVisibility(View.VISIBLE);
            }





            // Only the first cover is used: imgArray {"a","b"} becomes the one-item list ["a"]. A
            // null or empty array gives an empty list, which is still passed to set.
            List<String> imageList = new ArrayList<>();
            String[] coverList = (String[]) data.get("imgArray");
            String cover = null;
            if (coverList != null && coverList.length > 0) {
                cover = coverList[0];
                imageList.add(cover);
            }
            roundImage.set(imageList);

            //时间文件
            timeText.setText((String) data.get("time"));

            //标题
            titleText.setText((String) data.get("title"));

            // The divider shows only under the final row. With 5 rows, position 4 is the only one
            // where it is visible, and every other bind hides it because the view may have been
            // recycled from the last row.
            if (position == items.size() - 1) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
        }
    }

    //竖布局类
    public class VerticalVideoHolder {

        private DynamicRoundImg roundImage;//包括图片分别设置圆角
        private VideoIntervalLine divider;//视频列表的分割线

        private TextView timeText;
        private TextView titleText;

        private UserImgForVideoList userImage;
        private UserImgForVideoList sourceImage;

        private final int placeholderId = R.drawable.user_default;
        private final int errorId = R.drawable.user_default;

        private AtLayoutForVideoList atLayout;

        public VerticalVideoHolder(View view) {
            roundImage = (DynamicRoundImg) view.findViewById(R.id.dynamicRoundImg);
            timeText = (TextView) view.findViewById(R.id.time);
            titleText = (TextView) view.findViewById(R.id.title);
            userImage = (UserImgForVideoList) view.findViewById(R.id.userImg);
            sourceImage= (UserImgForVideoList) view.findViewById(R.id.sourceImg);
            divider = (VideoIntervalLine) view.findViewById(R.id.videoLine);

            atLayout = (AtLayoutForVideoList) view.findViewById(R.id.atLayoutForVideoList);
        }

        /**
         * Binds the same keys as HorizontalVideoHolder, except for how the covers reach the image
         * widget.
         */
        public void bindData(int position, HashMap<String, Object> data) {

            atLayout.setVideoId((Integer) data.get("videoId"));
            atLayout.setAtUserCount((Integer) data.get("at_user_count"));
            atLayout.updateVisibility();

            //小头像
            if ((Integer) data.get("source_user_id")==-1) {
                // 非转发
                userImage.bindData(true, (Integer) data.get("userId"), (String) data.get("head_img_url"));
                sourceImage.setVisibility(View.GONE);
            } else {
                // 转发
                userImage.bindData(false,(Integer) data.get("userId"), (String) data.get("head_img_url"));
                sourceImage.bindData(true,(Integer) data.get("source_user_id"), (String) data.get("source_user_head_img"));
                sourceImage.setVisibility(View.VISIBLE);
            }


            // Unlike the horizontal holder, every cover in imgArray is passed on, and a missing
            // key passes null straight through.
            roundImage.set((String[]) data.get("imgArray"));

            //时间
            timeText.setText((String) data.get("time"));

            //标题
            titleText.setText((String) data.get("title"));

            // Same last-row rule as the horizontal holder, read against the adapter's current
            // items size.
            if (position == items.size() - 1) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
        }
    }

    //主题Tab界面
    public class ThemeHolder {

        private ImageView cover;
        private TextView themeName;
        private TextView videoNum;

        private final int placeholderId = R.drawable.user_default;
        private final int errorId = R.drawable.user_default;

        public ThemeHolder(View view) {
            cover = (ImageView) view.findViewById(R.id.image);
            themeName = (TextView) view.findViewById(R.id.themeName);
            videoNum = (TextView) view.findViewById(R.id.videoNum);
        }

        public void bindData(HashMap<String, Object> data) {

            // Loads imageUrl center-cropped with rounded corners and shows user_default while
            // loading or on failure. thumbnail(0.1f) first shows a copy at a tenth of the size,
            // and dontAnimate skips Glide's fade so a recycled row swaps its image at once.
            Glide.with(context).load((String) data.get("imageUrl"))
                    .apply(new RequestOptions().dontAnimate().centerCrop().placeholder(placeholderId).error(errorId).transform(new RoundedTransform(context)))
                    .thumbnail(0.1f)
                    .into(cover);

            themeName.setText((String) data.get("themeName"));

            // String concatenation turns the Integer into text: 12 shows as "12条视频", and a missing
            // videoNum shows "null" before the suffix.
            videoNum.setText((Integer) data.get("videoNum") + "条视频");
        }
    }

    //评论界面
    public class CommentHolder {
        private CommentLayout commentLayout;

        public CommentHolder(View view) {
            commentLayout = (CommentLayout) view.findViewById(R.id.commentLayout);
        }

        public void bindData(HashMap<String, Object> data) {

            // The cast needs a Comment, or null, under the "comment" key. The whole object goes to
            // the layout in one call.
            commentLayout.set((Comment) data.get("comment"));
        }
    }

    //Tab中主题展示
    public class ThemeTabHolder {

        private ImageView cover;
        private TextView themeName;
        private TextView videoNum;

        private final int placeholderId = R.drawable.gray_square;
        private final int errorId = R.drawable.gray_square;

        public ThemeTabHolder(View view) {
            cover = (ImageView) view.findViewById(R.id.image);
            themeName = (TextView) view.findViewById(R.id.themeName);
            videoNum = (TextView) view.findViewById(R.id.videoNum);
        }

        /**
         * Same binding as ThemeHolder, but with gray_square as both the placeholder and the error
         * image.
         */
        public void bindData(HashMap<String, Object> data) {

            Glide.with(context).load((String) data.get("imageUrl"))
                    .apply(new RequestOptions().dontAnimate().centerCrop().placeholder(placeholderId).error(errorId).transform(new RoundedTransform(context)))
                    .thumbnail(0.1f)
                    .into(cover);

            themeName.setText((String) data.get("themeName"));

            videoNum.setText((Integer) data.get("videoNum") + "条视频");
        }
    }

    //点击取关与关注回调接口
    public interface OnFocusClickListener {
        /**
         * Receives the tapped FocusOn, the status the adapter computed for this tap, and the row's
         * user_id. The tap handlers make no change to the button themselves.
         */
        void onFocusClick(FocusOn v, Integer status, Integer userId);
    }

    /**
     * Replaces any earlier listener. The tap handlers read the field only when tapped, so a
     * listener set after rows are bound still receives their taps.
     */
    public void setFocusListener(OnFocusClickListener listener) {
        focusListener = listener;
    }

    //已关注界面
    public class AttentionHolder {

        private ImageView avatar;
        private TextView nicknameText;
        private FocusOn focusButton;

        private final int placeholderId = R.drawable.user_default;
        private final int errorId = R.drawable.user_default;

        public AttentionHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.image);
            nicknameText = (TextView) view.findViewById(R.id.nickname);
            focusButton = (FocusOn) view.findViewById(R.id.hasFocusOn);
        }

        /**
         * Avatars here are cropped to a circle, with user_default as the placeholder and the error
         * image.
         */
        public void bindData(HashMap<String, Object> data) {
            //加载图片
            Glide.with(
                    context).load((String) data.get("imageUrl"))
                    .apply(new RequestOptions().dontAnimate().centerCrop().placeholder(placeholderId).error(errorId).transform(new CircleTransform(context)))
                    .thumbnail(0.1f)
                    .into(avatar);

            nicknameText.setText((String) data.get("nickname"));
            // user_id is captured as final for the tap handler. setOnClickListener replaces the
            // handler from the view's previous binding, so each tap reports the current row's id.
            final Integer userId = (Integer) data.get("user_id");
            // Every row in this list is drawn as followed, whatever the map holds.
            focusButton.setFocusOn(true);

            focusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every tap reports status 0, with no check of the button's current state.
                    Integer status = 0;
                    focusListener.onFocusClick(focusButton, status, userId);
                }
            });
        }
    }

    //关注我的界面
    public class FanHolder {

        private ImageView avatar;
        private TextView nicknameText;
        private FocusOn focusButton;

        private final int placeholderId = R.drawable.user_default;
        private final int errorId = R.drawable.user_default;

        public FanHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.image);
            nicknameText = (TextView) view.findViewById(R.id.nickname);
            focusButton = (FocusOn) view.findViewById(R.id.focusOn);
        }

        public void bindData(HashMap<String, Object> data) {
            //加载图片
            Glide.with(context).load((String) data.get("imageUrl"))
                    .apply(new RequestOptions().dontAnimate().centerCrop().placeholder(placeholderId).error(errorId).transform(new CircleTransform(context)))
                    .thumbnail(0.1f)
                    .into(avatar);

            nicknameText.setText((String) data.get("nickname"));
            final Integer userId = (Integer) data.get("user_id");

            // is_follow is unboxed: 0 draws the button as not followed, and any other value draws
            // it as followed.
            if ((int) data.get("is_follow") == 0) {
                focusButton.setFocusOn(false);
            } else {
                focusButton.setFocusOn(true);
            }

            focusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The requested status comes from the map, not from the button: is_follow 1
                    // gives 0, and any other value, including 0, gives 1. The map is not updated
                    // here, so repeated taps send the same status until the row data changes.
                    Integer status = (int) data.get("is_follow") == 1 ? 0 : 1;
                    focusListener.onFocusClick(focusButton, status, userId);
                }
            });
        }
    }

    //主题视频
    public class ThemeVideoHolder {

        private ImageView image;
        private TextView titleText;

        private final int placeholderId = R.drawable.gray_square;
        private final int errorId = R.drawable.gray_square;

        public ThemeVideoHolder(View view) {
            image = (ImageView) view.findViewById(R.id.image);
            titleText = (TextView) view.findViewById(R.id.title);
        }

        public void bindData(HashMap<String, Object> data) {


            // Takes the first cover only. With a null or empty imgArray, cover is set to an empty
            // string instead of null before loading.
            String cover = null;
            String[] imgArray = (String[]) data.get("imgArray");
            if (imgArray != null && imgArray.length > 0) {
                cover = imgArray[0];
            } else {
                cover = "";
            }

            //加载图片
            Glide.with(context).load(cover)
                    .apply(new RequestOptions().dontAnimate().centerCrop().placeholder(placeholderId).error(errorId))
                    .thumbnail(0.1f)
                    .into(image);

            titleText.setText((String) data.get("title"));
        }
    }

    //消息页面
    public class MessageHolder {

        private ImageView titleImage;
        private TextView titleText;
        private TextView timeText;
        private TextView contentText;

        public MessageHolder(View view) {
            titleImage = (ImageView) view.findViewById(R.id.image);
            titleText = (TextView) view.findViewById(R.id.title);
            timeText = (TextView) view.findViewById(R.id.time);
            contentText = (TextView) view.findViewById(R.id.content);
        }

        public void bindData(HashMap<String, Object> data) {

            // The title color is picked by comparing the text just set with four fixed labels. A
            // title that matches none of them keeps whatever color the recycled view already had.
            titleText.setText((String) data.get("title"));
            if (titleText.getText().equals("@我的")) {
                titleText.setTextColor(Color.parseColor("#56b3a6"));
            } else if (titleText.getText().equals("赞")){
                titleText.setTextColor(Color.parseColor("#e6786a"));
            } else if (titleText.getText().equals("转发")){
                titleText.setTextColor(Color.parseColor("#ffc34f"));
            } else if (titleText.getText().equals("评论")){
                titleText.setTextColor(Color.parseColor("#9cc5db"));
            }
            timeText.setText((String) data.get("time"));
            contentText.setText((String) data.get("content"));


            // The loop leaves cover at the last element, so titleImg {"a","b","c"} loads "c". A
            // null or empty array loads the msg_icon drawable instead.
            String cover = null;
            String[] imgArray = (String[]) data.get("titleImg");
            if (imgArray != null && imgArray.length > 0) {
                List<String> list = Arrays.asList(imgArray);
                for (int i = 0; i < list.size(); i++) {
                    cover = list.get(i);
                }

                //加载图片
                Glide.with(context).load(cover)
                        .apply(new RequestOptions().dontAnimate().centerCrop().placeholder(R.drawable.gray_square).error(R.drawable.gray_square))
                        .thumbnail(0.1f)
                        .into(titleImage);
            } else {
                Glide.with(context).load(R.drawable.msg_icon)
                        .apply(new RequestOptions().dontAnimate().centerCrop().placeholder(R.drawable.gray_square).error(R.drawable.gray_square))
                        .thumbnail(0.1f)
                        .into(titleImage);
            }


        }
    }

    //消息详情列表项
    public class NoticeHolder {

        private LinearLayout videoLayout;
        private ImageView videoImage;
        private ImageView headImage;
        private ImageView likeIcon;
        private TextView timeText;

        private TextView nameText;
        private TextView typeText;
        private TextView videoTitleText;
        private TextView spareText;

        /**
         * Overwritten on every bind with the row's titleType.
         */
        private String titleType = "";

        public NoticeHolder(View view) {
            videoLayout = (LinearLayout) view.findViewById(R.id.videoLinearLayout);
            videoImage = (ImageView) view.findViewById(R.id.videoImage);
            headImage = (ImageView) view.findViewById(R.id.headImage);
            likeIcon = (ImageView) view.findViewById(R.id.like);
            timeText = (TextView) view.findViewById(R.id.time);
            nameText = (TextView) view.findViewById(R.id.name);
            typeText = (TextView) view.findViewById(R.id.type);
            videoTitleText = (TextView) view.findViewById(R.id.videotitle);
        }

        public void bindData(HashMap<String, Object> data) {

            if (data == null) {
                typeText.setText("");
                timeText.setText("");
                nameText.setText("");
                videoTitleText.setText("");
            }
            // titleType selects what typeText shows: "赞" adds a suffix and the like icon, "转发"
            // adds another suffix, "评论" shows the comment text, and "@我的" shows the label itself.
            // Any other value leaves typeText as the recycled view had it. The equals calls need a
            // non-null titleType.
            titleType = (String) data.get("titleType");
            if (titleType.equals("赞")) {
                typeText.setText(titleType + "了我");
                likeIcon.setVisibility(View.VISIBLE);
            } else {
                // The like icon is hidden for every type except "赞", which also resets it on
                // recycled rows.
                likeIcon.setVisibility(View.GONE);
            }
            if (titleType.equals("转发")) {
                typeText.setText(titleType + "视频");
            }
            if (titleType.equals("评论")) {
                typeText.setText((String) data.get("comment"));
            }
            if (titleType.equals("@我的")) {
                typeText.setText(titleType);
            }
            timeText.setText((String) data.get("time"));
            nameText.setText((String) data.get("nickName"));

            videoTitleText.setText((String) data.get("videoTitle"));


            //加载头像图片
            Glide.with(context).load((String) data.get("headImg"))
                    .apply(new RequestOptions().dontAnimate().centerCrop().placeholder(R.drawable.user_default).error(R.drawable.user_default).transform(new CircleTransform(context)))
                    .thumbnail(0.1f)
                    .into(headImage);


            // As in MessageHolder, the loop keeps the last cover, so coverList {"x","y"} loads
            // "y".
            String cover = null;
            String[] imgArray = (String[]) data.get("coverList");
            if (imgArray != null && imgArray.length > 0) {
                List<String> list = Arrays.asList(imgArray);
                for (int i = 0; i < list.size(); i++) {
                    cover = list.get(i);
                }

                //加载图片
                Glide.with(context).load(cover)
                        .apply(new RequestOptions().dontAnimate().centerCrop().placeholder(R.drawable.user_default).error(R.drawable.user_default))
                        .thumbnail(0.1f)
                        .into(videoImage);
            } else {
                // 没有封面时显示默认图，复用的行不再留着上一条的封面
                Glide.with(context).clear(videoImage);
                videoImage.setImageResource(R.drawable.user_default);
            }

            // The handler reads videoId and direction from this bind's map at tap time and passes
            // them as Integer extras to VideoDetailsActivity. It replaces the handler set by the
            // view's earlier binding.
            videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, VideoDetailsActivity.class);
                    intent.putExtra("videoId", (Integer) data.get("videoId"));
                    intent.putExtra("direction", (Integer) data.get("direction"));
                    context.startActivity(intent);
                }
            });

        }
    }

}

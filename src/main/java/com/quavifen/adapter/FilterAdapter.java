/*
 * Shows a fixed set of image filters in a RecyclerView, each row a title and a round thumbnail
 * from the app's assets, and reports the chosen filter's path segment to a listener when a row is
 * tapped. Three parallel arrays hold display names, path segments and thumbnail paths, matched by
 * index. The constructor turns the first two into a name-to-path map, and the click handler uses
 * it to turn the row's shown title back into a path.
 */
package com.quavifen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevo.android.R;
import com.bumptech.glide.Glide;
import com.quavifen.util.CircleTransform;

import java.util.HashMap;
import java.util.Map;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Display names, one per row; each index must match filterPaths and filterThumbs, and names
     * must be unique because a click looks up the path by the shown name.
     */
    private String[] filterNames = new String[] {
            "原色", "薄荷", "初雪", "过往", "黑白", "花蕊", "华尔兹", "怀旧", "旧时光", "阑珊", "涟漪", "流萤", "迷离",
            "明媚", "葡萄", "青柠", "青涩", "清纯", "清新", "森系", "韶华", "少女", "糖果", "恬静", "甜美", "温润", "文艺",
            "夕颜", "想念", "心念", "阴郁", "樱花", "油画"
    };
    private String[] filterPaths = new String[] {
            "normal", "bohe", "chuxue", "guowang", "heibai", "huarui", "huaerzi", "huaijiu", "jiushiguang",
            "lanshan", "lianyi", "liuying", "mili", "mingmei", "putao", "qingning", "qingse", "qingchun",
            "qingxin", "senxi", "shaohua", "shaonv", "tangguo", "tianjing", "tianmei", "wenrun",
            "wenyi", "xiyan", "xiangnian", "xinnian", "yinyu", "yinghua", "youhua"
    };
    /**
     * Paths relative to the filters asset folder, indexed like filterNames; onBindViewHolder reads
     * this by position, so it needs at least as many entries as filterNames.
     */
    private String[] filterThumbs = new String[] {
            "normal/thumb.png", "bohe/thumb.png", "chuxue/thumb.png", "guowang/thumb.png",
            "heibai/thumb.png", "huarui/thumb.png", "huaerzi/thumb.png",
            "huaijiu/thumb.png", "jiushiguang/thumb.png", "lanshan/thumb.png", "lianyi/thumb.png",
            "liuying/thumb.png", "mili/thumb.png", "mingmei/thumb.png",
            "putao/thumb.png", "qingning/thumb.png", "qingse/thumb.png", "qingchun/thumb.png",
            "qingxin/thumb.png", "senxi/thumb.png", "shaohua/thumb.png",
            "shaonv/thumb.png", "tangguo/thumb.png", "tianjing/thumb.png", "tianmei/thumb.png",
            "wenrun/thumb.png", "wenyi/thumb.png", "xiyan/thumb.png",
            "xiangnian/thumb.png", "xinnian/thumb.png", "yinyu/thumb.png",
            "yinghua/thumb.png", "youhua/thumb.png"
    };

    /**
     * Filled once in the constructor; it stays empty if the name and path arrays differ in length,
     * and a tap then reports null.
     */
    private Map<String, Object> nameToPath = new HashMap<>();
    private Context context;
    private OnFilterSelectedListener listener;

    public FilterAdapter(Context context) {
        this.context = context;
        buildNameMap();
    }

    @Override
    public int getItemCount() {
        return this.filterNames.length;
    }

    /**
     * 建立名称到路径字段的映射
     */
    private void buildNameMap() {
        // With equal lengths, index 1 maps the second display name to "bohe".
        if (this.filterNames != null && this.filterPaths != null && this.filterNames.length == this.filterPaths.length) {
            for (int i = 0; i < this.filterNames.length; i++) {
                nameToPath.put(filterNames[i], filterPaths[i]);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, so this cast holds.
        FilterViewHolder viewHolder = (FilterViewHolder) holder;
        viewHolder.bind(filterNames[position], filterThumbs[position]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_listview_item, null);
        return new FilterViewHolder(view);
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView thumbView;
        private LinearLayout itemLayout;

        /**
         * The same drawable is shown while the thumbnail loads and if it fails to load.
         */
        private final int placeholderResId = R.drawable.user_default;
        private final int errorResId = R.drawable.user_default;

        public FilterViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.layout);
            titleView = (TextView) itemView.findViewById(R.id.title);
            thumbView = (ImageView) itemView.findViewById(R.id.image);

            // 设置点击事件
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so setListener may be called after
                    // rows exist; the title text set by bind identifies the filter, so a recycled
                    // row reports the filter it currently shows.
                    if (listener != null) {
                        listener.onFilterSelected((String) nameToPath.get(titleView.getText().toString()));
                    }
                }
            });
        }

        public void bind(String title, String thumbPath) {
            this.titleView.setText(title);
            com.bumptech.glide.Glide.with(context)
                    .load("file:///android_asset/filters/" + thumbPath)
                    .apply(new com.bumptech.glide.request.RequestOptions()
                            .dontAnimate()
                            .centerCrop()
                            .placeholder(placeholderResId)
                            .transform(new CircleTransform(context))
                            .error(errorResId))
                    .thumbnail(0.1f)
                    .into(this.thumbView);
        }
    }

    /**
     * Passing null stops click reporting, since the click handler checks for null.
     */
    public void setListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(String filterPath);
    }
}

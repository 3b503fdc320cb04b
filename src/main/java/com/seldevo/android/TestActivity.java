/*
 * Fullscreen screen that fills a MyListView with eight random colours. Each row is as tall as the
 * display, and a pull to refresh completes at once without changing the data. ColorAdapter reuses
 * row views through a ColorHolder stored in each view's tag, and the holder paints and sizes the
 * row for the given colour string.
 */
package com.seldevo.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavifen.widget.MyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TestActivity extends BaseActivity
{

    private MyListView listView = null;
    private ColorAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_test);
        initList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initList()
    {
        listView = (MyListView)findView(R.id.listView);
        // Eight colours are generated once. Refreshing does not replace them.
        List<String> colors = new ArrayList<>();
        colors.add(randomHexColor());
        colors.add(randomHexColor());
        colors.add(randomHexColor());
        colors.add(randomHexColor());
        colors.add(randomHexColor());
        colors.add(randomHexColor());
        colors.add(randomHexColor());
        colors.add(randomHexColor());
        adapter = new ColorAdapter(this,colors);
        listView.setAdapter(adapter);

        listView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                // Ends the refresh state immediately, so the header does not stay showing.
                listView.refreshComplete();
            }
        });
    }

    /**
     * 产生一个随机的十六进制颜色值
     */
    private String randomHexColor(){
        // Each channel is a value from 0 to 255 in uppercase hex, padded to two digits. For
        // example, 10 becomes "A" and then "0A", 200 becomes "C8", and the result looks like
        // "#0AC8FF".
        Random random = new Random();
        String R,G,B;
        R=Integer.toHexString(random.nextInt(256)).toUpperCase();
        G=Integer.toHexString(random.nextInt(256)).toUpperCase();
        B=Integer.toHexString(random.nextInt(256)).toUpperCase();
        R=R.length()==1?"0"+R:R;
        G=G.length()==1?"0"+G:G;
        B=B.length()==1?"0"+B:B;

        return "#"+R+G+B;
    }

    public class ColorAdapter extends BaseAdapter
    {
        private List<String> colors = new ArrayList<>();
        private Context context = null;
        /**
         * Shared holder field, overwritten on every getView call. It is only used within that
         * call.
         */
        private ColorHolder holder = null;
        public ColorAdapter(Context context,List<String> colors)
        {
            this.context = context;
            this.colors = colors;
        }

        @Override
        public int getCount() {
            return colors.size();
        }

        @Override
        public Object getItem(int position) {
            return colors.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated only when no recycled view is given. Otherwise the holder
            // saved in the view's tag is reused.
            if(convertView == null)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.test,null);
                holder = new ColorHolder(convertView);
                convertView.setTag(holder);
            }else
            {
                holder = (ColorHolder)convertView.getTag();
            }
            holder.bindColor(colors.get(position));
            return convertView;
        }

        public class ColorHolder
        {
            private ImageView image = null;
            public ColorHolder(View convertView)
            {
                image = (ImageView)convertView.findViewById(R.id.image);
            }

            public void bindColor(String color)
            {
                // Color.parseColor accepts the "#RRGGBB" strings built by randomHexColor.
                image.setBackgroundColor(Color.parseColor(color));
                DisplayMetrics metrics = new DisplayMetrics();
                ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                        .getMetrics(metrics);
                // Full width and the display's pixel height, so each row fills one screen.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        metrics.heightPixels);
                image.setLayoutParams(params);
            }
        }
    }
}

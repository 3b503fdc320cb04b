/*
 * Shows a horizontally scrolling row of tab titles. The addItems methods append titles and choose
 * the starting index, and render turns every title into a TabTextView child of one lazily created
 * LinearLayout. A tap calls selectItem, which re-highlights the tabs, scrolls so the chosen tab
 * and about a third of its neighbour are visible, and then notifies the listener. Every scroll
 * offset is a sum of child widths, so selectItem needs render to have run and the children to have
 * been measured.
 */
package com.quavifen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.quavifen.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录界面的选项卡
 */
public class LoginOptions extends HorizontalScrollView {
    private final String logTag= "LoginOptions";
    private Context context;//上下文对象
    private LinearLayout container;//子项的容器
    private List<String> items=new ArrayList<>();//Item标题项集合
    /**
     * Used only when render builds the tabs; selectItem never updates it.
     */
    private int selectedIndex=0;//默认选择0条目

    private Integer screenWidth;//屏幕宽度，单位px
    private OnOptionsItemClickListener listener;//监听器对象

    /**
     * 定义数据项目点击事件接口类
     */
    public interface OnOptionsItemClickListener{
        void onOptionSelected(int index);
    }

    public LoginOptions(Context context) {
        this(context, null);
    }

    public LoginOptions(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginOptions(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
    }

    //添加所有条目
    public void addItems(List<String> contents) {
        // The selection is reset to 0 and titles are appended to those already stored, so a second
        // call makes the row longer.
        this.selectedIndex=0;
        if (contents != null) {
            items.addAll(contents);
        } else {
            Logger.logVerbose(logTag, "函数addAllItem的参数不能为null");
        }
    }

    //添加所有条目并且选中对应位置的条目
    public void addItemsAndSelect(List<String> contents,int position){
        if (contents != null) {
            items.addAll(contents);

            // The position is checked only against the size of the new list; for example, with
            // three new titles, position 3 falls back to 0.
            if(position<contents.size()){
                this.selectedIndex=position;
            }else{
                this.selectedIndex=0;
            }
        } else {
            Logger.logVerbose(logTag, "函数addAllItem的参数不能为null");
            this.selectedIndex=0;
        }
    }

    //应用相关的参数显示条目
    public void render() {
        if (screenWidth == null) {
            // Uses the width of the whole display, not the width of this view, and caches it after
            // the first render.
            screenWidth = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        }

        if (screenWidth == null || screenWidth == 0) {
            Logger.logVerbose(logTag, "请设置本控件的width");
            return;
        }

        // render returns with no tabs built, which leaves the container null and selectItem
        // without children to work on.
        if (items == null || items.size() == 0) {
            Logger.logVerbose(logTag, "请添加选项标题内容");
            return;
        }

        //如果容器对象不存在，就初始化容器对象
        if (container == null) {
            container = new LinearLayout(context);
            container.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            container.setOrientation(LinearLayout.HORIZONTAL);
            addView(container);
        }

        //用条目View填充容器
        container.removeAllViews();
        // Every render clears and rebuilds the row, so each tab's highlight comes from
        // selectedIndex again.
        for (int i = 0; i < items.size(); i++) {
            final TabTextView item=new TabTextView(context);
            item.setText(items.get(i));
            // The tag is the tab's index in items and in the container, and taps pass it to
            // selectItem.
            item.setTag(i);//控件里面的位置tag是相同的
            item.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
            if(i==selectedIndex){
                item.select();
            }else{
                item.deselect();
            }
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem((Integer) item.getTag());
                }
            });
            container.addView(item);
        }
    }

    /**
     * 设置当前显示的条目
     * @param position 当前显示的条目在控件List里面的位置
     */
    public void selectItem(int position){
        // The container must exist here, so selectItem must not run before a render that built at
        // least one tab.
        Logger.logInfo(logTag, "getScrollX():" + getScrollX());
        //刷新条目视图
        for (int i = 0; i < container.getChildCount(); i++) {
            if (i == position) {
                ((TabTextView) container.getChildAt(i)).select();
            } else {
                ((TabTextView) container.getChildAt(i)).deselect();
            }
        }

        // If the tab's right edge is hidden, the row scrolls right by the hidden amount: with a
        // 300 px screen, widths 100, 120 and 150, scrollX 0 and position 2, the overflow is
        // 0+300-370=-70, so it scrolls 70. If neither edge is hidden, an exact left-edge fit
        // scrolls back by a third of the previous tab's width, and an exact right-edge fit scrolls
        // on by a third of the next tab's width.
        if (isLeftOverflow(position)) {
            //当前项左边超出屏幕左边
            //如果当前选择项的前面还有项，就直接显示前面那一项
            if (position > 0) {
                // For example, with widths 100 and 120, scrollX 150 and position 1, the left edge
                // is 100, so the row scrolls to 100 and then back by 33 to 67.
                scrollTo(getLeftEdge(position), 0);//滚动到当前位置的左边缘再向左移动前一条目宽度的1/3
                scrollBy(-container.getChildAt(position-1).getWidth()/3, 0);
            } else {
                scrollTo(getLeftEdge(position), 0);//滚动到当前位置的左边缘
            }
            Logger.logInfo(logTag + "~", "1");
        } else if (isRightEdgeHidden(position)) {
            //当前项右边超出屏幕右边
            if (position < items.size() - 1) {
                //当前项
                scrollBy(-getRightOverflow(position), 0);
                //再滚动后一条目宽度的1/3
                scrollBy(container.getChildAt(position+1).getWidth()/3, 0);
            } else {
                //当前项
                scrollBy(-getRightOverflow(position), 0);
            }
            Logger.logInfo(logTag + "~", "2");
        } else {
            //当前项是完全显示出来的水平方向排列的项
            //如果当前项之前还存在是没有滚动出去的，手动滚动过去
            if(getScrollDeltaBefore(position)==0){
                //表明前面的项已经滚动出去
                if(position>0){
                    //手动滚动回去前面一个项的宽度的1/3
                    scrollBy(-container.getChildAt(position-1).getWidth()/3, 0);
                }
            }else{
                //表明前面的项还存在
                if(getRightOverflow(position)==0){
                    //表明后面的项不存在或者已经被滚动出去，手动滚动过去
                    if(position<items.size()-1){
                        //手动滚动过去后面一个项的宽度的1/3
                        scrollBy(container.getChildAt(position+1).getWidth()/3, 0);
                    }
                }
            }
        }

        //调用监听器
        if (this.listener != null) {
            // Called after the scrolling on every selection, including a tap on the tab that is
            // already selected.
            this.listener.onOptionSelected(position);
        }
    }

    //获取滚动距离与当前选择项之前所有项宽度的差值
    private int getScrollDeltaBefore(int position){
        // A result of 0 means the tab's left edge is exactly at the left side of the view; a
        // negative result means some space is still showing to its left.
        int width=0;
        for(int j=0;j<position;j++){
            //所选择项之前的所有项的宽度
            width+=container.getChildAt(j).getWidth();
        }
        //滚动的距离和他们的差值就是被滚动出去的项的宽度的总合
        return getScrollX()-width;
    }

    //判断当前选择项的左边是否越过屏幕左边缘
    private boolean isLeftOverflow(int position) {
        // True only when the scroll offset is greater than the sum of the widths before the tab,
        // which means part of the tab is off the left edge.
        int width=0;
        for(int j=0;j<position;j++){
            //所选择项之前的所有项的宽度
            width+=container.getChildAt(j).getWidth();
        }
        //当前的X坐标大于当前选择项的左坐标，说明选择项的左边缘超出屏幕左边缘
        if(getScrollX()>width){
            Logger.logInfo(logTag, "当前选中项的左边超出了屏幕左边");
            return true;
        }else{
            Logger.logInfo(logTag, "当前选中项的左边没有超出屏幕左边");
            return false;
        }
    }

    //超出屏幕左边的距离就是滚动的距离
    private int getLeftEdge(int position){
        // The left edge of the tab in content coordinates, which is the scrollX that puts the tab
        // flush with the left side.
        int width=0;
        for(int j=0;j<position;j++){
            //所选择项之前的所有项的宽度
            width+=container.getChildAt(j).getWidth();
        }
        Logger.logInfo(logTag, "超出屏幕左边的值:" + width);
        return width;
    }

    //获取当前项的右边缘是否超出屏幕,前提条件是当前的项的宽度小于屏幕宽度
    private boolean isRightEdgeHidden(int position) {
        // Tabs at least as wide as the screen always count as not hidden, so they never take the
        // right-overflow branch.
        if (container.getChildAt(position).getWidth() < screenWidth) {
            int width=0;
            for(int j=0;j<position+1;j++){
                //所选择项及之前所有项的宽度
                width+=container.getChildAt(j).getWidth();
            }
            // scrollX plus the screen width is the visible right edge, and the width sum is the
            // tab's right edge; a negative difference means the tab ends past the screen.
            if (getScrollX() + screenWidth - width < 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    //获取屏幕右边缘与当前项右边缘的距离，为负时表示超出屏幕
    private int getRightOverflow(int position){
        // Positive results are free space to the right of the tab and negative results are the
        // hidden part; for example, scrollX 0, a 300 px screen and a width sum of 370 give -70.
        int width=0;
        for(int j=0;j<position+1;j++){
            //所选择项及之前所有项的宽度
            width+=container.getChildAt(j).getWidth();
        }
        Logger.logInfo(logTag, "超出屏幕左边的值:" + width);
        return getScrollX() + screenWidth - width;
    }

    //设置监听
    public void setOnOptionsItemClickListener(OnOptionsItemClickListener listener) {
        // Replaces any earlier listener; null stops the notifications.
        this.listener = listener;
    }
}

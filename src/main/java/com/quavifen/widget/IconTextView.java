/*
 * Shows text with a small icon inside it, at the start or the end. It adds a placeholder string to
 * the text and covers that string with an image span, so the icon takes the placeholder's place.
 * The icon bitmap is scaled to a square whose side is the height of the text's bounds. refreshIcon
 * re-applies the icon after setIcon, configureIcon or setContent, and an icon at the end can be
 * made tappable through IconClickSpan and the listener.
 */
package com.quavifen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.seldevo.android.R;

public class IconTextView extends TextView {

    private final String logTag = "IconTextView";
    private Context context;//上下文对象，用来访问系统资源
    //icon的位置类型，默认是开头
    private boolean iconAtEnd=false;
    private int iconResId = R.drawable.ic_launcher;//图标

    //图标的前缀与后缀
    private final String iconPrefixText="[图] ";
    /**
     * The image span covers only the bracketed part of each placeholder, so the space stays
     * visible as a gap between the icon and the text.
     */
    private final String iconSuffixText=" [图]";

    /**
     * Read only by the suffix path; an icon at the start is never tappable.
     */
    private boolean clickableIcon=false;//图标是否可以点击

    /**
     * 定义事件
     * 设置icon的点击事件
     */
    public interface IconClickListener{
        /**
         * 监听IconTextView事件
         * 点击了TextView里面的图标
         */
        void onIconClick();
    }

    public IconTextView(Context context) {
        this(context, null);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        //获取属性包里面的属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IconTextView);
        // The defaults are prefix placement, the launcher icon and a non-clickable icon.
        this.iconAtEnd=typedArray.getBoolean(R.styleable.IconTextView_iconTextIconEnd,false);
        this.iconResId = typedArray.getResourceId(R.styleable.IconTextView_iconTextIcon, R.drawable.ic_launcher);
        this.clickableIcon=typedArray.getBoolean(R.styleable.IconTextView_iconTextIconClickable,clickableIcon);
        typedArray.recycle();

        //应用之前读取的属性
        refreshIcon();
    }

    //设置TextView里面的图标
    public void setIcon(int iconResId) {
        // The new icon is decoded and drawn right away, at the same end of the text as before.
        this.iconResId = iconResId;
        refreshIcon();
    }

    //设置icon的状态参数
    public void configureIcon(int iconResId,boolean iconAtEnd){
        //设置内容
        this.iconResId=iconResId;
        // Both values change before the refresh, so the new icon appears at the new position in a
        // single pass.
        this.iconAtEnd=iconAtEnd;
        //刷新
        refreshIcon();
    }

    //刷新icon图标
    public void refreshIcon(){
        // Both paths read the text currently shown, so the placeholder they add is part of what
        // the next refresh reads.
        if(iconAtEnd){
            applySuffixIcon();
        }else{
            applyPrefixIcon();
        }
    }

    /**
     * Holds the text set through setContent, without any placeholder, while the displayed text
     * includes one.
     */
    private String content;
    public void setContent(String text){
        if(text==null){
            setText("");
            content="";
        }else{
            content=text;
            setText(text);
        }
        // The plain text is set first and refreshIcon then adds the placeholder and the icon span.
        refreshIcon();
    }

    public String getContent(){
        if(content==null){
            return "";
        }else{
            return content;
        }
    }

    //前置图像
    private void applyPrefixIcon() {
        // The text shown may already carry a prefix placeholder from an earlier refresh.
        String content = getText().toString();
        // If a placeholder is present, the first iconPrefixText.length() characters are replaced
        // by a fresh placeholder, so refreshing "[图] hi" gives "[图] hi" again rather than two
        // placeholders.
        if (content.equals("") || !content.contains(iconPrefixText)) {
            //如果原始内容为空或者不包含占位符，就直接拼接上icon占位符
            //把所有文本的头部放置一个占位符的字符串
            content = iconPrefixText + content;
        } else {
            //如果原始内容就包含了占位符，就先去掉占位符再重新拼接上占位符
            content = iconPrefixText + content.substring(iconPrefixText.length());
        }

        SpannableString spannableString = new SpannableString(content);
        int width;//图标的宽度
        int height;//图标的高度

        Paint paint = getPaint();
        if (paint != null) {
            Rect rect = new Rect();
            // Takes the bounds of the whole string, placeholder included, and uses their height
            // for both sides, so the icon is square and as tall as the tallest glyph.
            paint.getTextBounds(content, 0, content.length(), rect);
            width = rect.height();
            height = rect.height();
        } else {
            width = 0;
            height = 0;
        }

        // The resource is decoded again on every refresh and then scaled to the size measured
        // above.
        Bitmap iconBitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), iconResId), width, height);
        // The span is added only when a bitmap exists; without one the placeholder stays visible
        // as plain text.
        if (iconBitmap != null) {
            //在开头的占位符位置显示图标
            spannableString.setSpan(new CenteredImageSpan(context, iconBitmap), 0, iconPrefixText.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        setText(spannableString);
    }

    //设置图标是否可以点击，必须在前面调用
    public void setNeedClickIcon(boolean value){
        // Only stores the flag; it takes effect at the next refreshIcon, and only when the icon is
        // at the end.
        clickableIcon=value;
    }

    //后置图像
    private void applySuffixIcon() {
        // LinkMovementMethod is what sends taps to the ClickableSpan added below.
        if(clickableIcon){
            //设置TextView可以点击
            setMovementMethod(LinkMovementMethod.getInstance());
        }

        String text = getText().toString();
        //如果原始内容已经以占位符结尾，就先去掉占位符再重新拼接上占位符
        if (text.endsWith(iconSuffixText)) {
            // Strips an existing suffix placeholder so that repeated refreshes add only one; for
            // example, "hi [图]" becomes "hi" before " [图]" is added back.
            text = text.substring(0, text.length() - iconSuffixText.length());
        }
        String content=text+iconSuffixText;

        SpannableString spannableString = new SpannableString(content);
        int width;//图标的宽度
        int height;//图标的高度

        Paint paint = getPaint();
        if (paint != null) {
            Rect rect = new Rect();
            paint.getTextBounds(content, 0, content.length(), rect);
            width = rect.height();
            height = rect.height();
        } else {
            width = 0;
            height = 0;
        }

        Bitmap iconBitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), iconResId), width, height);
        // The span runs from text.length()+1 to the end, which skips the leading space; for text
        // "hi" the content is "hi [图]" and the icon covers indexes 3 to 6.
        if (iconBitmap != null) {
            //在末尾的占位符位置显示图标
            spannableString.setSpan(new CenteredImageSpan(context, iconBitmap), text.length()+1, text.length()+iconSuffixText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // The click span uses the same range as the image span, so only a tap on the icon
            // triggers it.
            if(clickableIcon){
                //设置图标可以点击
                spannableString.setSpan(new IconClickSpan(), text.length()+1, text.length()+iconSuffixText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        setText(spannableString);
    }

    /**
     * Turns a tap on the icon into a call to the registered listener.
     */
    private class IconClickSpan extends ClickableSpan{
        @Override
        public void onClick(View widget) {
            // A tap made before any listener is set is ignored.
            if(iconClickListener!=null){
                //处理图标的点击事件
                iconClickListener.onIconClick();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super is not called, so the span adds neither an underline nor the link colour, and
            // the icon area keeps the normal paint.
            ds.setUnderlineText(false);
        }
    }

    //监听器
    private IconClickListener iconClickListener;

    public void setOnIconTextViewIconClickListener(IconClickListener iconClickListener){
        this.iconClickListener=iconClickListener;
    }

    /**
     * 根据新的宽度和新的高度缩放图片
     * @param oldBitmap 源图片
     * @param newWidth 新的宽度，单位像素
     * @param newHeight 新的高度，单位像素
     * @return 新的图片
     */
    public Bitmap scaleBitmap(Bitmap oldBitmap,int newWidth,int newHeight){
        // oldBitmap must not be null, because its size is read straight away.
        int width = oldBitmap.getWidth();
        int height = oldBitmap.getHeight();

        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        // Width and height are scaled separately; for example, a 48 by 48 bitmap going to 30 by 30
        // gets a factor of 0.625 on each axis.
        float scaleHeight = ((float) newHeight) / height;

        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // The matrix scales from the top-left corner, and createBitmap uses it with filtering on
        // for smoother resampling.
        matrix.postScale(scaleWidth, scaleHeight);

        // 得到新的图片
        return  Bitmap.createBitmap(oldBitmap, 0, 0, width, height, matrix, true);
    }
}

/*
 * Horizontal row showing up to maxCount images from URL strings, each loaded through Glide with
 * centre cropping. The four entry points differ only in input type (List or array) and in whether
 * each image also gets a RotateTransformation built with the given degree. Every call removes all
 * children and rebuilds the row, so it never mixes old and new images. Images sit in equal-weight
 * slots, separated by fixed-width spacer Views that are sized from the x10 dimension read in the
 * constructor.
 */
package com.quavifen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldevo.android.R;
import com.bumptech.glide.Glide;
import com.quavifen.util.RotateTransformation;

import java.util.List;

/**
 * 用于展示多个动态图片---支持0-3。
 */
public class DynamicRoundImg extends LinearLayout{
    /**
     * Caps how many entries become images, and later entries are ignored. With 5 URLs, only
     * indices 0, 1 and 2 are shown.
     */
    private int maxCount = 3;
    /**
     * The constructor replaces this with the x10 dimension in pixels, so the literal 10 is never
     * used for a spacer.
     */
    private int spacing = 10;
    private Context context;

    public DynamicRoundImg(Context context) {
        this(context, null);
    }

    public DynamicRoundImg(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicRoundImg(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);
        spacing = this.getResources().getDimensionPixelSize(R.dimen.x10);
    }

    /**
     * Every set/setRotatedImages call first removes all children, so the row only holds the latest
     * input. A null input leaves one full-size ImageView; an empty, non-null input leaves no
     * children at all.
     */
    public void set(List<String> list){
        if(list == null){
            if(getChildCount() > 0) {
                removeAllViews();
            }
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(layoutParams);
            addView(imageView);
            Glide.with(context).load("").apply(new com.bumptech.glide.request.RequestOptions().dontAnimate().centerCrop()).thumbnail(0.1f).into(imageView);
        }else{
            // 移除当前所有图片
            if(getChildCount() > 0) {
                removeAllViews();
            }

            ImageView imageView;
            View v;
            // The loop stops at whichever is smaller, the list size or maxCount. A non-empty list
            // of 2 yields two images.
            for (int i = 0; i < list.size() && i < maxCount; i++) {
                imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                // Every image has weight 1 and the same MATCH_PARENT width, so all images end up
                // the same width, while the spacers keep their fixed width.
                layoutParams.weight = 1;
                imageView.setLayoutParams(layoutParams);
                addView(imageView);
                Glide.with(context).load(list.get(i)).apply(new com.bumptech.glide.request.RequestOptions().dontAnimate().centerCrop()).thumbnail(0.1f).into(imageView);
                // A spacer is added only between two shown images, never after the last one. For 2
                // URLs the children are image, spacer, image. For 5 URLs, i=2 fails i <
                // maxCount-1, giving image, spacer, image, spacer, image.
                if(i < list.size() - 1 && i < maxCount - 1) {
                    v = new View(context);
                    LinearLayout.LayoutParams layoutParams_ = new LinearLayout.LayoutParams(spacing, LayoutParams.MATCH_PARENT);
                    v.setLayoutParams(layoutParams_);
                    addView(v);
                }
            }
        }
    }

    /**
     * Follows the same rules as set(List) for clearing, the cap of maxCount, weights and spacers.
     * The only change is that each image's Glide options also carry a RotateTransformation built
     * with degree.
     */
    public void setRotatedImages(List<String> list, float degree){
        if(list == null){
            if(getChildCount() > 0) {
                removeAllViews();
            }
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView);
            Glide.with(context).load("").apply(new com.bumptech.glide.request.RequestOptions().dontAnimate().centerCrop()).thumbnail(0.1f).into(imageView);
        }else{
            // 移除当前所有图片
            if(getChildCount() > 0) {
                removeAllViews();
            }

            ImageView imageView;
            View v;
            for (int i = 0; i < list.size() && i < maxCount; i++) {
                imageView = new ImageView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1;
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                addView(imageView);
                Glide.with(context).load(list.get(i)).apply(new com.bumptech.glide.request.RequestOptions().dontAnimate().centerCrop().transform(new RotateTransformation(context, degree))).thumbnail(0.1f).into(imageView);
                if(i < list.size() - 1 && i < maxCount - 1) {
                    v = new View(context);
                    LinearLayout.LayoutParams layoutParams_ = new LinearLayout.LayoutParams(spacing, LayoutParams.MATCH_PARENT);
                    v.setLayoutParams(layoutParams_);
                    addView(v);
                }
            }
        }
    }

    /**
     * Array form of set(List), using array.length in place of list.size() for both the cap and the
     * spacer test.
     */
    public void set(String[] array){
        if(array == null){
            if(getChildCount() > 0) {
                removeAllViews();
            }
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView);
            Glide.with(context).load("").apply(new com.bumptech.glide.request.RequestOptions().dontAnimate().centerCrop()).thumbnail(0.1f).into(imageView);
        }else{
            // 移除当前所有图片
            if(getChildCount() > 0) {
                removeAllViews();
            }

            ImageView imageView;
            View v;
            // A zero-length, non-null array leaves the row with no children, because the loop body
            // never runs after removeAllViews.
            for (int i = 0; i < array.length && i < maxCount; i++) {
                imageView = new ImageView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1;
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                addView(imageView);
                Glide.with(context).load(array[i]).apply(new com.bumptech.glide.request.RequestOptions().dontAnimate().centerCrop()).thumbnail(0.1f).into(imageView);
                if(i < array.length - 1 && i < maxCount - 1) {
                    v = new View(context);
                    LinearLayout.LayoutParams layoutParams_ = new LinearLayout.LayoutParams(spacing, LayoutParams.MATCH_PARENT);
                    v.setLayoutParams(layoutParams_);
                    addView(v);
                }
            }
        }
    }

    /**
     * Array form of setRotatedImages(List, float).
     */
    public void setRotatedImages(String[] array, float degree){
        if(array == null){
            if(getChildCount() > 0) {
                removeAllViews();
            }
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView);
            Glide.with(context).load("").apply(new com.bumptech.glide.request.RequestOptions().dontAnimate().centerCrop()).thumbnail(0.1f).into(imageView);
        }else{
            // 移除当前所有图片
            if(getChildCount() > 0) {
                removeAllViews();
            }

            ImageView imageView;
            View v;
            for (int i = 0; i < array.length && i < maxCount; i++) {
                imageView = new ImageView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1;
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                addView(imageView);
                Glide.with(context).load(array[i]).apply(new com.bumptech.glide.request.RequestOptions().dontAnimate().centerCrop().transform(new RotateTransformation(context, degree))).thumbnail(0.1f).into(imageView);
                // The spacer test is the same as in the List form. Three or more entries give five
                // children: three images and two spacers.
                if(i < array.length - 1 && i < maxCount - 1) {
                    v = new View(context);
                    LinearLayout.LayoutParams layoutParams_ = new LinearLayout.LayoutParams(spacing, LayoutParams.MATCH_PARENT);
                    v.setLayoutParams(layoutParams_);
                    addView(v);
                }
            }
        }
    }

}

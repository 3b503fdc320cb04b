/*
 * Wraps one inflated RecyclerView row and lets adapter code fill it by child view id. Each setter
 * finds its child through getView, changes that view and returns the holder, so calls can be
 * chained. getView searches the row once per id and then serves the view from a cache kept by this
 * holder. Images load through Glide with one shared placeholder and error drawable. Text color can
 * come from either a raw color value or a color resource.
 */
package com.quavifen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.seldevo.android.R;
import com.bumptech.glide.Glide;
import com.quavifen.widget.TimeLineView;

public class CommonViewHolder extends RecyclerView.ViewHolder {

  /**
   * Glide shows this drawable while a request loads and when it fails, and setImageUrl shows it
   * directly for a null url.
   */
  private final int placeholderResId = R.drawable.user_default;
  private final int errorResId = R.drawable.user_default;
  /**
   * Maps a child view id to the view found under rootView. getView fills it lazily and it lasts as
   * long as the holder, so a recycled row skips repeated tree searches.
   */
  private SparseArray<View> viewCache;
  private View rootView;
  private Context context;
  protected int viewType;

  public CommonViewHolder(Context context, View rootView, ViewGroup parent) {
    super(rootView);
    this.context = context;
    this.rootView = rootView;
    this.viewCache = new SparseArray<>();
  }

  /**
   * Inflates layoutId with attachToRoot false, so parent only supplies layout params and
   * RecyclerView attaches the row itself.
   */
  public static CommonViewHolder create(Context context, ViewGroup parent, int layoutId) {
    View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
    return new CommonViewHolder(context, itemView, parent);
  }

  /**
   * Wraps a view that is already built, so no inflation happens.
   */
  public static CommonViewHolder create(Context context, View itemView) {
    return new CommonViewHolder(context, itemView, null);
  }

  public static CommonViewHolder inflate(Context context, ViewGroup parent, int layoutId) {
    View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
    return new CommonViewHolder(context, itemView, parent);
  }

  /**
   * The first call for an id runs findViewById on the row and caches the result. A missing id
   * caches null, so every later call for that id also returns null. The cast is unchecked, so
   * asking for the wrong view type fails with a ClassCastException at the caller's assignment.
   */
  @SuppressWarnings("unchecked")
  public <T extends View> T getView(int viewId) {
    View view = viewCache.get(viewId);
    if (view == null) {
      view = rootView.findViewById(viewId);
      viewCache.put(viewId, view);
    }
    return (T) view;
  }

  public View getItemView() {
    return rootView;
  }

  /**
   * Also forces the view to VISIBLE, which undoes an earlier setVisible(id, false) on a recycled
   * row.
   */
  public CommonViewHolder setText(int viewId, String text) {
    TextView view = getView(viewId);
    view.setVisibility(View.VISIBLE);
    view.setText(text);
    return this;
  }
  public CommonViewHolder setText(int viewId , SpannableStringBuilder builder){
    TextView view = getView(viewId);
    view.setVisibility(View.VISIBLE);
    view.setText(builder);
    return this;
  }

  /**
   * The view under viewId must be a TimeLineView.
   */
  public CommonViewHolder setTimelineMarker(int viewId , Drawable drawable){
      TimeLineView view = getView(viewId);
      view.setTimeLineMarker(drawable);
      return this;
  }
  public CommonViewHolder setImageUrl(int viewId, String imageUrl) {
    ImageView imageView = getView(viewId);
    // A null url cancels the row's last request and shows the placeholder instead of its image.
    if (imageUrl != null)
      Glide.with(context).load(imageUrl).apply(new com.bumptech.glide.request.RequestOptions().dontAnimate().centerCrop().placeholder(placeholderResId)
          .error(errorResId)).thumbnail(0.1F).into(imageView);
    else {
      Glide.with(context).clear(imageView);
      imageView.setImageResource(placeholderResId);
    }
    return this;
  }

  public CommonViewHolder setImageDrawable(int viewId, Drawable drawable) {
    ImageView imageView = getView(viewId);
    imageView.setImageDrawable(drawable);
    return this;
  }

  public CommonViewHolder setBackgroundColor(int viewId, int color) {
    View view = getView(viewId);
    view.setBackgroundColor(color);
    return this;
  }

  public CommonViewHolder setBackgroundResource(int viewId, int resId) {
    View view = getView(viewId);
    view.setBackgroundResource(resId);
    return this;
  }

  public CommonViewHolder setTextColor(int viewId, int color) {
    TextView view = getView(viewId);
    view.setTextColor(color);
    return this;
  }
  public CommonViewHolder setTextColorRes(int viewId, int colorRes) {
    TextView view = getView(viewId);
    // colorRes must be a color resource id. A raw ARGB value belongs in setTextColor.
    view.setTextColor(context.getResources().getColor(colorRes));
    return this;
  }
  @SuppressLint("NewApi")
  public CommonViewHolder setAlpha(int viewId, float value) {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
      getView(viewId).setAlpha(value);
    } else {
      // Older platforms lack View.setAlpha. A zero-length AlphaAnimation from value to value, kept
      // by setFillAfter, holds the view at that opacity instead.
      AlphaAnimation alpha = new AlphaAnimation(value, value);
      alpha.setDuration(0);
      alpha.setFillAfter(true);
      getView(viewId).startAnimation(alpha);
    }
    return this;
  }

  public CommonViewHolder setVisible(int viewId, boolean visible) {
    View view = getView(viewId);
    // False maps to GONE, so the view also gives up its layout space rather than just becoming
    // invisible.
    view.setVisibility(visible ? View.VISIBLE : View.GONE);
    return this;
  }

  public CommonViewHolder linkify(int viewId) {
    TextView view = getView(viewId);
    Linkify.addLinks(view, Linkify.ALL);
    return this;
  }

  /**
   * Applies the typeface to every listed id. With no ids, nothing changes.
   */
  public CommonViewHolder setTypeface(Typeface typeface, int... viewIds) {
    for (int viewId : viewIds) {
      TextView view = getView(viewId);
      view.setTypeface(typeface);
      // ORs in subpixel text rendering, so flags already set on the paint are kept.
      view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
    return this;
  }

  public CommonViewHolder setProgress(int viewId, int progress) {
    ProgressBar view = getView(viewId);
    view.setProgress(progress);
    return this;
  }

  /**
   * Max is set first because ProgressBar clamps progress to the current max. With max 100, setting
   * progress 150 before max 200 would leave it at 100.
   */
  public CommonViewHolder setProgressMax(int viewId, int progress, int max) {
    ProgressBar view = getView(viewId);
    view.setMax(max);
    view.setProgress(progress);
    return this;
  }

  public CommonViewHolder setMax(int viewId, int max) {
    ProgressBar view = getView(viewId);
    view.setMax(max);
    return this;
  }

  public CommonViewHolder setRating(int viewId, float rating) {
    RatingBar view = getView(viewId);
    view.setRating(rating);
    return this;
  }

  /**
   * Max is set before the rating, so the rating is applied against the new star count.
   */
  public CommonViewHolder setRatingMax(int viewId, float rating, int max) {
    RatingBar view = getView(viewId);
    view.setMax(max);
    view.setRating(rating);
    return this;
  }

  public CommonViewHolder setTag(int viewId, Object tag) {
    View view = getView(viewId);
    view.setTag(tag);
    return this;
  }

  /**
   * Android requires key to be an app resource id. Any other int makes View.setTag throw.
   */
  public CommonViewHolder setTag(int viewId, int key, Object tag) {
    View view = getView(viewId);
    view.setTag(key, tag);
    return this;
  }

  /**
   * The view must implement Checkable, or the cast throws.
   */
  public CommonViewHolder setChecked(int viewId, boolean checked) {
    Checkable view = (Checkable) getView(viewId);
    view.setChecked(checked);
    return this;
  }

  public CommonViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
    View view = getView(viewId);
    view.setOnClickListener(listener);
    return this;
  }

  public CommonViewHolder setOnTouchListener(int viewId, View.OnTouchListener listener) {
    View view = getView(viewId);
    view.setOnTouchListener(listener);
    return this;
  }

  public CommonViewHolder setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
    View view = getView(viewId);
    view.setOnLongClickListener(listener);
    return this;
  }
}

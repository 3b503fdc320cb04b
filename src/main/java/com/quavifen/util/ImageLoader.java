package com.quavifen.util;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public class ImageLoader {


    /**
     * Shows placeholder while loading and error on failure. A null or empty path sets placeholder
     * directly and starts no request. Non-GIF images are center-cropped, then passed through
     * CircleTransform, with a tenth-size thumbnail shown first.
     */
    public static void loadImageWithPlaceholder(ImageView imageView,
                                                String path,
                                                int placeholder,
                                                int error) {
        if (TextUtils.isEmpty(path)) {
            imageView.setImageResource(placeholder);
            return;
        }

        // Bare paths are treated as local files
        if (!path.startsWith("http") && !path.startsWith("file")) {
            path = "file://" + path;
        }

        // The suffix check is case-sensitive, so "a.GIF" takes the drawable branch with its crop
        // and transform.
        if (path.endsWith(".gif")) {
            // DiskCacheStrategy.RESOURCE stores the decoded GIF in the disk cache, and dontAnimate
            // turns off Glide's transition from placeholder to image.
            Glide.with(imageView.getContext())
                    .asGif()
                    .apply(RequestOptions.placeholderOf(placeholder)
                            .error(error)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .dontAnimate())
                    .load(path)
                    .into(imageView);
        } else {
            Glide.with(imageView.getContext())
                    .asDrawable()
                    .apply(RequestOptions.placeholderOf(placeholder)
                            .error(error)
                            .centerCrop()
                            .transform(new CircleTransform(imageView.getContext())))
                    .thumbnail(0.1F)
                    .load(path)
                    .into(imageView);
        }
    }


    /**
     * A null or empty path returns without touching imageView, so any image already shown stays.
     * No placeholder, error image or transform is applied.
     */
    public static void loadImage(ImageView imageView, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (!path.startsWith("http") && !path.startsWith("file")) {
            path = "file://" + path;
        }
        if (path.endsWith(".gif")) {
            Glide.with(imageView.getContext())
                    .asGif()
                    .load(path)
                    .into(imageView);
        } else {
            Glide.with(imageView.getContext())
                    .asDrawable()
                    .thumbnail(0.1F)
                    .apply(new RequestOptions().dontAnimate())
                    .load(path)
                    .into(imageView);
        }
    }

    private void loadImageWithListener(ImageView imageView, String path) {
        Glide.with(imageView.getContext())
                .load(path)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(2000))
                .apply(new RequestOptions().fitCenter())
                .into(imageView);
    }

}

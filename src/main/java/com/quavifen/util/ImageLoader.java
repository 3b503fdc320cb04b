package com.quavifen.util;

import android.graphics.drawable.Drawable;
import android.support.annotation.ag;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.h;
import com.bumptech.glide.request.a.n;
import com.bumptech.glide.request.g;

public class ImageLoader {


    public static void loadImageWithPlaceholder(ImageView imageView,
                                                String path,
                                                int placeholder,
                                                int error) {
        // An empty or null path shows the placeholder and starts no request.
        if (TextUtils.isEmpty(path)) {
            imageView.setImageResource(placeholder);
            return;
        }

        // Bare paths are treated as local files
        if (!path.startsWith("http") && !path.startsWith("file")) {
            path = "file://" + path;
        }
        String CORNER_TYPE = ".gif";

        // The suffix test is case-sensitive, so ".GIF" takes the other branch.
        if (path.endsWith(CORNER_TYPE)) {
            Glide.with(imageView.getContext())
                    .i()
                    .b(g.r(placeholder)
                            .o(error)
                            .c(h.d)
                            .E())
                    .b(path)
                    .a(imageView);
        } else {
            Glide.with(imageView.getContext())
                    .j()
                    .b(g.r(placeholder)
                            .o(error)
                            .w()
                            .e(new CircleTransform(imageView.getContext())))
                    .c(0.1F)
                    .b(path)
                    .a(imageView);
        }
    }


    public static void loadImage(ImageView imageView, String path) {
        // Unlike loadImageWithPlaceholder, an empty path leaves whatever the view already shows.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (!path.startsWith("http") && !path.startsWith("file")) {
            path = "file://" + path;
        }
        if (path.endsWith(".gif")) {
            Glide.with(imageView.getContext())
                    .i()
                    .b(path)
                    .a(imageView);
        } else {
            Glide.with(imageView.getContext())
                    .j()
                    .c(0.1F)
                    .b(new g().E())
                    .b(path)
                    .a(imageView);
        }
    }

    private void loadImageWithListener(ImageView imageView, String path) {
        Glide.with(imageView.getContext())
                .b(path)
                .b(new com.bumptech.glide.request.f<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@ag GlideException e, Object model, n<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, n<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .b(new com.bumptech.glide.load.resource.b.c().c(2000))
                .b(new g().y())
                .a(imageView);
    }

}

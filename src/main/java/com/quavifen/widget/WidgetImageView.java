/*
 * ImageView subclass that has only the constructor taking a Context.
 */
package com.quavifen.widget;

import android.content.Context;
import android.widget.ImageView;

public class WidgetImageView extends ImageView {

    public WidgetImageView(Context context) {
        super(context);
    }

}

/*
 * Stand-in for the ad SDK's banner view, which cannot be had here: a layout holding one solid
 * coloured placeholder of the banner's size in dp, in place of an ad.
 */
package com.taltator.addapptr;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BannerPlacementLayout extends FrameLayout {
    BannerPlacementLayout(Context context, int widthDp, int heightDp, int color) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        View placeholder = new View(context);
        placeholder.setBackgroundColor(color);
        addView(placeholder, new LayoutParams(Math.round(widthDp * density), Math.round(heightDp * density)));
    }

    /**
     * Frees the banner: it leaves the screen and its placeholder is dropped.
     */
    public void destroy() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
    }
}

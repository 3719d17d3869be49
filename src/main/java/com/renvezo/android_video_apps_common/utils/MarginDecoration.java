/*
 * Item decoration for RecyclerView that reads the activity_horizontal_margin dimension when it is
 * built, yet sets every item's offsets to zero on all four sides.
 */
package com.renvezo.android_video_apps_common.utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvezo.android_video_apps_common.R;

public class MarginDecoration extends RecyclerView.ItemDecoration {

    private int margin;

    public MarginDecoration(Context context) {
        // Converts the dimension to whole pixels for the current display density.
        margin = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
    }
}

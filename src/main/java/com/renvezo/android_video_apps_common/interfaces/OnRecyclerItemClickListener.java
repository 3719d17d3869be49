/*
 * Row click callback: MinimalPostViewHolder passes the clicked view and getAdapterPosition(),
 * which can be -1.
 */
package com.renvezo.android_video_apps_common.interfaces;

import android.view.View;

public interface OnRecyclerItemClickListener {
    void onItemClick(View view, int position);
}

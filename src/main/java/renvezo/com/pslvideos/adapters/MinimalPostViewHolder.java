package renvezo.com.pslvideos.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvezo.android_video_apps_common.interfaces.OnRecyclerItemClickListener;

import renvezo.com.pslvideos.R;

/**
 * Holder of a realm_minimal_post_list_item row (title, name, length and picture) or of a
 * realm_photo_grid_item cell (title and picture). A click on the row reports its adapter position.
 */
class MinimalPostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    final TextView titleView;
    final TextView userView;
    final TextView timeView;
    final ImageView imageView;
    private final OnRecyclerItemClickListener listener;

    MinimalPostViewHolder(View itemView, OnRecyclerItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        titleView = (TextView) itemView.findViewById(R.id.post_title_tv);
        userView = (TextView) itemView.findViewById(R.id.from_name_tv);
        timeView = (TextView) itemView.findViewById(R.id.video_time_tv);
        imageView = (ImageView) itemView.findViewById(R.id.post_image_iv);
        itemView.findViewById(R.id.post_container).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        listener.onItemClick(view, getAdapterPosition());
    }
}

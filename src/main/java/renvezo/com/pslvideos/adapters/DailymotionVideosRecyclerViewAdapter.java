/*
 * RecyclerView adapter over an in-memory list of VineVideoModel items that is filled page by page.
 * clearAll empties it, addAll appends a page and announces only the inserted range, and getItem
 * lets the click listener map a position back to its video. Each row uses the shared
 * MinimalPostViewHolder layout with a title, a user, a formatted length and a thumbnail.
 */
package renvezo.com.pslvideos.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renvezo.android_video_apps_common.interfaces.OnRecyclerItemClickListener;
import com.renvezo.android_video_apps_common.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import renvezo.com.pslvideos.R;
import renvezo.com.pslvideos.models.VineVideoModel;

/**
 * Lists videos straight from an API response (search results and category pages), not from the
 * store.
 */
public class DailymotionVideosRecyclerViewAdapter extends RecyclerView.Adapter<MinimalPostViewHolder> {

    private final Context context;
    private final OnRecyclerItemClickListener listener;
    /**
     * The adapter owns this list and changes it only through clearAll and addAll, so each change
     * is followed by the matching notify call.
     */
    private final List<VineVideoModel> videos = new ArrayList<>();

    public DailymotionVideosRecyclerViewAdapter(Context context, OnRecyclerItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public VineVideoModel getItem(int position) {
        return videos.get(position);
    }

    public void clearAll() {
        videos.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<VineVideoModel> newVideos) {
        // Example: with 20 items held and a page of 10 added, start is 20 and rows 20 to 29 are
        // announced as inserted, so the rows already shown are not rebound.
        int start = videos.size();
        videos.addAll(newVideos);
        notifyItemRangeInserted(start, newVideos.size());
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public MinimalPostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MinimalPostViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.realm_minimal_post_list_item, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(MinimalPostViewHolder holder, int position) {
        VineVideoModel video = videos.get(position);
        holder.titleView.setText(video.getVideoTitle());
        holder.userView.setText(video.getUser());
        // The duration is turned into a Double before it is formatted, so it has to hold a number.
        holder.timeView.setText(AppUtils.convertFacebookVideoLength(Double.valueOf(video.getDuration())));
        // Thumbnails load at the 480 size and are cached on disk in both source and resized form,
        // so scrolling back does not fetch them again.
        Glide.with(context)
                .load(video.getThumb().getThumbnail480Url())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.imageView);
    }
}

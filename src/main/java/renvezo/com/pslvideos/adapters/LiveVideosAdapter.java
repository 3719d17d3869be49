/*
 * Adapter that shows live streams in the shared MinimalPostViewHolder rows: title, user, a fixed
 * live label in place of a length, and the thumbnail. It renders the list it was given, and
 * getLiveVideo lets the click listener turn a position into its stream.
 */
package renvezo.com.pslvideos.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.renvezo.android_video_apps_common.interfaces.OnRecyclerItemClickListener;

import java.util.List;

import renvezo.com.pslvideos.R;
import renvezo.com.pslvideos.models.LiveApiResponse;

/**
 * Lists the live streams of video.php.
 */
public class LiveVideosAdapter extends RecyclerView.Adapter<MinimalPostViewHolder> {

    private final Context context;
    /**
     * The caller's list is kept by reference, so any change made to it outside this adapter must
     * be followed by a notify call on the adapter.
     */
    private final List<LiveApiResponse> liveVideos;
    private final OnRecyclerItemClickListener listener;

    public LiveVideosAdapter(Context context, List<LiveApiResponse> liveVideos, OnRecyclerItemClickListener listener) {
        this.context = context;
        this.liveVideos = liveVideos;
        this.listener = listener;
    }

    public LiveApiResponse getLiveVideo(int position) {
        return liveVideos.get(position);
    }

    @Override
    public int getItemCount() {
        return liveVideos.size();
    }

    @Override
    public MinimalPostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MinimalPostViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.realm_minimal_post_list_item, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(MinimalPostViewHolder holder, int position) {
        LiveApiResponse liveVideo = liveVideos.get(position);
        holder.titleView.setText(liveVideo.getTitle());
        holder.userView.setText(liveVideo.getUser());
        holder.timeView.setText(R.string.live);
        // Unlike the Dailymotion list, this sets no disk cache strategy, so Glide's default
        // applies.
        Glide.with(context).load(liveVideo.getThumbnail()).into(holder.imageView);
    }
}

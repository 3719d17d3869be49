package renvezo.com.pslvideos.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvezo.android_video_apps_common.interfaces.OnRecyclerItemClickListener;

import java.util.List;

import renvezo.com.pslvideos.R;
import renvezo.com.pslvideos.models.LiveApiResponse;

/**
 * Lists the live streams of video.php.
 */
public class LiveVideosAdapter extends RecyclerView.Adapter<LiveVideosAdapter.LiveViewHolder> {

    private final Context context;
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
    public LiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LiveViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.realm_minimal_post_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(LiveViewHolder holder, int position) {
        LiveApiResponse liveVideo = liveVideos.get(position);
        holder.titleView.setText(liveVideo.getTitle());
        holder.userView.setText(liveVideo.getUser());
        holder.timeView.setText(R.string.live);
        Glide.with(context).load(liveVideo.getThumbnail()).into(holder.imageView);
    }

    class LiveViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleView;
        private final TextView userView;
        private final TextView timeView;
        private final ImageView imageView;

        LiveViewHolder(View itemView) {
            super(itemView);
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
}

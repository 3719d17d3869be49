/*
 * Binds Realm video models into a compact RecyclerView list, showing the title, the user, a
 * formatted duration and a thumbnail loaded with Glide. The thumbnail size comes from the
 * "thumbnail_size" preference read once in the constructor, so a changed setting applies only to a
 * new adapter. Taps on the post container go to the item click listener with the tapped row's
 * adapter position.
 */
package renvezo.com.pslvideos.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renvezo.android_video_apps_common.interfaces.OnDownloadClickListener;
import com.renvezo.android_video_apps_common.interfaces.OnFavouriteClickListener;
import com.renvezo.android_video_apps_common.interfaces.OnRecyclerItemClickListener;
import com.renvezo.android_video_apps_common.interfaces.OnShareClickListener;
import com.renvezo.android_video_apps_common.utils.AppUtils;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import renvezo.com.pslvideos.R;
import renvezo.com.pslvideos.models.VineVideoModel;

public class RealmVideosAdapterMinimal extends RealmRecyclerViewAdapter<VineVideoModel, RealmVideosAdapterMinimal.VideoPostsViewHolder> {

    private final OnRecyclerItemClickListener itemClickListener;
    private final OnFavouriteClickListener favouriteListener;
    private final OnShareClickListener shareListener;
    private final OnDownloadClickListener downloadListener;

    private final Calendar calendar;

    /**
     * "1", "2" or "3" select the base, 480 or 720 thumbnail URL; "3" is the default when the
     * preference is not set.
     */
    private final String thumbSize;
    /**
     * Scratch fields that each bind overwrites.
     */
    private VineVideoModel video;
    private String thumbUrl;
    private SimpleDateFormat dateFormat;



    public RealmVideosAdapterMinimal(@NonNull Context context, @Nullable OrderedRealmCollection<VineVideoModel> data, boolean autoUpdate,
                              OnRecyclerItemClickListener itemClickListener,
                              OnFavouriteClickListener favouriteListener,
                              OnShareClickListener shareListener,
                              OnDownloadClickListener downloadListener) {
        super(context, data, autoUpdate);
        this.itemClickListener = itemClickListener;

        calendar = Calendar.getInstance();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        thumbSize = sp.getString("thumbnail_size", "3");

        this.shareListener = shareListener;
        this.favouriteListener = favouriteListener;
        this.downloadListener = downloadListener;
    }

    @Override
    public VideoPostsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoPostsViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.realm_minimal_post_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoPostsViewHolder holder, int position) {
        // This list has no ad rows, so each position maps straight to a data item.
        video = getData().get(position);
        holder.titleView.setText(video.getVideoTitle());
        holder.userView.setText(video.getUser());
        // The duration goes through Double.valueOf and AppUtils turns it into display text.
        holder.timeView.setText(AppUtils.convertFacebookVideoLength(Double.valueOf(video.getDuration())));


        // With the default "3", the 720 URL is loaded.
        switch (thumbSize) {
            case "1":
                thumbUrl = video.getThumb().getThumbnailUrl();
                break;

            case "2":
                thumbUrl = video.getThumb().getThumbnail480Url();
                break;

            case "3":
                thumbUrl = video.getThumb().getThumbnail720Url();
                break;
        }

        // into replaces any earlier request for this ImageView, so a recycled row does not keep
        // another video's thumbnail.
        Glide.with(context)
                .load(thumbUrl)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.imageView);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

    }

    /**
     * Holder for one compact row; its views are looked up once when it is created.
     */
    public class VideoPostsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView titleView;
        private ImageView imageView;

        private TextView timeView;
        private TextView userView;

        private void bindViews(View root) {
            titleView = (TextView) root.findViewById(R.id.post_title_tv);
            imageView = (ImageView) root.findViewById(R.id.post_image_iv);
            timeView = (TextView) root.findViewById(R.id.video_time_tv);
            userView = (TextView) root.findViewById(R.id.from_name_tv);
        }

        public VideoPostsViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);

            // Only the post_container view gets the listener, so taps elsewhere in the row are not
            // forwarded.
            itemView.findViewById(R.id.post_container).setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.post_container) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the item was
                // removed but not yet laid out, and the listener receives that value.
                itemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}

/*
 * Binds Realm video models into a RecyclerView with favourite, share and download buttons, and
 * replaces some rows with native ad views passed in through addNativeAds. The constructor reads
 * the thumbnail size preference, a Realm instance and the ad spacing from Firebase Remote Config
 * once. onCreateViewHolder makes either an ad holder or a video holder with hashtag links in its
 * title. onBindViewHolder works out the row type again and either moves an ad into place or calls
 * bindVideo, which also writes to Realm when a video marked downloaded has no local file. Taps
 * inside a video row go by view id to one of four listeners.
 */
package renvezo.com.pslvideos.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renvezo.android_video_apps_common.interfaces.OnDownloadClickListener;
import com.renvezo.android_video_apps_common.interfaces.OnFavouriteClickListener;
import com.renvezo.android_video_apps_common.interfaces.OnRecyclerItemClickListener;
import com.renvezo.android_video_apps_common.interfaces.OnShareClickListener;
import com.renvezo.android_video_apps_common.utils.AppUtils;
import com.renvezo.android_video_apps_common.utils.CommonConsts;
import com.volokh.danylo.hashtaghelper.HashTagHelper;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import renvezo.com.pslvideos.DailymotionVideosActivity;
import renvezo.com.pslvideos.GlobalApplication;
import renvezo.com.pslvideos.R;
import renvezo.com.pslvideos.models.VineVideoModel;

/**
 * Video list adapter with favourite, share and download buttons. Every adFrequency-th row (never
 * row 0) that has an ad view is a native ad instead of a video.
 */
public class RealmVideosRVAdapter extends RealmRecyclerViewAdapter<VineVideoModel, RecyclerView.ViewHolder> {


    private final OnRecyclerItemClickListener itemClickListener;
    private final OnFavouriteClickListener favouriteListener;
    private final OnShareClickListener shareListener;
    private final OnDownloadClickListener downloadListener;

    /**
     * Set to the created date in bindVideo, so month and year lengths come from the month and year
     * the video was made.
     */
    private final Calendar calendar;

    /**
     * "1", "2" or "3" select the base, 480 or 720 thumbnail URL; "3" is the default.
     */
    private final String thumbSize;
    /**
     * Scratch values that each bindVideo call overwrites, so binds must run one at a time.
     */
    private VineVideoModel video;
    private String thumbUrl;
    private SimpleDateFormat dateFormat;
    private Date createdDate;
    private int daysAgo;
    private int minutesAgo;
    private int hoursAgo;
    private int yearsAgo;
    /**
     * Local copy path for the current video; null when the external files directory can't be read.
     */
    private File offlineFile = null;
    /**
     * Used to clear the downloaded flag when the local file is gone.
     */
    private Realm realm;
    private VineVideoModel selectedVideo;
    private final long adFrequency;
    /**
     * Row k times adFrequency shows the ad at index k minus 1, so the first ad in the list fills
     * the first ad row.
     */
    private ArrayList<NativeExpressAdView> adViews;
    private NativeExpressAdViewHolder adViewHolder;
    private NativeExpressAdView adView;
    private ViewGroup adContainer;

    public static final int ITEM_TYPE_VIDEO = 0;
    public static final int ITEM_TYPE_AD = 1;
    /**
     * These hold the last holder and helper created; each new video holder gets its own helper.
     */
    private VideoPostsViewHolder videoHolder;
    private HashTagHelper hashTagHelper;



    public RealmVideosRVAdapter(@NonNull Context context, @Nullable OrderedRealmCollection<VineVideoModel> data, boolean autoUpdate,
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
        realm = GlobalApplication.getRealmInstance(context);

        adViews = new ArrayList<>();
        adFrequency = FirebaseRemoteConfig.getInstance().getLong(CommonConsts.REMOTE_CONFIG_RECYCLER_VIEW_NATIVE_AD_FREQUENCY);
    }

    /**
     * Appends and does not notify the RecyclerView; rows already bound keep their type until the
     * caller triggers a refresh.
     */
    public void addNativeAds(ArrayList<NativeExpressAdView> tempAdViews) {
        adViews.addAll(tempAdViews);
    }

    public int getNativeAdsSize() {
        return adViews.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case ITEM_TYPE_AD:
                holder = new NativeExpressAdViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.realm_post_ad_item, parent, false));
                break;
            default:
                videoHolder = new VideoPostsViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.realm_post_list_item, parent, false));
                // hashtags in the title open the Dailymotion videos screen
                hashTagHelper = HashTagHelper.Creator.create(parent.getContext().getResources().getColor(R.color.accent), new HashTagHelper.OnHashTagClickListener() {
                    @Override
                    public void onHashTagClicked(String hashTag) {
                        DailymotionVideosActivity.start(context, hashTag);
                    }
                });

                // Attaches the helper to this holder's title, so every new row gets clickable
                // hashtags.
                hashTagHelper.handle(videoHolder.titleView);
                holder = videoHolder;
                break;
        }

        return holder;
    }

    /**
     * Here the ad count check uses >=. With adFrequency 5 and two ads, rows 5 and 10 are ads and
     * row 15 is a video.
     */
    @Override
    public int getItemViewType(int position) {
        // With adFrequency 5, rows 5, 10, 15… are ads while an ad view is there for them. The
        // data item at an ad's index is not bound.
        return  position != 0 && position %adFrequency == 0 && adViews.size() >= position / adFrequency ? ITEM_TYPE_AD : ITEM_TYPE_VIDEO;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case ITEM_TYPE_AD:
                try {
                    adViewHolder = (NativeExpressAdViewHolder) holder;
                    // This is the same bound as in getItemViewType, and the position here is a
                    // nonzero multiple of adFrequency, so the index below stays inside the list.
                    if (adViews.size() != 0 && adViews.size() >= position / adFrequency) {
                        // With adFrequency 5, row 5 takes index 0 and row 10 takes index 1.
                        adView = adViews.get((int) (position / adFrequency) - 1);
                        adContainer = (ViewGroup) adViewHolder.itemView;
                        // Clears whatever ad this recycled container showed before.
                        adContainer.removeAllViews();
                        // A view can have only one parent, so the ad is detached from its last row
                        // before addView, which would otherwise throw IllegalStateException.
                        if (adView.getParent() != null) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }
                        adContainer.addView(adView);
                    } else {
                        // With no ad to show, the row is collapsed to zero height.
                        adViewHolder.itemView.getLayoutParams().height = 0;
                        adViewHolder.itemView.requestLayout();
                    }
                } catch (Exception e) {
                    // Any failure while placing the ad also collapses the row.
                    adViewHolder.itemView.getLayoutParams().height = 0;
                    adViewHolder.itemView.requestLayout();
                }
                break;
            default:
                bindVideo((VideoPostsViewHolder) holder, position);
                break;
        }
    }

    /**
     * Fills one video row in this order: local file check, text, thumbnail, favourite icon,
     * download controls, then the age label. position must index getData() directly, because the
     * Realm write below reads the item by it.
     */
    private void bindVideo(final VideoPostsViewHolder holder, final int position) {
        video = getData().get(position);

        try {
            // getExternalFilesDir returns null when shared storage is unavailable. The resulting
            // exception is caught and offlineFile becomes null, so the row shows the plain
            // download icon.
            offlineFile = new File(context.getExternalFilesDir(null).getPath() + "/" + video.getVideoId());
        } catch (Exception e) {
            offlineFile = null;
            e.printStackTrace();
        }
        holder.titleView.setText(video.getVideoTitle());
        holder.userView.setText(video.getUser());
        holder.timeView.setText(AppUtils.convertFacebookVideoLength(Double.valueOf(video.getDuration())));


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

        //if the video is bookmarked then favourite icon will be filled
        //else it'll be normal empty bookmark
        if (video.getFavourite()) {
            holder.favouriteView.setImageResource(R.drawable.ic_favorite_accent_24dp);
        } else {
            holder.favouriteView.setImageResource(R.drawable.ic_favorite_black_24dp);
        }

        // Providers "YT" and "DM" hide the download controls entirely; every other provider shows
        // them.
        if (!video.getProvider().equals("YT")  && !video.getProvider().equals("DM") ) {
            holder.downloadView.setVisibility(View.VISIBLE);

            // While a download runs, the button is swapped for the progress bar.
            if (video.isDownloadInProgress()) {
                holder.downloadView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.downloadView.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                // A file named after the video id in the app's external files directory means the
                // video is saved on the device.
                if (offlineFile != null && offlineFile.exists()) {
                    holder.downloadView.setImageResource(R.drawable.ic_offline_pin_acccent_24dp);
                } else {
                    holder.downloadView.setImageResource(R.drawable.ic_file_download_white_24dp);

                    // The model says downloaded but the file is missing, so the flag is cleared to
                    // match the disk. executeTransaction runs the write synchronously on this
                    // thread; with autoUpdate on, the change can make Realm refresh the adapter.
                    if (video.getDownloaded()) {
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // The item is read again by position inside the transaction; the
                                // Realm passed in shadows the field.
                                selectedVideo = getData().get(position);
                                selectedVideo.setDownloaded(false);
                            }
                        });
                    }
                }
            }
        } else {
            holder.downloadView.setVisibility(View.GONE);
        }

        // The time is formatted and parsed back in the device zone, so the ages below are counted
        // from the instant the video was created.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String createdDateString = dateFormat.format(video.getCreatedTime());

        try {
            createdDate = dateFormat.parse(createdDateString);
            calendar.setTime(createdDate);

            // AppUtils decides how whole days, hours and minutes are counted; the steps below pick
            // the coarsest unit that fits.
            daysAgo = AppUtils.daysBetween(createdDate, Calendar.getInstance().getTime());

            if (daysAgo == 0) {
                hoursAgo = AppUtils.hoursBetween(createdDate, Calendar.getInstance().getTime());

                // With 0 days, 0 hours and 30 minutes, the label is "30 minutes ago"; 1 minute or
                // less gives "Just Now".
                if (hoursAgo <= 0) {
                    minutesAgo = AppUtils.minutesBetween(createdDate, Calendar.getInstance().getTime());
                    if (minutesAgo <= 1) {
                        holder.createdTimeView.setText("Just Now");
                    } else {
                        holder.createdTimeView.setText(minutesAgo + " minutes ago");
                    }
                } else {
                    holder.createdTimeView.setText(hoursAgo + " hours ago");
                }

            } else if (daysAgo < 7) {
                holder.createdTimeView.setText(daysAgo + " day ago");
            } else if (daysAgo < calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                holder.createdTimeView.setText((daysAgo / 7) + " weeks ago");
            } else if (daysAgo < calendar.getActualMaximum(Calendar.DAY_OF_YEAR)) {
                holder.createdTimeView.setText("last " + CommonConsts.FULL_MONTH_FORMATTER.format(calendar.getTime()));
            } else {
                // Years are whole numbers: 800 days gives 2, so "2 years ago"; 365 days with a
                // non-leap creation year gives "1 year ago".
                yearsAgo = daysAgo / 365;

                if (yearsAgo == 1) {
                    holder.createdTimeView.setText(yearsAgo + " year ago");
                } else {
                    holder.createdTimeView.setText(yearsAgo + " years ago");
                }

            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holder for a full video row. Its views are looked up once, and taps on the row, favourite,
     * share and download views all go to onClick.
     */
    public class VideoPostsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView titleView;
        private ImageView imageView;

        private TextView timeView;
        private ImageView fromImageView;
        private TextView userView;
        private TextView createdTimeView;
        private ImageView favouriteView;
        private ImageView shareView;
        private ImageView downloadView;
        private ProgressBar progressBar;


        private void bindViews(View root) {
            titleView = (TextView) root.findViewById(R.id.post_title_tv);
            // LinkMovementMethod lets the hashtag spans in the title respond to taps.
            titleView.setMovementMethod(LinkMovementMethod.getInstance());

            imageView = (ImageView) root.findViewById(R.id.post_image_iv);
            timeView = (TextView) root.findViewById(R.id.video_time_tv);
            createdTimeView = (TextView) root.findViewById(R.id.video_created_time_tv);
            fromImageView = (ImageView) root.findViewById(R.id.from_image_iv);
            userView = (TextView) root.findViewById(R.id.from_name_tv);
            favouriteView = (ImageView) root.findViewById(R.id.favourite_video_iv);
            shareView = (ImageView) root.findViewById(R.id.share_video_iv);
            downloadView = (ImageView) root.findViewById(R.id.download_file_iv);
            progressBar = (ProgressBar) root.findViewById(R.id.download_progress_indicator);
        }

        public VideoPostsViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);

            itemView.setOnClickListener(this);
            favouriteView.setOnClickListener(this);
            shareView.setOnClickListener(this);
            downloadView.setOnClickListener(this);

        }


        @Override
        public void onClick(View v) {
            // A row tap passes getLayoutPosition, the position as the user sees it. The buttons
            // pass getAdapterPosition, which follows the latest data and is -1 while the item is
            // pending removal.
            if (v.getId() == itemView.getId()) {
                itemClickListener.onItemClick(v, getLayoutPosition());
            } else if (v.getId() == favouriteView.getId()) {
                favouriteListener.onFavouriteClick(getAdapterPosition());
            } else if (v.getId() == shareView.getId()) {
                shareListener.onShareClick(getAdapterPosition());
            } else if (v.getId() == downloadView.getId()){
                downloadListener.onDownloadClick(getAdapterPosition());
            }
        }
    }
}

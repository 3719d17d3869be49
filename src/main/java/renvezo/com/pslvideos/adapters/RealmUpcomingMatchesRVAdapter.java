/*
 * Shows a Realm-backed list of matches in a RecyclerView and swaps some rows for native ad views
 * that callers hand in through addNativeAds. The constructor fixes the device time zone, a "today"
 * reference and the ad spacing read from Firebase Remote Config, and these do not change for the
 * adapter's life. onCreateViewHolder picks an ad or match layout from getItemViewType.
 * onBindViewHolder works out the type again, then either moves an ad view into the row or calls
 * bindMatch. Calendars, the day difference and the current ad references are fields that every
 * bind reuses, so binds must run one at a time.
 */
package renvezo.com.pslvideos.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renvezo.android_video_apps_common.interfaces.OnRecyclerItemClickListener;
import com.renvezo.android_video_apps_common.utils.CommonConsts;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;

import renvezo.com.pslvideos.R;
import renvezo.com.pslvideos.upcoming_matches_model.Match;
import renvezo.com.pslvideos.utils.Consts;

/**
 * Adapter for upcoming or past matches from a Realm collection. Every adFrequency-th row (never
 * row 0) that has an ad view is a native ad instead of a match.
 */
public class RealmUpcomingMatchesRVAdapter extends RealmRecyclerViewAdapter<Match, RecyclerView.ViewHolder>{

    /**
     * Month abbreviation, day, year and 12-hour time with an AM/PM marker; bindMatch formats with
     * this pattern and parses the text back, so the pattern must round-trip, and seconds are
     * dropped.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm a");

    private final OnRecyclerItemClickListener listener;

    private final Context context;

    /**
     * Scratch values that each bindMatch call overwrites.
     */
    private int dayDiff;
    private Calendar matchCalendar;

    /**
     * Taken from the device default zone, so the day comparison in bindMatch matches the zone the
     * formatter uses.
     */
    private final DateTimeZone zone;

    /**
     * Captured once, so "Today" and "Tomorrow" are measured against the day the adapter was built;
     * an adapter kept past midnight still labels rows by that earlier day.
     */
    private final DateTime today;
    private final Calendar parsedDate;
    private final boolean upcoming;
    /**
     * Order matters: the ad shown at row k times adFrequency is the one at index k of this list.
     */
    private final ArrayList<NativeExpressAdView> adViews;
    /**
     * Holder, ad and container last handled by onBindViewHolder; they carry values only between
     * the steps of one bind.
     */
    private NativeExpressAdViewHolder adViewHolder;
    private NativeExpressAdView adView;
    private ViewGroup adContainer;
    /**
     * Read once in the constructor, so a later remote config change does not reach an adapter that
     * already exists.
     */
    private final long adFrequency;
    public static final int ITEM_TYPE_MATCH = 0;
    public static final int ITEM_TYPE_AD = 1;

    public RealmUpcomingMatchesRVAdapter(@NonNull Context context, @Nullable OrderedRealmCollection<Match> data,
                                         boolean upcoming, boolean autoUpdate, OnRecyclerItemClickListener listener) {
        super(context, data, autoUpdate);
        // Gives the formatter the same zone used for zone and today, so the shown time and the day
        // comparison agree.
        dateFormat.setTimeZone(TimeZone.getDefault());

        matchCalendar = Calendar.getInstance();

        zone = DateTimeZone.forID(TimeZone.getDefault().getID());
        today = new DateTime(zone);
        parsedDate = Calendar.getInstance();

        this.context = context;
        this.listener = listener;
        this.upcoming = upcoming;

        adViews = new ArrayList<>();
        adFrequency = FirebaseRemoteConfig.getInstance().getLong(CommonConsts.REMOTE_CONFIG_RECYCLER_VIEW_NATIVE_AD_FREQUENCY);
    }

    /**
     * Appends to the end of the list and does not notify the RecyclerView, so rows that are
     * already bound keep their type until the caller triggers a refresh.
     */
    public void addNativeAds(ArrayList<NativeExpressAdView> tempAdViews) {
        adViews.addAll(tempAdViews);
    }

    /**
     * Number of ads held; getItemViewType uses it to decide how far down the list ad rows reach.
     */
    public int getNativeAdsSize() {
        return adViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With adFrequency 5, rows 5, 10, 15… are ads while an ad view is there for them. The
        // data item at an ad's index is not bound.
        return  position != 0 && position %adFrequency == 0 && adViews.size() > position / adFrequency ? ITEM_TYPE_AD : ITEM_TYPE_MATCH;
    }

    /**
     * Ad rows get the ad container layout. Every other type gets a match holder, and its layout
     * depends on whether the adapter lists upcoming or past matches.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case ITEM_TYPE_AD:
                holder = new NativeExpressAdViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.realm_post_ad_item, parent, false));
                break;
            default:
                // Both layouts use the same holder class, so both must carry the view ids that
                // bindViews looks up.
                holder = upcoming? new UpcomingMatchViewHolder(inflater
                        .inflate(R.layout.upcoming_match_list_item, parent, false)) : new UpcomingMatchViewHolder(inflater
                        .inflate(R.layout.past_matches_list_item, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The type is worked out again from the position and the current ad count rather than read
        // from the holder.
        switch (getItemViewType(position)) {
            case ITEM_TYPE_AD:
                try {
                    adViewHolder = (NativeExpressAdViewHolder) viewHolder;
                    // Ads are picked by position / adFrequency. For example, with adFrequency 5 row
                    // 10 uses adViews index 2.
                    if (adViews.size() != 0 && adViews.size() >= position / adFrequency) {
                        adView = adViews.get((int) (position / adFrequency));
                        adContainer = (ViewGroup) adViewHolder.itemView;
                        // Clears whatever ad this recycled container showed before.
                        adContainer.removeAllViews();
                        // A view can have only one parent, so the ad is first detached from the
                        // row that last showed it; without this, addView throws
                        // IllegalStateException.
                        if (adView.getParent() != null) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }
                        adContainer.addView(adView);
                    } else {
                        // With no ad to show, the row is collapsed to zero height so the slot
                        // takes no space.
                        adViewHolder.itemView.getLayoutParams().height = 0;
                        adViewHolder.itemView.requestLayout();
                    }
                } catch (Exception e) {
                    // Any failure while placing the ad, such as a holder of another class or an
                    // index outside the list, also collapses the row.
                    adViewHolder.itemView.getLayoutParams().height = 0;
                    adViewHolder.itemView.requestLayout();
                }
                break;
            default:
                // The superclass counts only data items, so ad rows take the place of matches at
                // their index instead of adding rows.
                Match match = getData().get(position);
                bindMatch((UpcomingMatchViewHolder) viewHolder, match);
                break;
        }

    }

    /**
     * Fills one match row. The start date is formatted, parsed back and compared by calendar day
     * with today to choose a "Today", "Tomorrow" or full-date label; then the venue, match number,
     * both flags and both team names are set. The match needs at least two teams, since indexes 0
     * and 1 are read.
     */
    private void bindMatch(UpcomingMatchViewHolder viewHolder, Match match) {
        try {
            matchCalendar.setTime(match.getStartDate());
            viewHolder.dateView.setText(dateFormat.format(matchCalendar.getTime()));
            // Parsing the shown text gives the start time cut to whole minutes.
            parsedDate.setTime(dateFormat.parse(viewHolder.dateView.getText().toString()));

            // Both ends are moved to the start of their day, so only calendar days count. A match
            // at 1:00 tomorrow gives 1 even when it is less than a day away. Past matches give
            // negative values and fall through to the full date.
            dayDiff = Days.daysBetween(today.withTimeAtStartOfDay(), new DateTime(parsedDate.getTime(), zone).withTimeAtStartOfDay()).getDays();
            if (dayDiff == 0) {
                viewHolder.dateView.setText("Today at " + Consts.HOUR_MINUTE_FORMATTER.format(parsedDate.getTime()));
            } else if(dayDiff == 1) {
                viewHolder.dateView.setText("Tomorrow at " + Consts.HOUR_MINUTE_FORMATTER.format(parsedDate.getTime()));
            } else {
                viewHolder.dateView.setText(dateFormat.format(matchCalendar.getTime()));
            }
        } catch (ParseException e) {
            // If parsing fails, the row keeps the full date already set above.
            e.printStackTrace();
        }

        viewHolder.timeAndLocationView.setText(match.getVenue().getContent());
        // The else branch clears any number a recycled row still shows from an earlier match.
        if(match.getMatchNo() != null) {
            viewHolder.numberView.setText("Match " + match.getMatchNo());
        } else {
            viewHolder.numberView.setText("");
        }

        // Loading into the ImageView replaces any earlier Glide request for that view, so a
        // recycled row does not end up with another match's flag.
        Glide.with(context)
                .load(match.getTeam().get(0).getFlag())
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener() {
                    // Both callbacks return false, so Glide goes on to set the image or handle the
                    // error itself; the listener only logs.
                    @Override
                    public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                        // model is what was passed to load, cast to String.
                        return handleException(e, (String)model, target, isFirstResource);
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // cast resource to the resource type e.g. GlideDrawable and model to the type it is e.g. string
                        return handleResourceReady((GlideDrawable)resource, (String)model, (Target<GlideDrawable>)target, isFromMemoryCache, isFirstResource);
                    }

                    public boolean handleException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        Log.i("", "");
                        return false;
                    }

                    public boolean handleResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        Log.i("", "");
                        return false;
                    }
                })
                .into(viewHolder.team1FlagView);

        // Same request for the second team; the builder calls can come in any order before into.
        Glide.with(context)
                .load(match.getTeam().get(1).getFlag())
                .crossFade()
                .listener(new RequestListener() {
                    @Override
                    public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                        return handleException(e, (String)model, target, isFirstResource);
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // cast resource to the resource type e.g. GlideDrawable and model to the type it is e.g. string
                        return handleResourceReady((GlideDrawable)resource, (String)model, (Target<GlideDrawable>)target, isFromMemoryCache, isFirstResource);
                    }

                    public boolean handleException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        Log.i("", "");
                        return false;
                    }

                    public boolean handleResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        Log.i("", "");
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(viewHolder.team2FlagView);

        viewHolder.team1NameView.setText(match.getTeam().get(0).getTeam());
        viewHolder.team2NameView.setText(match.getTeam().get(1).getTeam());
    }

    /**
     * Holder shared by the upcoming and past layouts; it looks up its views once and forwards taps
     * on the whole row.
     */
    class UpcomingMatchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView winnerView;
        private TextView dateView;
        private TextView timeAndLocationView;
        private TextView numberView;

        private ImageView team1FlagView;
        private ImageView team2FlagView;

        private TextView team1NameView;
        private TextView team2NameView;

        private void bindViews(View root) {
            dateView = (TextView) root.findViewById(R.id.match_date_tv);
            timeAndLocationView = (TextView) root.findViewById(R.id.match_time_and_location_tv);
            numberView = (TextView) root.findViewById(R.id.match_number_tv);

            team1FlagView = (ImageView) root.findViewById(R.id.team1IV);
            team2FlagView = (ImageView) root.findViewById(R.id.team2IV);

            team1NameView = (TextView) root.findViewById(R.id.team_name1_tv);
            team2NameView = (TextView) root.findViewById(R.id.team_name2_tv);

            winnerView = (TextView) root.findViewById(R.id.winner_info_tv);
        }

        public UpcomingMatchViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The layout position counts ad rows too, so it indexes the same space as getData() in
            // onBindViewHolder.
            listener.onItemClick(view, getLayoutPosition());
        }
    }
}

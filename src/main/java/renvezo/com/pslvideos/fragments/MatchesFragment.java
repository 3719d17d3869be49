/*
 * Shows a grid of stored Match rows whose start date is after the moment the view is built, and
 * fills the Realm store from the upcoming-matches API when none of them is upcoming. onViewCreated
 * builds the adapter over an async Realm query and then calls loadMatches, which decides whether
 * to enqueue the request. upcomingMatchesCallback writes any new matches and, when nothing was
 * stored before, runs loadMatches again so the empty view settles. The hasLocalData flag, set by
 * loadMatches and read by the callback, is the state the two share. AdsTask, started only when
 * online and enabled by remote config, builds a list of native ad entries sized to the match
 * count.
 */
package renvezo.com.pslvideos.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.renvezo.android_video_apps_common.interfaces.OnRecyclerItemClickListener;
import com.renvezo.android_video_apps_common.utils.AppUtils;
import com.renvezo.android_video_apps_common.utils.CommonConsts;
import com.renvezo.android_video_apps_common.utils.MarginDecoration;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.wasabeef.recyclerview.animators.FadeInUpAnimator;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

import renvezo.com.pslvideos.GlobalApplication;
import renvezo.com.pslvideos.R;
import renvezo.com.pslvideos.adapters.RealmUpcomingMatchesRVAdapter;
import renvezo.com.pslvideos.api.APIClient;
import renvezo.com.pslvideos.upcoming_matches_model.Match;
import renvezo.com.pslvideos.upcoming_matches_model.MatchAPIRequestBody;
import renvezo.com.pslvideos.upcoming_matches_model.UpcomingMatchesAPIResult;

/**
 * Lists upcoming matches from Realm and fetches the schedule from the API only when no upcoming
 * Match is stored. The empty view shows loading and error text when there is nothing local to
 * show.
 */
public class MatchesFragment extends PslBaseFragment {

    private RecyclerView recyclerView;
    private Realm realm;
    private RealmUpcomingMatchesRVAdapter adapter;
    private GridLayoutManager layoutManager;
    private TextView emptyView;
    /**
     * Set by loadMatches just before it enqueues a request: true when the store held at least one
     * Match, which at that point can only be a past one. The callback reads it to decide whether
     * to run loadMatches again and whether to show the error text.
     */
    private boolean hasLocalData;
    /**
     * Retrofit delivers enqueue callbacks on the main thread, so this touches views directly, but
     * only while isActive() returns true.
     */
    retrofit2.Callback<UpcomingMatchesAPIResult> upcomingMatchesCallback = new retrofit2.Callback<UpcomingMatchesAPIResult>() {
        @Override
        public void onResponse(Call<UpcomingMatchesAPIResult> call, Response<UpcomingMatchesAPIResult> response) {
            if (isActive()) {
                // A success code with a null body or a null matches list takes the error branch,
                // the same as a failed status.
                if (response.isSuccessful() && response.body() != null && response.body().getMatches() != null) {
                    final List<Match> matches = new ArrayList<>();
                    matches.addAll(response.body().getMatches());

                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    realm = GlobalApplication.getRealmInstance(getActivity());
                    // This writes through the realm field. loadMatches reads through the same
                    // instance, so its follow-up check sees these rows.
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            for (int i = 0; i < matches.size(); i++) {
                                // Only matchids not already stored are inserted; an existing row
                                // keeps its stored fields even when the response carries different
                                // values for it.
                                Match match = realm.where(Match.class).equalTo("matchid", matches.get(i).getMatchid()).findFirst();
                                if (match == null) {
                                    match = realm.copyToRealmOrUpdate(matches.get(i));
                                }
                            }
                        }
                    });

                    // With an empty store before the request, loadMatches runs again. Worked case:
                    // the response holds only past matches, so the second call finds no upcoming
                    // Match but some Match, sets hasLocalData to true and sends one more request,
                    // whose response then stops here, giving two requests at most.
                    if (!hasLocalData) {
                        loadMatches();
                    }
                } else {
                    // With past matches stored, a bad response leaves the list as it is and shows
                    // no error.
                    if (!hasLocalData) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText("Error while Getting Schedules\nPlease try again later.");
                    }
                }
            }
        }

        @Override
        public void onFailure(Call<UpcomingMatchesAPIResult> call, Throwable t) {
            if (isActive()) {
                if (!hasLocalData) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("Error while Getting Schedules\nPlease try again later.");
                }
            }
        }
    };

    public static MatchesFragment newInstance() {
        Bundle args = new Bundle();
        MatchesFragment fragment = new MatchesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_matches, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The helper picks a GridLayoutManager for the current screen; only the orientation is set
        // here.
        layoutManager = AppUtils.getLayoutManagerBaseOnScreenSizeAndOrientation(getActivity());
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        FadeInUpAnimator itemAnimator = new FadeInUpAnimator();
        itemAnimator.setAddDuration(200);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.addItemDecoration(new MarginDecoration(getActivity()));
        realm = GlobalApplication.getRealmInstance(getActivity());

        // The cutoff date is taken once, here, so a match whose start time passes while the screen
        // is open stays listed until the view is built again. findAllAsync returns at once and the
        // rows arrive later; item clicks do nothing.
        adapter = new RealmUpcomingMatchesRVAdapter(getActivity(), realm.where(Match.class).greaterThan("startDate", Calendar.getInstance().getTime()).findAllAsync(), true, true, new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
        // The list is shown and the empty view hidden first; loadMatches below puts the loading
        // text back up and hides it again only in some branches.
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        recyclerView.setAdapter(adapter);

        realm = GlobalApplication.getRealmInstance(getActivity());
        // Goes to the network only when the store holds no upcoming Match.
        loadMatches();
        // Ads are requested only when all three hold: the device is online, the adapter reports no
        // native ads yet and the remote config flag is on.
        if (AppUtils.isOnline(getActivity())) {
            if (adapter.getNativeAdsSize() == 0)
                if (FirebaseRemoteConfig.getInstance().getBoolean(CommonConsts.REMOTE_CONFIG_ARE_ADS_ENABLED))
                    new AdsTask().execute();
        }
    }

    /**
     * Puts the loading text up first. If an upcoming Match is stored, it hides the text and makes
     * no request. Otherwise it requests the schedule; with only past matches stored, the text is
     * hidden and the response is not followed by another load.
     */
    private void loadMatches() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText("Loading ...");
        // Any Match, past or upcoming; once no upcoming Match is found, it chooses between the two
        // branches below.
        Match match = realm.where(Match.class).findFirst();
        if (realm.where(Match.class).greaterThan("startDate", Calendar.getInstance().getTime()).findFirst() == null) {
            MatchAPIRequestBody matchAPIRequestBody = new MatchAPIRequestBody(50, 1);
            Gson gson = new Gson();
            // The body is the Gson JSON form of MatchAPIRequestBody, sent with the
            // application/json media type.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), gson.toJson(matchAPIRequestBody));
            Call<UpcomingMatchesAPIResult> call;
            if (match != null) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                // Both branches make the same call; they differ only in the visibility change and
                // in the hasLocalData value.
                call = APIClient.getInstance().getUpcomingMatchesAPIService().getUpcomingMatches(requestBody);
                hasLocalData = true;
            } else {
                hasLocalData = false;
                call = APIClient.getInstance().getUpcomingMatchesAPIService().getUpcomingMatches(requestBody);
            }
            call.enqueue(upcomingMatchesCallback);

        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Closes only the instance held in the field; AdsTask opens and closes its own.
        if (realm != null) {
            realm.close();
        }
    }

    private void bindViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.events_recyclerview);
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
    }

    /**
     * onPreExecute, on the main thread, creates one 360 by 320 dp native ad view and starts
     * loading it. doInBackground counts every stored Match, past ones included, and adds that same
     * view once per adFrequency matches. Worked case: 10 matches and a frequency of 3 give i = 0,
     * 3, 6 and 9, so four references to the one view go to the adapter.
     */
    public class AdsTask extends AsyncTask<Void, Void, Integer> {

        ArrayList<NativeExpressAdView> adViews;
        AdRequest.Builder adRequestBuilder;
        NativeExpressAdView adView;

        public AdsTask() {
            adViews = new ArrayList<>();
            adRequestBuilder = new AdRequest.Builder();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            adView = new NativeExpressAdView(getActivity());
            adView.setAdSize(new AdSize(360, 320));
            adView.setAdUnitId(getActivity().getString(R.string.videos_list_native_ad_unit));
            adView.loadAd(adRequestBuilder.build());
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            long adFrequency = FirebaseRemoteConfig.getInstance().getLong(CommonConsts.REMOTE_CONFIG_RECYCLER_VIEW_NATIVE_AD_FREQUENCY);
            // A separate instance for the worker thread, since a Realm instance may only be used
            // on the thread that opened it; it is closed as soon as the count is read.
            Realm backgroundRealm = GlobalApplication.getRealmInstance(getActivity());
            int matchCount = backgroundRealm.where(Match.class).findAll().size();
            backgroundRealm.close();
            for (int i = 0; i < matchCount; i += adFrequency) {
                adViews.add(adView);
            }

            adapter.addNativeAds(adViews);
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
        }

    }
}

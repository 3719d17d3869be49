/*
 * Shows a grid of the latest videos stored in Realm, and swaps to a separate list of web API
 * search results while a search is open. onCreate reads the base URL from remote config and builds
 * a broadcast receiver, and onViewCreated starts GetLatestVideosService for page 1. The receiver
 * turns the service's start and end broadcasts into the loading, error or list state, and it is
 * registered only between onResume and onPause. Scrolling near the end asks the service for the
 * next page. The canLoadMore flag is cleared when a page is asked for and set again by the
 * receiver, the search callbacks and onResume. Taps from either adapter open a Facebook, YouTube
 * or Dailymotion player, chosen by the item's provider.
 */
package renvezo.com.pslvideos.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.SearchEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renvezo.android_video_apps_common.interfaces.OnDownloadClickListener;
import com.renvezo.android_video_apps_common.interfaces.OnFavouriteClickListener;
import com.renvezo.android_video_apps_common.interfaces.OnRecyclerItemClickListener;
import com.renvezo.android_video_apps_common.interfaces.OnShareClickListener;
import com.renvezo.android_video_apps_common.utils.AppUtils;
import com.renvezo.android_video_apps_common.utils.CommonConsts;
import com.renvezo.android_video_apps_common.utils.DialogUtils;
import com.renvezo.android_video_apps_common.utils.MarginDecoration;

import io.realm.Realm;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.FadeInUpAnimator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import renvezo.com.pslvideos.DailymotionVideoPlayerActivity;
import renvezo.com.pslvideos.FBVideoPlayerActivity;
import renvezo.com.pslvideos.GlobalApplication;
import renvezo.com.pslvideos.R;
import renvezo.com.pslvideos.YoutubeLiveActivity;
import renvezo.com.pslvideos.adapters.DailymotionVideosRecyclerViewAdapter;
import renvezo.com.pslvideos.adapters.RealmVideosRVAdapter;
import renvezo.com.pslvideos.api.PslAPIServiceGenerator;
import renvezo.com.pslvideos.api.VideosAPI;
import renvezo.com.pslvideos.models.VineVideoModel;
import renvezo.com.pslvideos.services.DownloadVideoService;
import renvezo.com.pslvideos.services.GetLatestVideosService;
import renvezo.com.pslvideos.utils.Consts;
import renvezo.com.pslvideos.utils.ErrorUtils;

/**
 * The fragment is its own listener for the list adapter's item, share, favourite and download
 * callbacks, for the swipe-to-refresh gesture and for the retry button.
 */
public class VideosFragmentNew extends PslBaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, OnDownloadClickListener,
        OnFavouriteClickListener, OnRecyclerItemClickListener, OnShareClickListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView recyclerView;
    /**
     * Passed unchanged as the category to every service fetch and to the non-search API call, and
     * nothing in this class assigns it again.
     */
    private String category = "";
    /**
     * Next-page counter, starting at 1 to match the first fetch in onViewCreated, and advanced
     * only by the scroll listener. Refresh, retry and collapsing the search ask for page 1 but
     * leave this counter as it is. The search callbacks also read it to decide whether to show the
     * error layout.
     */
    private int page = 1;
    /**
     * Overwritten from the grid layout manager on every scroll callback and read only by that
     * callback's next-page test.
     */
    private int visibleItemCount, totalItemCount, firstVisibleItemPosition;
    /**
     * Gate for scroll paging. It starts false, so no page is asked for until a fetch ends or
     * onResume runs. It is cleared the moment a page request starts, so scroll callbacks that
     * arrive while the request runs do nothing.
     */
    private boolean canLoadMore;
    private TextView errorText;
    private LinearLayout emptyListLayout;
    private Button retryButton;
    /**
     * Text for the no-connection dialog, shown when a Facebook video is tapped in the search list
     * while offline.
     */
    private String offlineMessage = "Seems like you are not connected to the Internet!" + " \n\nSoon we will add support for watching videos in offline mode." + " \n\nStay Tuned!";
    /**
     * UI-thread Realm shared by the list adapter, the receiver and the favourite and download
     * handlers. Several paths reopen it when it is null or closed, and onDestroy closes it.
     */
    private Realm realm;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Realm-backed adapter for the main list. It is rebuilt in onCreateView, and in the receiver
     * whenever the Realm had to be reopened, because results from a closed Realm can no longer be
     * read.
     */
    private RealmVideosRVAdapter videosAdapter;
    /**
     * Set to the submitted text just before loadVideos runs, and set to null on an empty submit or
     * when the search view collapses. loadVideos builds a search request only while it is
     * non-null.
     */
    private String searchQuery = "";
    /**
     * Completion flag from the most recent end-of-fetch broadcast. A false value with an empty
     * store leads to the error layout.
     */
    private boolean isSuccess;
    /**
     * Adapter for API search results. loadVideos replaces it on each call, and its click handler
     * reads items from whichever instance is current.
     */
    private DailymotionVideosRecyclerViewAdapter dailymotionAdapter;
    /**
     * Filled from the package info in onViewCreated, or left at 0 if the lookup throws, and sent
     * with every service fetch.
     */
    private int versionCode;

    /**
     * Builds the fragment with an empty arguments bundle, since no state is passed in.
     */
    public static VideosFragmentNew newInstance() {

        Bundle args = new Bundle();

        VideosFragmentNew fragment = new VideosFragmentNew();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance survives configuration changes while its view is rebuilt, so
        // realm, page, the adapters and the flags carry over into the next onCreateView.
        setRetainInstance(true);

        // Writes the shared static base URL from remote config here, so it is set before
        // onViewCreated or any later handler in this class builds a request.
        Consts.BASE_URL = FirebaseRemoteConfig.getInstance().getString(CommonConsts.REMOTE_CONFIG_BASE_URL);

        // Without this, onCreateOptionsMenu is never called and the search item never appears.
        setHasOptionsMenu(true);

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Drops broadcasts when isActive() is false, so the views are not changed then.
                if (!isActive()) {
                    return;
                }
                // The service broadcasts both when a fetch starts and when it ends.
                // IS_TASK_STARTED_KEY is true for the start and missing or false for the end.
                if (intent.getAction().equals(GetLatestVideosService.GET_LATEST_VIDEOS_TASK)) {
                    // if is_task_started_key = true then swipeRefreshLayout will appear otherwise it will disappear
                    final boolean swipeRefreshStatus = intent.getBooleanExtra(GetLatestVideosService.IS_TASK_STARTED_KEY, false);
                    showRefreshing(swipeRefreshStatus);
                    // A finished fetch lets scrolling ask for the next page.
                    if (!swipeRefreshStatus) {
                        canLoadMore = true;
                    }
                    // On a start broadcast with no VineVideoModel rows stored, the empty grid is
                    // hidden behind a loading message. The null and closed checks keep the query
                    // off a Realm that cannot be used.
                    if (swipeRefreshStatus && realm != null && !realm.isClosed() && realm.where(VineVideoModel.class).findFirst() == null) {
                        errorText.setText(getString(R.string.loading_please_wait));
                        recyclerView.setVisibility(View.GONE);
                        emptyListLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Reached for end broadcasts, and also for start broadcasts when rows
                        // already exist or the Realm is unusable. A start broadcast carries no
                        // success flag, so it reads as false here.
                        isSuccess = intent.getBooleanExtra(GetLatestVideosService.IS_TASK_COMPLETED_SUCCESSFULLY_KEY, false);
                        // A failure with an empty store shows the error text and the retry button.
                        // A failure while rows are stored falls through and keeps showing the
                        // stored list.
                        if (!isSuccess && realm != null && !realm.isClosed() && realm.where(VineVideoModel.class).findFirst() == null) {
                            errorText.setText("Error while getting videos, Please try Again!");
                            recyclerView.setVisibility(View.GONE);
                            emptyListLayout.setVisibility(View.VISIBLE);
                            retryButton.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyListLayout.setVisibility(View.GONE);
                            retryButton.setVisibility(View.GONE);

                            // When the Realm was closed, it is reopened and a new adapter is built
                            // over a fresh query, because the old adapter's results came from the
                            // closed instance.
                            if (realm == null || realm.isClosed()) {
                                realm = GlobalApplication.getRealmInstance(getActivity());

                                // Async query sorted by createdTime, newest first. The adapter
                                // fills in as the query completes, and the fragment is passed in
                                // as all four of its listeners.
                                videosAdapter = new RealmVideosRVAdapter(getActivity(),
                                        realm.where(VineVideoModel.class).findAllSortedAsync("createdTime", Sort.DESCENDING),
                                        true, VideosFragmentNew.this, VideosFragmentNew.this, VideosFragmentNew.this,
                                        VideosFragmentNew.this);
                                recyclerView.setAdapter(videosAdapter);
                            }
                        }
                    }
                } else if (intent.getAction().equals(DownloadVideoService.ACTION_DOWNLOAD_VIDEO)) {
                    // Download status extras are not handled here
                }
            }
        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The search item's action view is a SearchView, and its query listener and expand and
        // collapse listener drive the switch between the search list and the stored list.
        inflater.inflate(R.menu.highlights_and_videos_fragment, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty submit only clears searchQuery and returns false, which hands the event
                // back to SearchView's default handling and leaves the shown list as it is.
                if (query.equals("")) {
                    // Clear search when search keywords are empty
                    searchQuery = null;
                    return false;
                } else {
                    // Clear Current List and start search
                    searchQuery = query;
                    // A non-empty submit swaps in a fresh search adapter and requests page 1 from
                    // the API, then logs the query as a search event.
                    loadVideos(1);
                    Answers.getInstance().logSearch(new SearchEvent()
                            .putQuery(searchQuery)
                            .putCustomAttribute("Search_Type", "Latest Videos"));
                    return true;
                }
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone starts nothing, and the search runs only on submit.
                return true;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Returning true lets the search view open.
                return true;  // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // clean last searchQueue, default to category
                searchQuery = null;
                recyclerView.setAdapter(videosAdapter);
                fetchLatestVideos(1);
                return true;  // Return true to collapse action view
            }
        });
    }

    /**
     * Builds a new search adapter, shows it at once and requests one page from the API. The
     * callback fills the adapter on success, or shows the error layout. Scrolling calls
     * fetchLatestVideos rather than this method, so this is the only place a search page is
     * requested.
     */
    private void loadVideos(final int pageNumber) {

        dailymotionAdapter = new DailymotionVideosRecyclerViewAdapter(getActivity(),
                new OnRecyclerItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        //Check if the Video Item Clicked is a Facebook Video or a Dailymotion Video
                        if (dailymotionAdapter.getItem(position).getProvider().equals("FB")) {
                            //If we have a Facebook Video to be clicked then startFacebookVideoPlayerActivity
                            if (!AppUtils.isOnline(getActivity())) {
                                DialogUtils.showInternetNotAvailableDialog(getActivity(), offlineMessage);
                            } else {
                                FBVideoPlayerActivity.start(getActivity(),
                                        dailymotionAdapter.getItem(position),
                                        getActivity().getString(getActivity().getApplicationInfo().labelRes),
                                        getString(R.string.app_link),
                                        getString(R.string.fb_player_native_ad_id),
                                        getString(R.string.facebook_video_player_interstitial_ad_unit));

                                // Registered through a static setter on the player activity. A
                                // heart tap in the player toggles the stored favourite flag and
                                // sets the player's static icon to match the new state.
                                FBVideoPlayerActivity.setFavoriteClicListener(new OnFavouriteClickListener() {
                                    @Override
                                    public void onFavouriteClick(int position) {
                                    }

                                    @Override
                                    public void onFavouriteClick(final String videoId) {
                                        // The Realm may have been closed by onDestroy, so it is
                                        // reopened before the transaction.
                                        if (realm == null) {
                                            realm = GlobalApplication.getRealmInstance(getActivity());
                                        } else if (realm.isClosed()) {
                                            realm = GlobalApplication.getRealmInstance(getActivity());
                                        }
                                        realm.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {
                                                // Search results are looked up by videoId. One with
                                                // no stored row gives null, so a toast is shown and
                                                // nothing is written.
                                                VineVideoModel videoModel = realm.where(VineVideoModel.class).equalTo("videoId", videoId).findFirst();
                                                if (videoModel == null) {
                                                    Toast.makeText(getActivity(), "Error while doing favorite!", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                // The flag is flipped inside the write transaction,
                                                // and the icon is chosen from the new value. A row
                                                // that was not a favourite becomes one and gets the
                                                // accent heart.
                                                videoModel.setFavourite(!videoModel.getFavourite());
                                                realm.copyToRealmOrUpdate(videoModel);
                                                if (videoModel.isFavourite()) {
                                                    FBVideoPlayerActivity.mFavoriteIV.setImageResource(R.drawable.ic_favorite_accent_24dp);
                                                } else {
                                                    FBVideoPlayerActivity.mFavoriteIV.setImageResource(R.drawable.ic_favorite_black_24dp);
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        } else if (dailymotionAdapter.getItem(position).getProvider().equals("YT")) {
                            //If we have a YouTube Video to be clicked then startYoutubeVideoPlayerActivity
                            YoutubeLiveActivity.start(getActivity(),
                                    dailymotionAdapter.getItem(position).getVideoId(),
                                    dailymotionAdapter.getItem(position).getVideoTitle());
                        } else {
                            //If we have a Dailymotion Video to be clicked then startDailymotionVideoPlayerActivity
                            DailymotionVideoPlayerActivity.start(getActivity(),
                                    dailymotionAdapter.getItem(position),
                                    getActivity().getString(getActivity().getApplicationInfo().labelRes),
                                    getString(R.string.app_link),
                                    getString(R.string.dailymotion_player_interstitial_id));
                        }
                    }
                });

        // The search adapter is installed before the request, so the stored list disappears right
        // away. The keyboard is hidden and the spinner starts until a callback stops it.
        recyclerView.setAdapter(dailymotionAdapter);
        AppUtils.hideKeyboard(swipeRefreshLayout);
        showRefreshing(true);

        //Creates the VideosAPI service
        VideosAPI videosAPI = PslAPIServiceGenerator
                .createService(VideosAPI.class);

        //Gets the App Version Code
        int versionCode = 0;
        try {
            versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //Builds the Request
        Call<List<VineVideoModel>> call;
        // A non-null query sends "search" with the trimmed text. Otherwise the request is built
        // from category and the fixed "no" argument.
        if (searchQuery != null) {
            //Do Search and sets the appropriate SearchQuery
            call = videosAPI.getVideos(
                    "search",
                    pageNumber,
                    searchQuery.trim(),
                    versionCode
            );
        } else {
            //Gets the appropriate Videos
            call = videosAPI.getVideos(
                    pageNumber,
                    category,
                    "no",
                    versionCode
            );
        }

        //Sets the Main View error text
        errorText.setText(getString(R.string.loading_please_wait));

        //Initiate the Requests and Process the Response
        call.enqueue(new Callback<List<VineVideoModel>>() {
            @Override
            public void onResponse(Call<List<VineVideoModel>> call, Response<List<VineVideoModel>> response) {
                // Ignores late responses once isActive() is false, so the views are not changed
                // then.
                if (!isActive()) {
                    return;
                }
                showRefreshing(false);
                if (response.isSuccessful()) {
                    // Page 1 clears the adapter first, so a new search replaces the previous
                    // results rather than adding to them.
                    if (pageNumber == 1) {
                        dailymotionAdapter.clearAll();
                    }
                    dailymotionAdapter.addAll(response.body());
                    emptyListLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                } else {
                    // Tests the field page, which only scrolling moves, not pageNumber. With page
                    // at 1 or 2, an unsuccessful response shows the error and retry button. Once
                    // scrolling has moved page to 3 or more, the views are left as they are.
                    if (page < 3) {
                        errorText.setText("Error while getting videos, Please try Again!");
                        emptyListLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        retryButton.setVisibility(View.VISIBLE);
                    }
                }
                // Set after either outcome, so a failed request does not stop scroll paging for
                // good.
                canLoadMore = true;
            }

            @Override
            public void onFailure(Call<List<VineVideoModel>> call, Throwable t) {
                if (!isActive()) {
                    return;
                }
                showRefreshing(false);
                // A network failure follows the same page < 3 rule as an unsuccessful response.
                if (page < 3) {
                    errorText.setText("Error while getting videos, Please try Again!");
                    emptyListLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    retryButton.setVisibility(View.VISIBLE);
                }
                canLoadMore = true;
            }
        });

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // bindViews must run before any view field is touched, because every later step in this
        // method uses those fields.
        View mRootView = inflater.inflate(R.layout.fragment_daily_motion_apivideos, container, false);
        bindViews(mRootView);

        errorText.setText(getString(R.string.loading_please_wait));

        swipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.accent);
        swipeRefreshLayout.setOnRefreshListener(this);

        retryButton.setOnClickListener(this);

        // The helper picks the grid's span setup from screen size and orientation, and the
        // orientation is then forced to vertical scrolling.
        gridLayoutManager = AppUtils.getLayoutManagerBaseOnScreenSizeAndOrientation(getActivity());

        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Added items fade in and move up over 200 ms as the async query and search results
        // arrive.
        FadeInUpAnimator mFadeIn = new FadeInUpAnimator();
        mFadeIn.setAddDuration(200);
        recyclerView.setItemAnimator(mFadeIn);
        // A retained fragment gets a new RecyclerView each time its view is made, so this
        // decoration is added once per view.
        recyclerView.addItemDecoration(new MarginDecoration(getActivity()));

        // The retained instance keeps its realm when the view is made again.
        if (realm == null || realm.isClosed()) {
            realm = GlobalApplication.getRealmInstance(getActivity());
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // These come from the layout manager on each scroll. The child count is the number
                // of item views laid out, not the adapter size.
                visibleItemCount = gridLayoutManager.getChildCount();
                totalItemCount = gridLayoutManager.getItemCount();
                firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();

                // Loads the next page once the last visible row is within two items of the end.
                // With 6 rows shown from position 10 of 18 items, 6 + 10 = 16 >= 16, so page goes
                // up by one and that page is requested from the service. canLoadMore is cleared until
                // that fetch ends, so further scroll callbacks start no other request.
                if (canLoadMore && visibleItemCount + firstVisibleItemPosition >= totalItemCount - 2) {
                    canLoadMore = false;
                    page++;
                    // The next page goes through the service, not the API search, and its end
                    // broadcast sets canLoadMore again.
                    fetchLatestVideos(page);
                }
            }
        });

        // A new adapter over a live async query, newest createdTime first, with the fragment as
        // its four listeners. It is installed on the new RecyclerView a few lines below.
        videosAdapter = new RealmVideosRVAdapter(getActivity(), realm.where(VineVideoModel.class).findAllSortedAsync("createdTime", Sort.DESCENDING),
                true, this, this, this, this);

        // The list is shown at once, even while empty. A start broadcast with no stored rows swaps
        // it for the loading message.
        emptyListLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        recyclerView.setAdapter(videosAdapter);

        //Load Native Ads in Video List
        if (AppUtils.isOnline(getActivity()) &&
                videosAdapter.getNativeAdsSize() == 0 &&
                FirebaseRemoteConfig.getInstance().getBoolean(CommonConsts.REMOTE_CONFIG_ARE_ADS_ENABLED)) {
            new NativeAdLoader().execute();
        }

        return mRootView;
    }

    /**
     * Sends an empty string, category, the versionCode field and the page to the service. The
     * outcome comes back only as broadcasts to the receiver, so nothing is returned here.
     */
    private void fetchLatestVideos(int pageNumber) {

        //Start the GetLatestVideos Service to fetch Videos
        GetLatestVideosService.startActionGetLatestVideos(
                getActivity(),
                "",
                category,
                versionCode,
                pageNumber);
    }

    //Ads in Video List
    class NativeAdLoader extends AsyncTask<Void, Void, Integer> {
        /**
         * Each entry is a reference to the same adView. The count of entries is the number of
         * slots handed to the adapter.
         */
        ArrayList<NativeExpressAdView> adViews = new ArrayList<>();
        NativeExpressAdView adView;
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        @Override
        protected Integer doInBackground(Void... voids) {
            // The ad frequency comes from remote config as a long. With 25 stored videos and a
            // frequency of 10, i runs 0, 10, 20, so the adapter gets 3 slots. The compound +=
            // narrows the long sum back to int.
            long nativeAdAt = FirebaseRemoteConfig.getInstance().getLong(CommonConsts.REMOTE_CONFIG_RECYCLER_VIEW_NATIVE_AD_FREQUENCY);
            // A Realm instance belongs to the thread that opened it, so the background thread
            // opens its own instance for the count and closes it straight away.
            Realm adRealm = GlobalApplication.getRealmInstance(getActivity());
            int storedCount = adRealm.where(VineVideoModel.class).findAll().size();
            adRealm.close();
            for (int i = 0; i < storedCount; i += nativeAdAt) {
                adViews.add(adView);
            }
            // The returned 0 reaches onPostExecute and then postResult, and nothing reads it.
            return 0;
        }

        /**
         * Hands the slots to the adapter on the UI thread and redraws the list, then forwards to
         * AsyncTask's own onPostExecute.
         */
        protected void postResult(Integer integer) {
            videosAdapter.addNativeAds(adViews);
            videosAdapter.notifyDataSetChanged();
            super.onPostExecute(integer);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // View creation runs on the UI thread here. The size is 360 by 320 in dp. A failed
            // load is only reported through ErrorUtils with its error code, and the slots stay in
            // the list.
            adView = new NativeExpressAdView(getActivity());
            adView.setAdSize(new AdSize(360, 320));
            adView.setAdUnitId(getActivity().getString(R.string.videos_list_native_ad_unit));
            adView.loadAd(adRequestBuilder.build());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    ErrorUtils.reportError(new Exception("Error Loading Ad In Videos List with ERROR_CODE" + errorCode));
                }
            });
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread and leaves the adapter update to postResult.
            postResult(result);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the stored list on return to the fragment, so favourite or download changes made
        // elsewhere show up.
        if (videosAdapter != null) {
            videosAdapter.notifyDataSetChanged();
        }
        // The end of a fetch that finished while paused was not heard, so paging may go on.
        canLoadMore = true;

        // One receiver handles both the latest-videos task and the download action. It is
        // registered here and unregistered in onPause, so it only hears broadcasts while the
        // fragment is resumed.
        IntentFilter intentFilter = new IntentFilter(GetLatestVideosService.GET_LATEST_VIDEOS_TASK);
        intentFilter.addAction(DownloadVideoService.ACTION_DOWNLOAD_VIDEO);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is never registered twice.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closed here rather than when the view is destroyed, so a retained instance keeps one
        // Realm across view rebuilds. Handlers that run later reopen it if needed.
        realm.close();
    }

    /**
     * Every view field in this class is assigned here from the inflated layout.
     */
    private void bindViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.videos_fragment_recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        errorText = (TextView) rootView.findViewById(R.id.error_tv);
        emptyListLayout = (LinearLayout) rootView.findViewById(R.id.empty_list_srl);
        retryButton = (Button) rootView.findViewById(R.id.retry_button);
        mAdViewContainer = (LinearLayout) rootView.findViewById(R.id.adview_container);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Gets the App Version Code
        versionCode = 0;
        try {
            versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //Start the GetLatestVideos Service to fetch Videos
        GetLatestVideosService.startActionGetLatestVideos(
                getActivity(),
                "",
                category,
                versionCode,
                1);
    }

    @Override
    public void onRefresh() {
        // refresh Videos
        fetchLatestVideos(1);
    }

    @Override
    public void onClick(View v) {
        // The retry button hides itself, puts the loading text back and asks the service for page
        // 1. The receiver then decides whether the list or the error shows.
        if (retryButton.getId() == v.getId()) {
            retryButton.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(getString(R.string.loading_please_wait));
            fetchLatestVideos(1);
        }
    }


    /**
     * Show or hide the swipe refresh layout animation.
     *
     * @param show If true show the animation, else hide the animation
     */
    private void showRefreshing(final boolean show) {
        // Posting to the layout's message queue runs setRefreshing on the UI thread after the
        // current pass, whichever callback asks for it.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(show);
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        //Gets the Video Item Clicked
        final VineVideoModel model = videosAdapter.getData().get(position);

        //Check if the Video Item Clicked is a Facebook Video or a Dailymotion Video
        if (model.getProvider().equals("FB")) {
            //If we have a Facebook Video to be clicked then startFacebookVideoPlayerActivity
            FBVideoPlayerActivity.start(getActivity(),
                    model,
                    getActivity().getString(getActivity().getApplicationInfo().labelRes),
                    getString(R.string.app_link),
                    getString(R.string.fb_player_native_ad_id),
                    getString(R.string.facebook_video_player_interstitial_ad_unit));

            // Same favourite toggle as in the search list, found by videoId in a write transaction
            // and mirrored to the player's static icon. This one has no null check on the lookup
            // result.
            FBVideoPlayerActivity.setFavoriteClicListener(new OnFavouriteClickListener() {
                @Override
                public void onFavouriteClick(int position) {
                }

                @Override
                public void onFavouriteClick(final String videoId) {
                    if (realm == null) {
                        realm = GlobalApplication.getRealmInstance(getActivity());
                    } else if (realm.isClosed()) {
                        realm = GlobalApplication.getRealmInstance(getActivity());
                    }
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            VineVideoModel videoModel = realm.where(VineVideoModel.class).equalTo("videoId", videoId).findFirst();
                            videoModel.setFavourite(!videoModel.getFavourite());
                            realm.copyToRealmOrUpdate(videoModel);
                            if (videoModel.isFavourite()) {
                                FBVideoPlayerActivity.mFavoriteIV.setImageResource(R.drawable.ic_favorite_accent_24dp);
                            } else {
                                FBVideoPlayerActivity.mFavoriteIV.setImageResource(R.drawable.ic_favorite_black_24dp);
                            }
                        }
                    });
                }
            });
        } else if (model.getProvider().equals("YT")) {
            YoutubeLiveActivity.start(getActivity(),
                    model.getVideoId(),
                    model.getVideoTitle());
        } else {
            //If we have a Dailymotion Video to be clicked then startDailymotionVideoPlayerActivity
            DailymotionVideoPlayerActivity.start(
                    getActivity(),
                    model,
                    getActivity().getString(getActivity().getApplicationInfo().labelRes),
                    getString(R.string.app_link),
                    getString(R.string.dailymotion_player_interstitial_id)
            );
        }

        // The provider's web address plus the video id serves as the analytics content id. Any
        // provider other than "FB" or "YT" gets the Dailymotion address.
        String video =
                model.getProvider().equals("FB") ? "https://www.facebook.com/" + model.getVideoId()
                : model.getProvider().equals("YT") ? "https://www.youtube.com/" + model.getVideoId()
                : "https://www.dailymotion.com/" + model.getVideoId();

        // Logging comes after the player has started, and an exception from the analytics call is
        // only printed, so the click still completes.
        try {
            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentId(video)
                    //Log through which Screen
                    .putCustomAttribute("Screen", "Latest Videos")
                            //Log Content Type
                    .putContentType("Video"));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onShareClick(int position) {
        //Gets the Position of Video Item Clicked
        VineVideoModel videoModel = videosAdapter.getData().get(position);

        //Checks if the Video Clicked is a Facebook Video or a Dailymotion Video
        String shareVideoUrl = videoModel.getProvider().equals("FB") ?
                //If Video Is a Facebook Video
                "https://www.facebook.com/" + videoModel.getVideoId()
                : videoModel.getProvider().equals("YT") ?
                "https://www.youtube.com/" + videoModel.getVideoId()
                //If Video Is a Dailymotion Video
                : "https://www.dailymotion.com/" + videoModel.getVideoId();

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareVideoUrl + "\n" +
                "\n" + videoModel.getVideoTitle() + "\n" +
                "\n" + "(Shared via " +
                getActivity().getString(getActivity().getApplicationInfo().labelRes) + " \n" +
                "Download App: " + getString(R.string.app_link) + ")");

        startActivity(Intent.createChooser(sharingIntent, "Share via"));

        //Answers Log Event, Logs the Share Video Content
        Answers.getInstance().logShare(new ShareEvent()
                .putContentId(shareVideoUrl)
                .putContentName(videoModel.getVideoDescription() != null && !videoModel.getVideoDescription().equals("") ? videoModel.getVideoDescription() : videoModel.getVideoTitle())
                .putContentType("Video")
                .putMethod("Latest Videos Feed"));
    }

    @Override
    public void onFavouriteClick(final int position) {
        // Stored Realm objects can be changed only inside a write transaction, so the adapter row
        // is read and flipped within it.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                //Gets the Video Item Clicked
                VineVideoModel videoModel = videosAdapter.getData().get(position);
                String videoFavoriteUrl = videoModel.getProvider().equals("FB") ?
                        //If Video Is a Facebook Video
                        "https://www.facebook.com/" + videoModel.getVideoId()
                        : videoModel.getProvider().equals("YT") ?
                        "https://www.youtube.com/" + videoModel.getVideoId()
                        //If Video Is a Dailymotion Video
                        : "https://www.dailymotion.com/" + videoModel.getVideoId();

                // The event name comes from the state before the flip. A current favourite logs a
                // removal, and any other row logs an addition.
                if (videoModel.getFavourite()) {
                    Answers.getInstance().logCustom(new CustomEvent("Remove Favourite Video")
                            .putCustomAttribute("Video", videoFavoriteUrl));

                } else {
                    Answers.getInstance().logCustom(new CustomEvent("Add Favourite Video")
                            .putCustomAttribute("Video", videoFavoriteUrl));
                }

                // Flipping the field on the managed row updates the live results, so the grid
                // redraws with the new state.
                videoModel.setFavourite(!videoModel.getFavourite());

                realm.copyToRealmOrUpdate(videoModel);
            }
        });
    }

    /**
     * The list adapter here reports favourites by position, so the videoId variant has nothing to
     * do in this fragment.
     */
    @Override
    public void onFavouriteClick(String videoId) {

    }

    @Override
    public void onDownloadClick(final int position) {
        // The Realm is reopened through the Facebook SDK's application context when it is null or
        // closed, so the transactions below have an open instance.
        if (realm == null || realm.isClosed()) {
            realm = GlobalApplication.getRealmInstance(FacebookSdk.getApplicationContext());
        }
        // The download file is named after the video id in the app's external files directory.
        // When it exists, the button asks to delete it, and when it does not, it starts a
        // download.
        final File file = new File(getActivity().getExternalFilesDir(null).getPath() + "/" + videosAdapter.getData().get(position).getVideoId());
        if (file.exists()) {
            DialogUtils.showOkCancelDialog(getActivity(), getString(R.string.please_confirm), getString(R.string.are_you_sure_to_delete_the_video), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Once the user confirms, the file is deleted and the stored row is cleared of
                    // its in-progress flag. The row is looked up again by id inside the
                    // transaction, and a missing row skips the update and the event.
                    file.delete();
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            VineVideoModel videoModel = realm.where(VineVideoModel.class).equalTo("videoId", videosAdapter.getData().get(position).getVideoId()).findFirst();
                            if (videoModel != null) {
                                videoModel.setDownloadInProgress(false);
                                realm.copyToRealmOrUpdate(videoModel);

                                String videoShareUrl = videoModel.getProvider().equals("FB") ?
                                        //If Video Is a Facebook Video
                                        "https://www.facebook.com/" + videoModel.getVideoId()
                                        : videoModel.getProvider().equals("YT") ?
                                        "https://www.youtube.com/" + videoModel.getVideoId()
                                        //If Video Is a Dailymotion Video
                                        : "https://www.dailymotion.com/" + videoModel.getVideoId();

                                Answers.getInstance().logCustom(new CustomEvent("Remove Offline Video")
                                        .putCustomAttribute("Video", videoShareUrl));
                            }
                        }
                    });
                }
            }, null);
        } else {
            //Starts Service Download

            DownloadVideoService.startVideoDownloadAction(getActivity(), videosAdapter.getData().get(position));

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    VineVideoModel videoModel = realm.where(VineVideoModel.class).equalTo("videoId", videosAdapter.getData().get(position).getVideoId()).findFirst();

                    if (videoModel != null) {
                        videoModel.setDownloadInProgress(true);
                        realm.copyToRealmOrUpdate(videoModel);

                        String videoShareUrl = videoModel.getProvider().equals("FB") ?
                                //If Video Is a Facebook Video
                                "https://www.facebook.com/" + videoModel.getVideoId()
                                : videoModel.getProvider().equals("YT") ?
                                "https://www.youtube.com/" + videoModel.getVideoId()
                                //If Video Is a Dailymotion Video
                                : "https://www.dailymotion.com/" + videoModel.getVideoId();

                        Answers.getInstance().logCustom(new CustomEvent("Download Video")
                                .putCustomAttribute("Video", videoShareUrl));
                    }
                }
            });
        }
    }
}

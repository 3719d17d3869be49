/*
 * Shows one category's videos as a paged grid that can be searched, refreshed by pull or retry
 * button, and topped by a banner ad. loadVideos is the single entry point: it records the page,
 * shows the spinner, sends a Retrofit request, and its callback clears or extends the adapter or
 * shows the error layout. The scroll listener, search listeners, swipe refresh and retry button
 * all call it, sharing the page and canLoadMore fields. Tapping an item opens a player chosen by
 * the video's provider, and favourite taps in the Facebook player toggle a Realm flag.
 */
package renvezo.com.pslvideos.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renvezo.android_video_apps_common.interfaces.OnFavouriteClickListener;
import com.renvezo.android_video_apps_common.interfaces.OnRecyclerItemClickListener;
import com.renvezo.android_video_apps_common.utils.AppUtils;
import com.renvezo.android_video_apps_common.utils.CommonConsts;
import com.renvezo.android_video_apps_common.utils.MarginDecoration;

import io.realm.Realm;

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
import renvezo.com.pslvideos.api.PslAPIServiceGenerator;
import renvezo.com.pslvideos.api.VideosAPI;
import renvezo.com.pslvideos.models.VineVideoModel;
import renvezo.com.pslvideos.services.GetLatestVideosService;
import renvezo.com.pslvideos.utils.Consts;

/**
 * This Fragment is used to show Videos in DailyMotion API format (This way we can support Facebook, YouTube and Daily Motion sources)
 */


public class VideosFragment extends PslBaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView errorTextView;
    private Button retryButton;
    private LinearLayout emptyListLayout;
    private GridLayoutManager layoutManager;
    /**
     * Read from the fragment arguments in onCreate and sent as the category of every non-search
     * request.
     */
    private String category;
    private DailymotionVideosRecyclerViewAdapter adapter;
    /**
     * page starts at 1. Scrolling near the end raises it before each next-page request, a failed
     * request sets it back to the page before, and onDestroyView and every page-1 load set it back
     * to 1.
     */
    private int visibleCount, totalCount, firstVisiblePosition, page = 1;
    /**
     * Gate for infinite scroll: cleared when a next-page load starts and set again only when a
     * callback runs while the fragment is active, so one load is in flight from scrolling at a
     * time.
     */
    private boolean canLoadMore = true;
    /**
     * Non-null while a search is active; loadVideos then calls the search endpoint instead of the
     * category endpoint.
     */
    private String searchQuery = null;
    /**
     * Opened only when a favourite is toggled, so it stays null until then; onDestroy closes it if
     * it is open.
     */
    private Realm realm;

    /**
     * Callers must build the fragment here, because onCreate reads the category from the arguments
     * Bundle and getArguments() would otherwise be null.
     */
    public static VideosFragment newInstance(String category) {
        Bundle args = new Bundle();
        args.putString(CommonConsts.CATEGORY_KEY, category);
        VideosFragment fragment = new VideosFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites the shared static base URL with the Remote Config value each time this
        // fragment is created, before any request is made from it.
        Consts.BASE_URL = FirebaseRemoteConfig.getInstance().getString(CommonConsts.REMOTE_CONFIG_BASE_URL);
        category = getArguments().getString(CommonConsts.CATEGORY_KEY);
        setHasOptionsMenu(true);
        // If the package lookup fails, the version code sent to the service stays 0.
        int versionCode = 0;
        try {
            versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Asks the background service for page 1 of this category as soon as the fragment is
        // created, separately from the list's own request in onViewCreated.
        GetLatestVideosService.startActionGetLatestVideos(getActivity(), "", category,versionCode,1);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.highlights_and_videos_fragment, menu);
        MenuItem searchItem = menu.findItem(R.id.search);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // An empty submit clears the query and returns false so the SearchView handles it
                // by default, with no reload; any other text becomes the query and starts a new
                // search from page 1.
                if (newText.equals("")) {
                    searchQuery = null;
                    return false;
                } else {
                    searchQuery = newText;
                    loadVideos(1);
                    return true;
                }
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        };
        searchView.setOnQueryTextListener(textChangeListener);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                // Return true to allow the action view to expand
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Clearing the query first makes loadVideos(1) request the category list again,
                // which replaces the search results on success.
                searchQuery = null;
                loadVideos(1);
                // When the action view is collapsed
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_daily_motion_apivideos, container, false);
        bindViews(view);
        swipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.accent);
        swipeRefreshLayout.setOnRefreshListener(this);
        retryButton.setOnClickListener(this);
        layoutManager = AppUtils.getLayoutManagerBaseOnScreenSizeAndOrientation(getActivity());
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        FadeInUpAnimator animator = new FadeInUpAnimator();
        animator.setAddDuration(200);
        recyclerView.setItemAnimator(animator);
        recyclerView.addItemDecoration(new MarginDecoration(getActivity()));
        return view;
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.videos_fragment_recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        errorTextView = (TextView) view.findViewById(R.id.error_tv);
        emptyListLayout = (LinearLayout) view.findViewById(R.id.empty_list_srl);
        retryButton = (Button) view.findViewById(R.id.retry_button);
        mAdViewContainer = (LinearLayout) view.findViewById(R.id.adview_container);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {


        // The adapter must exist before loadVideos(1) below, since the response callback adds
        // items to it.
        adapter = new DailymotionVideosRecyclerViewAdapter(getActivity(), new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View childView, final int position) {
                // Provider "FB" opens the Facebook player and registers a favourite listener for
                // it, "YT" opens the YouTube activity with just the id and title, and any other
                // provider opens the Dailymotion player.
                if (adapter.getItem(position).getProvider().equals("FB")) {
                    FBVideoPlayerActivity.start(getActivity(), adapter.getItem(position), getActivity().getString(getActivity().getApplicationInfo().labelRes), getString(R.string.app_link),getString(R.string.fb_player_native_ad_id),getString(R.string.facebook_video_player_interstitial_ad_unit));
                    FBVideoPlayerActivity.setFavoriteClicListener(new OnFavouriteClickListener() {
                        @Override
                        public void onFavouriteClick(int position) {

                        }

                        @Override
                        public void onFavouriteClick(final String videoId) {
                            // Gets a Realm on first use and again if the previous instance was
                            // closed, so the transaction below never runs on a closed Realm.
                            if (realm == null) {
                                realm = GlobalApplication.getRealmInstance(getActivity());
                            } else {
                                if (realm.isClosed()) {
                                    realm = GlobalApplication.getRealmInstance(getActivity());
                                }
                            }
                            // Looks up the stored video by videoId; if none is found it shows a
                            // toast, otherwise it flips the favourite flag, writes the object
                            // back, and sets the player's static heart icon to match the new
                            // state.
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    VineVideoModel dailymotionVideowModel = realm.where(VineVideoModel.class)
                                            .equalTo("videoId", videoId)
                                            .findFirst();
                                    if (dailymotionVideowModel == null) {
                                        Toast.makeText(getActivity(), "Error while doing favorite!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        dailymotionVideowModel.setFavourite(!dailymotionVideowModel.getFavourite());
                                        realm.copyToRealmOrUpdate(dailymotionVideowModel);
                                        if (dailymotionVideowModel.isFavourite()) {
                                            FBVideoPlayerActivity.mFavoriteIV.setImageResource(R.drawable.ic_favorite_accent_24dp);
                                        } else {
                                            FBVideoPlayerActivity.mFavoriteIV.setImageResource(R.drawable.ic_favorite_black_24dp);
                                        }
                                    }
                                }
                            });
                        }
                    });
                } else if (adapter.getItem(position).getProvider().equals("YT")) {
                    // The YouTube activity gets only the video id and title, not the whole model
                    // passed to the other players.
                    YoutubeLiveActivity.start(getActivity(),
                            adapter.getItem(position).getVideoId(), adapter.getItem(position).getVideoTitle());
                } else {
                    // Passes the app label, the app link and the Dailymotion interstitial ad id
                    // along with the selected video.
                    DailymotionVideoPlayerActivity.start(getActivity(), adapter.getItem(position),
                            getActivity().getString(getActivity().getApplicationInfo().labelRes),
                            getString(R.string.app_link), getString(R.string.dailymotion_player_interstitial_id));
                }
            }
        });

        recyclerView.setAdapter(adapter);

        // Loads page 1 as soon as the view exists, which also sets page back to 1.
        loadVideos(1);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleCount = layoutManager.getChildCount();
                totalCount = layoutManager.getItemCount();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                // Loads when the last visible item is within two of the end. Example: 10 items, 4
                // on screen, first visible position 4 gives 4 + 4 = 8 >= 10 - 2, so page 2 is
                // requested once and scrolling stays blocked until its callback.
                if (canLoadMore && visibleCount + firstVisiblePosition >= totalCount - 2) {
                    canLoadMore = false;
                    loadVideos(++page);
                }
            }
        });

        // The banner is created in code and added to the container bound in bindViews, with its
        // unit id and size set before requestNewAd runs.
        mAdView = new AdView(getActivity());
        mAdViewContainer.addView(mAdView);
        mAdView.setAdUnitId(getString(R.string.videos_list_ad_unit_id));
        mAdView.setAdSize(AdSize.SMART_BANNER);

        super.onViewCreated(view, savedInstanceState);
        requestNewAd();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list is dropped with the view, so the count starts again with it.
        page = 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // realm is only set by a favourite toggle, so it may still be null here.
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
    }

    /**
     * @param pageNo   Page Number
     */
    private void loadVideos(final int pageNo) {
        // Setting page here keeps the counter in step with the request, so a refresh, retry or
        // search at page 1 restarts paging from 1.
        page = pageNo;
        int versionCode = 0;
        // Hides the keyboard first so results are not covered after a search submit.
        AppUtils.hideKeyboard(swipeRefreshLayout);
        showRefreshing(true);
        VideosAPI api = PslAPIServiceGenerator.createService(VideosAPI.class);
        try {
            versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A search sends "search", the page and the trimmed query; otherwise the category and "no"
        // are sent. Both include the app version code, or 0 if it cannot be read.
        Call<List<VineVideoModel>> call = (searchQuery != null) ? api.getVideos("search", pageNo, searchQuery.trim(), versionCode) : api.getVideos(pageNo, category, "no",versionCode);
        // The message shows through the empty-list layout while it is visible, such as after an
        // earlier error.
        errorTextView.setText(getString(R.string.loading_please_wait));
        call.enqueue(new Callback<List<VineVideoModel>>() {
            @Override
            public void onResponse(final Call<List<VineVideoModel>> call, Response<List<VineVideoModel>> response) {
                // Callbacks are ignored unless isActive() is true, so no views are touched then
                // and canLoadMore is not reset either.
                if (isActive()) {
                    showRefreshing(false);
                    if (response.isSuccessful()) {
                        // Page 1 replaces the list and later pages append to it, which keeps
                        // search and refresh results from mixing with the old list.
                        if (pageNo == 1) {
                            adapter.clearAll();
                        }
                        adapter.addAll(response.body());
                        emptyListLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.GONE);
                    } else {
                        // Only failures on pages 1 and 2 swap the list for the error layout with
                        // its retry button. Example: a failed page 3 keeps the list on screen and
                        // sets page to 2, so the next scroll near the end requests page 3 again.
                        if (page < 3) {
                            errorTextView.setText("Error while getting videos, Please try Again!");
                            emptyListLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            retryButton.setVisibility(View.VISIBLE);
                        }
                        // The next scroll asks for the failed page again.
                        page = pageNo - 1;
                    }
                    // Re-enables infinite scroll on both success and error so later scrolling can
                    // load again.
                    canLoadMore = true;
                }
            }

            @Override
            public void onFailure(Call<List<VineVideoModel>> call, Throwable t) {
                if (isActive()) {
                    showRefreshing(false);
                    if (page < 3) {
                        errorTextView.setText("Error while getting videos, Please try Again!");
                        emptyListLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        retryButton.setVisibility(View.VISIBLE);
                    }
                    // Same reset as in onResponse: a network failure on page n sets page to n - 1
                    // so the next scroll retries page n.
                    page = pageNo - 1;
                    canLoadMore = true;
                }
            }
        });
    }

    /**
     * Shows or hide the progress indicator to the user
     */
    private void showRefreshing(final boolean show) {
        // The change is posted to the layout's message queue and runs on the main thread there, so
        // it also works when called from onViewCreated and from Retrofit callbacks.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(show);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh and the retry button both hide the retry button and restart from page 1,
        // keeping any active search query.
        retryButton.setVisibility(View.GONE);
        loadVideos(1);
    }

    @Override
    public void onClick(View view) {
        retryButton.setVisibility(View.GONE);
        loadVideos(1);
    }
}

/*
 * Lists the stored videos marked as downloaded, newest createdTime first, and lets the user play,
 * share, favourite or delete them. onCreate opens the Realm and builds the adapter once,
 * setRetainInstance keeps both across configuration changes while the views are rebuilt, and
 * onDestroy closes the realm. The fragment passes itself to the adapter as its click, share,
 * favourite and download listener. Both delete paths clear the isDownloaded flag rather than
 * removing the row, so the row drops out of the adapter's filtered query. updateEmptyState and the
 * options menu query the store directly to choose between the list and the empty layout and to
 * show or hide the bulk actions.
 */
package renvezo.com.pslvideos.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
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

import jp.wasabeef.recyclerview.animators.FadeInUpAnimator;

import renvezo.com.pslvideos.DailymotionVideoPlayerActivity;
import renvezo.com.pslvideos.FBVideoPlayerActivity;
import renvezo.com.pslvideos.GlobalApplication;
import renvezo.com.pslvideos.R;
import renvezo.com.pslvideos.YoutubeLiveActivity;
import renvezo.com.pslvideos.adapters.RealmVideosRVAdapter;
import renvezo.com.pslvideos.models.VineVideoModel;

public class OfflineVideosFragment extends PslBaseFragment implements OnDownloadClickListener, OnFavouriteClickListener, OnRecyclerItemClickListener, OnShareClickListener {

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private Realm realm;
    private RealmVideosRVAdapter adapter;
    private TextView errorText;
    private LinearLayout emptyListLayout;

    public static OfflineVideosFragment newInstance() {
        Bundle args = new Bundle();
        OfflineVideosFragment fragment = new OfflineVideosFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A pager calls this as the page comes into view, which can be before onCreate; realm is null
     * until then, so early calls are skipped. Otherwise the empty state is checked again, as
     * downloads may have changed while another page was shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (realm != null)
                updateEmptyState();
        }
    }

    /**
     * Queries the store synchronously for one downloaded video instead of using the adapter's
     * async results, which may still be loading; shows the empty layout when there is none and the
     * list otherwise.
     */
    private void updateEmptyState() {
        VineVideoModel model = realm.where(VineVideoModel.class).equalTo("isDownloaded", true).findFirst();
        if (model == null) {
            emptyListLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyListLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // With the instance retained, onCreate and onDestroy are skipped on a configuration
        // change, so the realm and adapter made here outlive the rebuilt views.
        setRetainInstance(true);
        realm = GlobalApplication.getRealmInstance(getActivity());
        // Downloaded videos only, newest createdTime first; all four listener slots point at this
        // fragment.
        adapter = new RealmVideosRVAdapter(getActivity(), realm.where(VineVideoModel.class).equalTo("isDownloaded", true).findAllSortedAsync("createdTime", Sort.DESCENDING), true, this, this, this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_offline_videos, container, false);
        bindViews(rootView);

        // mAdView, mAdViewContainer and requestNewAd come from the base fragment; bindViews has
        // already set the container. With ads off the container is set to GONE, so it takes no
        // space.
        if (FirebaseRemoteConfig.getInstance().getBoolean(CommonConsts.REMOTE_CONFIG_ARE_ADS_ENABLED)) {
            mAdView = new AdView(getActivity());
            mAdViewContainer.addView(mAdView);
            mAdView.setAdUnitId(getString(R.string.favorites_list_ad_unit_id));
            mAdView.setAdSize(AdSize.SMART_BANNER);
            requestNewAd();
        } else {
            mAdViewContainer.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.offline_videos_fragment_menu, menu);

        // Play-all and delete-all appear only with two or more videos. The store is queried
        // synchronously, as the adapter's async query may not have loaded yet. invalidateOptionsMenu
        // after a delete rebuilds this check.
        if (realm.where(VineVideoModel.class).equalTo("isDownloaded", true).findAll().size() < 2) {
            menu.findItem(R.id.playe_all_offline_menu).setVisible(false);
            menu.findItem(R.id.delete_all_offline_menu).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Delete all asks for confirmation first; the work happens only in the OK listener.
        if (item.getItemId() == R.id.delete_all_offline_menu) {
            DialogUtils.showOkCancelDialog(getActivity(), getString(R.string.please_confirm),
                    getString(R.string.are_you_sure_to_delete_all_offline_videos),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (adapter.getData() != null) {
                                // Walks from the last index down, so a row that leaves the live
                                // results after its commit does not shift the positions still to
                                // visit.
                                for (int i = adapter.getData().size() - 1; i >= 0; i--) {
                                    VineVideoModel vineVideoModel = adapter.getData().get(i);

                                    // Each video gets its own transaction, committed at the end of
                                    // the iteration, with the file removal done in between.
                                    realm.beginTransaction();

                                    vineVideoModel.setDownloadInProgress(false);
                                    vineVideoModel.setDownloaded(false);
                                    // Files live under the app's external files directory, named
                                    // by video id; onDownloadClick builds the same path. A missing
                                    // file is skipped and only the flags change.
                                    File file = new File(getActivity().getExternalFilesDir(null).getPath() + "/" + vineVideoModel.getVideoId());

                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    vineVideoModel = realm.copyToRealmOrUpdate(vineVideoModel);
                                    // Rebuilding the menu reruns the under-two check in
                                    // onCreateOptionsMenu, which hides the bulk actions.
                                    getActivity().invalidateOptionsMenu();

                                    // Set on every pass; once the loop ends every listed video has
                                    // been cleared, so the empty layout is the final state.
                                    emptyListLayout.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                    realm.commitTransaction();
                                }
                            }
                        }
                    }, null);

        } else if (item.getItemId() == R.id.playe_all_offline_menu) {
            // Plays the first listed video in the Facebook player whatever its provider, with the
            // same arguments onItemClick uses for Facebook videos.
            VineVideoModel model = adapter.getData().get(0);
            FBVideoPlayerActivity.start(getActivity(), model,
                    getActivity().getString(getActivity().getApplicationInfo().labelRes),
                    getString(R.string.app_link),
                    getString(R.string.fb_player_native_ad_id),
                    getString(R.string.facebook_video_player_interstitial_ad_unit), true);

        }
        // Both handled items still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layoutManager = AppUtils.getLayoutManagerBaseOnScreenSizeAndOrientation(getActivity());
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        FadeInUpAnimator itemAnimator = new FadeInUpAnimator();
        itemAnimator.setAddDuration(200);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.addItemDecoration(new MarginDecoration(getActivity()));

        // The adapter from onCreate is reused each time the view is rebuilt; the empty state then
        // comes from a direct query.
        recyclerView.setAdapter(adapter);
        updateEmptyState();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the realm opened in onCreate. The player's favourite listener and onDownloadClick
        // both reopen it if it is closed.
        realm.close();
    }

    private void bindViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.videos_fragment_recycler_view);
        errorText = (TextView) rootView.findViewById(R.id.error_tv);
        emptyListLayout = (LinearLayout) rootView.findViewById(R.id.empty_list_srl);
        mAdViewContainer = (LinearLayout) rootView.findViewById(R.id.adview_container);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Dispatches on the provider string: "FB" opens the Facebook player and registers a
        // favourite listener on it, "YT" opens the YouTube activity with the id and title, and any
        // other value opens the Dailymotion player.
        VineVideoModel model = adapter.getData().get(position);
        String fbURL = null;
        String ytURL = null;
        String dmURL = null;
        if (model.getProvider().equals("FB")) {
            fbURL = "https://www.facebook.com/" + model.getVideoId();
            FBVideoPlayerActivity.start(getActivity(), model,
                    getActivity().getString(getActivity().getApplicationInfo().labelRes),
                    getString(R.string.app_link),
                    getString(R.string.fb_player_native_ad_id),
                    getString(R.string.facebook_video_player_interstitial_ad_unit), true);

            // The player is in front while this runs, so this fragment's onDestroy may already
            // have closed the realm. It is reopened if null or closed.
            FBVideoPlayerActivity.setFavoriteClicListener(new OnFavouriteClickListener() {
                @Override
                public void onFavouriteClick(int position) {

                }

                // The player reports favourites by video id. The flag is flipped on the stored row
                // found by videoId, and the player's static favourite image is set to match the
                // new state: the accent icon when it is a favourite, the black icon otherwise.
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
                            VineVideoModel mVideoModel = realm.where(VineVideoModel.class).equalTo("videoId", videoId).findFirst();
                            mVideoModel.setFavourite(!mVideoModel.getFavourite());
                            realm.copyToRealmOrUpdate(mVideoModel);
                            if (mVideoModel.isFavourite()) {
                                FBVideoPlayerActivity.mFavoriteIV.setImageResource(R.drawable.ic_favorite_accent_24dp);
                            } else {
                                FBVideoPlayerActivity.mFavoriteIV.setImageResource(R.drawable.ic_favorite_black_24dp);
                            }
                        }
                    });

                }
            });
        } else if (model.getProvider().equals("YT")) {
            ytURL = "https://www.youtube.com/" + model.getVideoId();
            YoutubeLiveActivity.start(getActivity(), model.getVideoId(), model.getVideoTitle());
        } else {
            dmURL = "https://www.dailymotion.com/" + model.getVideoId();
            DailymotionVideoPlayerActivity.start(getActivity(), model,
                    getActivity().getString(getActivity().getApplicationInfo().labelRes),
                    getString(R.string.app_link),
                    getString(R.string.dailymotion_player_interstitial_id));
        }
        // The event is logged after the player has been started; any exception while building or
        // sending it is printed and ignored, so it does not stop playback.
        try {
            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentId(model.getSharingUrls().getPermalinkURL())
                    .putCustomAttribute("Screen", "Offline Videos")
                    .putContentType("Video"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShareClick(int position) {
        VineVideoModel model = adapter.getData().get(position);

        String shareURL = null;
        if (model.getProvider().equals("FB")) {
            shareURL = "https://www.facebook.com/" + model.getVideoId();
        } else if (model.getProvider().equals("YT")) {
            shareURL = "https://www.youtube.com/" + model.getVideoId();
        } else {
            shareURL = "https://www.dailymotion.com/" + model.getVideoId();
        }

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // The text is the link, a blank line, the title, a blank line and a bracketed note naming
        // the app label and the app link.
        String shareBody = shareURL +
                "\n\n" + model.getVideoTitle() + "\n\n" +
                "(Shared via " + getActivity().getString(
                getActivity().getApplicationInfo().labelRes) + " \n" +
                "Download App: " + getString(R.string.app_link) + ")";

        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));

        // The content name is the description when it is non-null and non-empty, and the title
        // otherwise.
        Answers.getInstance().logShare(new ShareEvent()
                        .putContentId(model.getVideoId())
                        .putContentName(model.getVideoDescription() != null && !model.getVideoDescription().equals("") ? model.getVideoDescription() : model.getVideoTitle())
                        .putContentType("Video")
                        .putMethod("Offline Videos")
        );
    }

    /**
     * Flips the stored favourite flag of the row at position within one transaction on the
     * fragment's realm.
     */
    @Override
    public void onFavouriteClick(final int position) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                VineVideoModel mVideoModel = adapter.getData().get(position);
                mVideoModel.setFavourite(!mVideoModel.getFavourite());
                realm.copyToRealmOrUpdate(mVideoModel);
            }
        });

    }

    /**
     * Nothing happens here; favourites by video id from the player go through the listener set in
     * onItemClick.
     */
    @Override
    public void onFavouriteClick(String videoId) {

    }

    /**
     * This handler deletes rather than downloads. When the file for this row exists, a
     * confirmation follows and, on OK, the file is removed and the row's download flags are
     * cleared. With no file on disk, nothing happens and the flags stay as they are.
     */
    @Override
    public void onDownloadClick(final int position) {
        // Reopened only if closed, so no instance is left open behind it.
        if (realm == null || realm.isClosed())
            realm = GlobalApplication.getRealmInstance(FacebookSdk.getApplicationContext());

        final File file = new File(getActivity().getExternalFilesDir(null).getPath() + "/" + adapter.getData().get(position).getVideoId());
        if (file.exists()) {
            DialogUtils.showOkCancelDialog(getActivity(), getString(R.string.please_confirm),
                    getString(R.string.are_you_sure_to_delete_the_video),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            file.delete();
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    // The row is looked up again by video id, read from the
                                    // adapter at position when OK is pressed, not when the dialog
                                    // opened.
                                    VineVideoModel deleteVideoModal = realm.where(VineVideoModel.class).equalTo("videoId", adapter.getData().get(position).getVideoId()).findFirst();

                                    deleteVideoModal.setDownloadInProgress(false);
                                    deleteVideoModal.setDownloaded(false);
                                    deleteVideoModal = realm.copyToRealmOrUpdate(deleteVideoModal);
                                    // The menu is rebuilt so the bulk actions hide once fewer than
                                    // two videos remain, and the empty layout is rechecked against
                                    // the store.
                                    getActivity().invalidateOptionsMenu();
                                    updateEmptyState();
                                }
                            });
                        }
                    }, null);

        }
    }
}

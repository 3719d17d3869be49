/*
 * Lists the videos whose isFavourite flag is set in the local Realm store, and lets the user play,
 * share, unfavourite, download, or delete a downloaded copy of each one. onViewCreated opens Realm
 * and binds the adapter to an async favourites query. The adapter then calls back into the four
 * listener methods with row positions, which index into adapter.getData(). The empty layout or the
 * list is shown after a synchronous findFirst check in both onViewCreated and setUserVisibleHint,
 * and again when the last favourite is removed. A banner ad is built in onCreateView only when the
 * remote config ads flag is on.
 */
package renvezo.com.pslvideos.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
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

import java.io.File;

import jp.wasabeef.recyclerview.animators.FadeInUpAnimator;

import renvezo.com.pslvideos.DailymotionVideoPlayerActivity;
import renvezo.com.pslvideos.FBVideoPlayerActivity;
import renvezo.com.pslvideos.GlobalApplication;
import renvezo.com.pslvideos.R;
import renvezo.com.pslvideos.YoutubeLiveActivity;
import renvezo.com.pslvideos.adapters.RealmVideosRVAdapter;
import renvezo.com.pslvideos.models.VineVideoModel;
import renvezo.com.pslvideos.services.DownloadVideoService;

/**
 * The fragment serves as its own download, favourite, item-click and share listener, so every row
 * action returns to one of the methods below.
 */
public class FavouriteVideosFragment extends PslBaseFragment implements
        OnDownloadClickListener,

        OnFavouriteClickListener,
        OnRecyclerItemClickListener, OnShareClickListener {
    private RecyclerView recyclerView;
    private RealmVideosRVAdapter adapter;
    private GridLayoutManager layoutManager;
    private TextView errorTextView;

    private LinearLayout emptyListLayout;
    /**
     * Opened in onViewCreated and closed in onDestroyView. The player's favourite callback and
     * onDownloadClick reopen it if it is null or closed.
     */
    private Realm realm;


    public FavouriteVideosFragment() {
    }


    /**
     * The arguments bundle carries no values; it only gives the fragment an empty arguments
     * object.
     */
    public static FavouriteVideosFragment newInstance() {

        Bundle args = new Bundle();

        FavouriteVideosFragment fragment = new FavouriteVideosFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rechecks the store each time the page becomes visible, so changes made while it was hidden
     * show up. The realm null check skips this until onViewCreated has run, because before then
     * neither Realm nor the views have been set.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && realm != null) {
            // findFirst returns null when no row has isFavourite set, which is the case that shows
            // the empty layout.
            if (realm.where(VineVideoModel.class).equalTo("isFavourite", true).findFirst() == null) {
                emptyListLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyListLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the fields across configuration changes, but onCreateView
        // and onViewCreated still run for each new view. That reopens Realm and rebuilds the
        // adapter.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourite_videos, container, false);
        initViews(view);
        // When the remote config flag is false, the container is hidden and no AdView is created
        // at all.
        final boolean adsStatus = FirebaseRemoteConfig.getInstance().getBoolean(CommonConsts.REMOTE_CONFIG_ARE_ADS_ENABLED);
        if (!adsStatus) {
            mAdViewContainer.setVisibility(View.GONE);
        } else {
            // The ad unit id and size are set before requestNewAd, because an AdView needs both
            // before it can load.
            mAdView = new AdView(getActivity());
            mAdViewContainer.addView(mAdView);
            mAdView.setAdUnitId(getString(R.string.favorites_list_ad_unit_id));
            mAdView.setAdSize(AdSize.SMART_BANNER);
            requestNewAd();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // AppUtils picks the grid span from screen size and orientation; the orientation is then
        // forced to vertical.
        layoutManager = AppUtils.getLayoutManagerBaseOnScreenSizeAndOrientation(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        final FadeInUpAnimator animator = new FadeInUpAnimator();
        // New rows fade in and move up over 200 ms.
        animator.setAddDuration(200);
        recyclerView.setItemAnimator(animator);
        recyclerView.addItemDecoration(new MarginDecoration(getActivity()));
        // findAllAsync loads in the background and keeps the adapter's results live, so rows drop
        // out once their flag is cleared. The emptiness check below uses a synchronous findFirst
        // because the async results may not be loaded yet.
        realm = GlobalApplication.getRealmInstance(getActivity());
        adapter = new RealmVideosRVAdapter(getActivity(),
                    realm.where(VineVideoModel.class).equalTo("isFavourite", true).findAllAsync(),
                            true,
                            this,
                            this,
                            this,
                            this);
        recyclerView.setAdapter(adapter);
        if (realm.where(VineVideoModel.class).equalTo("isFavourite", true).findFirst() == null) {
            emptyListLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyListLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After closing, realm is non-null but closed. The callbacks therefore test isClosed() as
        // well as null before writing.
        realm.close();
    }

    /**
     * This also sets mAdViewContainer, which onCreateView reads right after initViews returns. The
     * call has to come before the ad setup.
     */
    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.videos_fragment_recycler_view);
        errorTextView = (TextView) view.findViewById(R.id.error_tv);

        emptyListLayout = (LinearLayout) view.findViewById(R.id.empty_list_srl);
        mAdViewContainer = (LinearLayout) view.findViewById(R.id.adview_container);
    }

    /**
     * Dispatches on the provider string. "FB" opens the Facebook player and registers a favourite
     * callback on it; "YT" opens the YouTube live activity with id and title; any other value
     * opens the Dailymotion player. A content-view event is logged afterwards.
     */
    @Override
    public void onItemClick(View view, int position) {
        final VineVideoModel vineVideoModel = adapter.getData().get(position);
        String videoUrl;
        if (vineVideoModel.getProvider().equals("FB")) {
            FBVideoPlayerActivity.start(getActivity(),
                    vineVideoModel,
                    getActivity().getString(getActivity().getApplicationInfo().labelRes),
                    getString(R.string.app_link),
                    getString(R.string.facebook_video_player_native_ad_unit_id),
                    getString(R.string.facebook_video_player_interstitial_ad_unit));
            // The listener is stored statically on FBVideoPlayerActivity. Only the videoId
            // overload does any work; the position overload is left empty.
            FBVideoPlayerActivity.setFavoriteClicListener(new OnFavouriteClickListener() {
                @Override
                public void onFavouriteClick(int position) {

                }

                @Override
                public void onFavouriteClick(final String videoId) {
                    // onDestroyView may have closed Realm while the player was in front, so it
                    // is reopened before the write.
                    if(realm == null){
                        realm = GlobalApplication.getRealmInstance(getActivity());
                    }else if(realm.isClosed()){
                        realm = GlobalApplication.getRealmInstance(getActivity());
                    }
                    // executeTransaction runs the write synchronously on this thread. Inside
                    // execute, the parameter realm shadows the field.
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            final VineVideoModel model = realm.where(VineVideoModel.class).equalTo("videoId", videoId).findFirst();
                            model.setFavourite(!model.getFavourite());
                            realm.copyToRealmOrUpdate(model);
                            // The player's heart icon follows the new flag value: the accent
                            // drawable when the video is now a favourite, the black one when it is
                            // not.
                            if (model.isFavourite()) {
                                FBVideoPlayerActivity.mFavoriteIV.setImageResource(R.drawable.ic_favorite_accent_24dp);
                            } else {
                                FBVideoPlayerActivity.mFavoriteIV.setImageResource(R.drawable.ic_favorite_black_24dp);
                            }
                        }
                    });
                }
            });
        } else if (vineVideoModel.getProvider().equals("YT")) {
            YoutubeLiveActivity.start(getActivity(), vineVideoModel.getVideoId(), vineVideoModel.getVideoTitle());
        }else{
            DailymotionVideoPlayerActivity.start(getActivity(),
                    vineVideoModel,
                    getActivity().getString(getActivity().getApplicationInfo().labelRes),
                    getString(R.string.app_link),
                    getString(R.string.dailymotion_player_interstitial_id));
        }

        if (vineVideoModel.getProvider().equals("FB"))
            videoUrl = "https://www.facebook.com/" + vineVideoModel.getVideoId();
        else if(vineVideoModel.getProvider().equals("YT"))
            videoUrl = "https://www.youtube.com/" + vineVideoModel.getVideoId();
        else
            videoUrl ="https://www.dailymotion.com/"+vineVideoModel.getVideoId();
        // Any exception while building or sending the event is printed and dropped. The player has
        // already been started by then, so the click still works.
        try {
            Answers.getInstance().logContentView(new ContentViewEvent()
                   .putContentId(vineVideoModel.getSharingUrls().getPermalinkURL())
                    .putCustomAttribute("Screen", "Favourite Videos")
                    .putContentType("Video"));
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    @Override
    public void onShareClick(int position) {
        // The URL is the provider's site root followed by the video id: the Facebook root for
        // "FB", the YouTube root for "YT", and the Dailymotion root for anything else.
        final VineVideoModel vineVideoModel = adapter.getData().get(position);
        String videoUrl;
        if (vineVideoModel.getProvider().equals("FB"))
            videoUrl = "https://www.facebook.com/" + vineVideoModel.getVideoId();
        else if(vineVideoModel.getProvider().equals("YT"))
            videoUrl = "https://www.youtube.com/" + vineVideoModel.getVideoId();
        else
            videoUrl ="https://www.dailymotion.com/"+vineVideoModel.getVideoId();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the URL, a blank line, the title, a blank line, and then a note
        // naming the app label and the app link.
        intent.putExtra(Intent.EXTRA_TEXT, videoUrl + "\n\n" +
                vineVideoModel.getVideoTitle() +
                "\n\n(Shared via " + getActivity().getString(getActivity()
                .getApplicationInfo().labelRes) + " \nDownload App: " + getString(R.string.app_link) + ")");

        startActivity(Intent.createChooser(intent, "Share via"));
        // The share event's content name is the description when it is non-null and non-empty;
        // otherwise it falls back to the title.
        Answers.getInstance().logShare(new ShareEvent()
                .putContentId(vineVideoModel.getVideoId())
                .putContentName(vineVideoModel.getVideoDescription() != null &&
                        !vineVideoModel.getVideoDescription().equals("") ?
                        vineVideoModel.getVideoDescription() : vineVideoModel.getVideoTitle())
                .putContentType("Video")
                .putMethod("Favourite Videos"));
    }

    /**
     * Flipping the flag removes the row from the favourites query at once. A size of 0 means the
     * last favourite was removed, so the empty layout is shown directly.
     */
    @Override
    public void onFavouriteClick(final int position) {

        // The row is read from the adapter's live results at the clicked position inside the write
        // transaction.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                final VineVideoModel model = adapter.getData().get(position);
                model.setFavourite(!model.getFavourite());
                realm.copyToRealmOrUpdate(model);
                if (adapter.getData().size() == 0) {
                    emptyListLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Left empty; favourites toggled from this list arrive through the position overload above.
     */
    @Override
    public void onFavouriteClick(String videoId) {

    }

    /**
     * Reopens Realm with the Facebook SDK's application context when it is null or closed. It then
     * toggles between two cases: delete an existing download after confirmation, or start a new
     * download.
     */
    @Override
    public void onDownloadClick(final int position) {
        if (realm == null || realm.isClosed())
            realm = GlobalApplication.getRealmInstance(FacebookSdk.getApplicationContext());
        // The download path is the app's external files directory plus "/" plus the video id. For
        // example, id 123 maps to a file named 123 in that directory.
        final File videoFile = new File(getActivity().getExternalFilesDir(null).getPath() + "/"
                + adapter.getData().get(position).getVideoId());
        if (videoFile.exists()) {
            // Confirming deletes the file and clears downloadInProgress for the matching videoId.
            // The cancel button gets a null listener, so it only closes the dialog.
            DialogUtils.showOkCancelDialog(getActivity(), getString(R.string.please_confirm),
                    getString(R.string.are_you_sure_to_delete_the_video),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    videoFile.delete();
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            VineVideoModel model = realm.where(VineVideoModel.class)
                                    .equalTo("videoId", adapter.getData().get(position).getVideoId()).findFirst();
                            model.setDownloadInProgress(false);
                            realm.copyToRealmOrUpdate(model);
                        }
                    });
                }
            }, null);
        } else {
            // The download service is started before the flag is set. downloadInProgress then
            // becomes true for the row with the same videoId.
            DownloadVideoService.startVideoDownloadAction(getActivity(), adapter.getData().get(position));
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    VineVideoModel model = realm.where(VineVideoModel.class)
                            .equalTo("videoId", adapter.getData().get(position).getVideoId()).findFirst();
                    model.setDownloadInProgress(true);
                    realm.copyToRealmOrUpdate(model);
                }
            });
        }
    }
}

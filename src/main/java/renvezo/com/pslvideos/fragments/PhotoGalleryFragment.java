/*
 * Shows a grid of photos read from the local Realm store, newest createdTime first, and filled
 * page by page from the photo API. The first page is requested once the view exists, and a scroll
 * listener asks for the next one near the end of the list. The page counter and the isLoading flag
 * are shared by that listener, loadPhotos and photosCallback. The callback writes photos with
 * unseen ids into Realm, where the grid's query picks them up. A failed call steps the page back
 * and shows an error, and tapping a photo opens its detail screen.
 */
package renvezo.com.pslvideos.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvezo.android_video_apps_common.interfaces.OnRecyclerItemClickListener;
import com.renvezo.android_video_apps_common.utils.AppUtils;
import com.renvezo.android_video_apps_common.utils.GridSpacingItemDecoration;

import io.realm.Realm;
import io.realm.Sort;

import java.util.List;

import jp.wasabeef.recyclerview.animators.FadeInUpAnimator;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import renvezo.com.pslvideos.GlobalApplication;
import renvezo.com.pslvideos.PhotoDetailActivity;
import renvezo.com.pslvideos.R;
import renvezo.com.pslvideos.adapters.RealmPhotosRVAdapter;
import renvezo.com.pslvideos.api.APIClient;
import renvezo.com.pslvideos.models.Photo;
import renvezo.com.pslvideos.models.PhotoAPIResponse;
import renvezo.com.pslvideos.upcoming_matches_model.MatchAPIRequestBody;

public class PhotoGalleryFragment extends PslBaseFragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TextView errorTextView, emptyView;
    /**
     * Last page asked for: it starts at 1, goes up by one before each scroll fetch and down by one
     * when a fetch fails.
     */
    private int page = 1;
    /**
     * True from a scroll-triggered request until its callback runs; only the scroll listener sets
     * it.
     */
    private boolean isLoading;
    private GridLayoutManager layoutManager;
    private int visibleItemCount, totalItemCount, firstVisibleItem;
    /**
     * Opened in onCreateView; the response callback opens a new instance if this one has been
     * closed.
     */
    private Realm realm;
    private RealmPhotosRVAdapter adapter;

    public static PhotoGalleryFragment newInstance() {

        Bundle args = new Bundle();

        PhotoGalleryFragment fragment = new PhotoGalleryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_gallery, container, false);
        initViews(view);
        // Kept in a field because the scroll listener reads its child count, item count and first
        // visible position.
        layoutManager = AppUtils.getLayoutManagerBaseOnScreenSizeAndOrientation(getActivity(), 2);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        FadeInUpAnimator itemAnimator = new FadeInUpAnimator();
        itemAnimator.setAddDuration(200);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.addItemDecoration(
                new GridSpacingItemDecoration(2, getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin_fixed), true));
        realm = GlobalApplication.getRealmInstance(getActivity());
        // Built on an async query of every stored photo, newest createdTime first, so the grid
        // starts with what Realm already holds and new rows come only through writes to Realm.
        adapter = new RealmPhotosRVAdapter(getActivity(), realm
                .where(Photo.class)
                .findAllSortedAsync("createdTime", Sort.DESCENDING), true, new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is looked up through the adapter when tapped, so it matches the row
                // as currently sorted.
                PhotoDetailActivity.start(getActivity(), adapter.getItem(position));
            }
        });
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Fetches the next page when the last visible item is within two of the end.
                // Example: with 20 items, first visible 14 and 4 visible, 14 + 4 = 18 >= 18, so
                // page 2 becomes page 3 and is requested. The test runs on every scroll event, and
                // asks for no page while the one asked for last has not come back.
                if (!isLoading && visibleItemCount + firstVisibleItem >= totalItemCount - 2) {
                    isLoading = true;
                    // The pre-increment changes the field before the call, so the decrement in the
                    // callback undoes exactly this step.
                    loadPhotos(++page);
                }

            }
        });
        return view;
    }

    private void initViews(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        recyclerView = (RecyclerView) view.findViewById(R.id.photos_fragment_recycler_view);
        errorTextView = (TextView) view.findViewById(R.id.error_tv);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        mAdViewContainer = (LinearLayout) view.findViewById(R.id.adview_container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requests the current page, which is 1 on first creation; unlike the scroll path it
        // leaves isLoading false.
        loadPhotos(page);
    }

    private void setRefreshing(final boolean refreshing) {
        // Posting defers the change to the view's message queue, so it takes effect after any
        // pending layout of the view.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    private void loadPhotos(int pageNumber) {
        setRefreshing(true);
        Photo photo = realm.where(Photo.class).findFirst();
        // Gson serialises the body, holding 10 and the page number, as the JSON request payload.
        MatchAPIRequestBody body = new MatchAPIRequestBody(10, pageNumber);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),
                new Gson().toJson(body));
        Call<PhotoAPIResponse> photosCall;
        // A stored photo means cached content exists, so the list is shown now; the same request
        // is made either way.
        if (photo != null) {
            recyclerView.setVisibility(View.VISIBLE);
            photosCall = APIClient.getInstance().getPhotoAPIService().getLatestPhotos(requestBody);
        } else {
            photosCall = APIClient.getInstance().getPhotoAPIService().getLatestPhotos(requestBody);
        }
        // Every request shares photosCallback, so a response is not tied to the page that asked
        // for it.
        photosCall.enqueue(photosCallback);
    }

    Callback<PhotoAPIResponse> photosCallback = new Callback<PhotoAPIResponse>() {
        @Override
        public void onResponse(Call<PhotoAPIResponse> call, Response<PhotoAPIResponse> response) {
            // isActive comes from the base fragment; if it is false the response is dropped and
            // neither isLoading nor the spinner is reset.
            if (isActive()) {
                if (response.isSuccessful()) {
                    final List<Photo> photos = response.body().getPhoto();
                    emptyView.setVisibility(View.GONE);
                    errorTextView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // The store may have been closed while the request was in flight, and a fresh
                    // instance is needed before writing.
                    if (realm.isClosed()) {
                        realm = GlobalApplication.getRealmInstance(getActivity());
                    }
                    // executeTransaction runs the block synchronously as one write, committing at
                    // the end or cancelling if it throws.
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            for (int i = 0; i < photos.size(); i++) {
                                // Only ids not yet stored are copied in; a photo already held
                                // keeps its stored fields. Example: with ids 5 and 7 stored and a
                                // page of 5, 6, 7, only 6 is written.
                                Photo photo = realm.where(Photo.class).equalTo("id", photos.get(i).getId()).findFirst();
                                if (photo == null) {
                                    realm.copyToRealmOrUpdate(photos.get(i));
                                }
                            }
                        }
                    });

                } else {
                    // The next scroll asks for the failed page again.
                    page--;
                }
                isLoading = false;
                setRefreshing(false);
            }
        }

        @Override
        public void onFailure(Call<PhotoAPIResponse> call, Throwable t) {
            // Example: if the first load of page 1 fails, page drops to 0 and the next scroll
            // requests page 1 again.
            isLoading = false;
            page--;
            setRefreshing(false);
            errorTextView.setText("Error while getting photos, Please try Again!");
            // The error text stays up until a later successful response hides it.
            errorTextView.setVisibility(View.VISIBLE);
        }
    };


}

/*
 * Fetches the list of live streams through Retrofit each time the view is created and shows it in
 * a list. Rows with provider "fb" open a web view of the permalink, and all others open the
 * YouTube player with the video id. The retry button re-runs onViewCreated on the current view,
 * which issues a fresh request. Failures and error statuses write a message into the error text
 * view.
 */
package renvezo.com.pslvideos.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvezo.android_video_apps_common.interfaces.OnRecyclerItemClickListener;
import com.renvezo.android_video_apps_common.utils.AppUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import renvezo.com.pslvideos.R;
import renvezo.com.pslvideos.WebViewActivity;
import renvezo.com.pslvideos.YoutubeSingleVideoPlayerActivity;
import renvezo.com.pslvideos.adapters.LiveVideosAdapter;
import renvezo.com.pslvideos.api.PslAPIServiceGenerator;
import renvezo.com.pslvideos.api.VideosAPI;
import renvezo.com.pslvideos.models.LiveApiResponse;

public class LiveFragment2 extends PslBaseFragment implements View.OnClickListener{

    private RecyclerView recyclerView;
    private LinearLayout emptyListLayout;
    private TextView errorTextView;
    private Button retryButton;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LiveVideosAdapter adapter;
    private View noLiveMatchContainer;



    private void initViews(View v) {
        emptyListLayout = (LinearLayout)v.findViewById(R.id.empty_list_srl);
        errorTextView = (TextView)v.findViewById(R.id.error_tv);
        retryButton = (Button)v.findViewById(R.id.retry_button);
        swipeRefreshLayout =(SwipeRefreshLayout)v.findViewById(R.id.swipe_refresh);
        recyclerView = (RecyclerView)v.findViewById(R.id.videos_fragment_recycler_view);
        noLiveMatchContainer = v.findViewById(R.id.no_live_match_container);
        // initViews must run before the request, because the callbacks write into these views.
        retryButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Retry passes the current view and a null state into onViewCreated, so a new request is
        // sent. The views found by initViews are not looked up again.
        if(view == retryButton)     {
            onViewCreated(getView(), null);
        }
    }

    public LiveFragment2() {

    }


    public static LiveFragment2 newInstance() {

        Bundle args = new Bundle();

        LiveFragment2 fragment = new LiveFragment2();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A service is created per call, and enqueue runs asynchronously. On Android, Retrofit
        // delivers onResponse and onFailure on the main thread, so the callbacks can touch views.
        PslAPIServiceGenerator.createService(VideosAPI.class)
                .liveVideoUrl().enqueue(new Callback<List<LiveApiResponse>>() {
            @Override
            public void onResponse(Call<List<LiveApiResponse>> call, Response<List<LiveApiResponse>> response) {
                if (isActive()) {
                    // Only a successful, non-empty body replaces the list and hides the empty and
                    // no-live views. An empty list leaves the views as inflated; an error status or
                    // a failure also puts the error text above the retry button.
                    if (response.isSuccessful() && response.body().size() > 0) {
                        List<LiveApiResponse> liveApiResponseList = response.body();
                        // Each successful response builds a new adapter. The click handler reads
                        // the adapter field at click time, so it always uses the latest list.
                        adapter = new LiveVideosAdapter(getActivity(), liveApiResponseList, new OnRecyclerItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                LiveApiResponse liveApiResponse = adapter.getLiveVideo(position);
                                // The comparison is case-sensitive: only exactly "fb" opens the
                                // web view with the user and permalink, and every other value goes
                                // to the YouTube player.
                                if(liveApiResponse.getProvider().equals("fb")){
                                    WebViewActivity.start(getActivity(), liveApiResponse.getUser(), liveApiResponse.getPermalinkUrl());
                                }else{
                                    YoutubeSingleVideoPlayerActivity.start(getActivity(), liveApiResponse.getVideoId());
                                }

                            }
                        });
                        emptyListLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        noLiveMatchContainer.setVisibility(View.GONE);
                        // The layout manager is set again on every successful response, with the
                        // span chosen by AppUtils from screen size and orientation.
                        recyclerView.setLayoutManager(AppUtils.getLayoutManagerBaseOnScreenSizeAndOrientation(getActivity()));
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setAdapter(adapter);
                    } else if (!response.isSuccessful()) {
                        errorTextView.setText("Error while getting live streams, Please try Again!");
                    }
                }
            }

            @Override
            public void onFailure(Call<List<LiveApiResponse>> call, Throwable t) {
                // Network and conversion failures land here and show the same message as an error
                // status.
                if (isActive()) {
                    errorTextView.setText("Error while getting live streams, Please try Again!");
                }
            }
        });
    }

}

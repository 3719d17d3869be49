/*
 * Shows the points table as a live list bound to the Firebase teams node, ordered by child value
 * and laid out in reverse, with a native ad shown only when a remote-config flag is on.
 * onCreateView only inflates and finds the views. onViewCreated builds the adapter, decorations
 * and ad, and onDestroyView releases the adapter's listeners and the ad. Row clicks come back to
 * this fragment, which ignores them.
 */
package renvezo.com.pslvideos.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renvezo.android_video_apps_common.interfaces.OnRecyclerItemClickListener;
import com.renvezo.android_video_apps_common.utils.AppUtils;
import com.renvezo.android_video_apps_common.utils.CommonConsts;

import renvezo.com.pslvideos.R;
import renvezo.com.pslvideos.adapters.PointsTableViewHolder;
import renvezo.com.pslvideos.models.TeamFirebaseModel;

public class PointsFragment extends PslBaseFragment implements OnRecyclerItemClickListener {

    private RecyclerView recyclerView;
    /**
     * Rebuilt in each onViewCreated and cleaned up in onDestroyView, so each view has its own.
     */
    private FirebaseRecyclerAdapter<TeamFirebaseModel, PointsTableViewHolder> adapter;
    private NativeExpressAdView adView;


    public static PointsFragment newInstance() {

        Bundle args = new Bundle();

        PointsFragment fragment = new PointsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ponits_table, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        adView = (NativeExpressAdView) view.findViewById(R.id.nativ_ad);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GridLayoutManager layoutManagerBaseOnScreenSizeAndOrientation = AppUtils.getLayoutManagerBaseOnScreenSizeAndOrientation(getActivity());
        // Reverse layout places the adapter's last item first, so teams appear in descending value
        // order.
        layoutManagerBaseOnScreenSizeAndOrientation.setReverseLayout(true);

        recyclerView.setLayoutManager(layoutManagerBaseOnScreenSizeAndOrientation);
        // The teams node ordered by child value; the adapter keeps listening to it until
        // cleanup().
        adapter = new FirebaseRecyclerAdapter<TeamFirebaseModel, PointsTableViewHolder>(
                TeamFirebaseModel.class,
                R.layout.points_table_rv_item,
                PointsTableViewHolder.class,
                FirebaseDatabase.getInstance().getReference().child(CommonConsts.FIREBASE_TEAMS).orderByValue()
        ) {
            public PointsTableViewHolder viewHolder;

            @Override
            public PointsTableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Creation goes through createPointsViewHolder so every holder reports clicks to
                // this fragment.
                return createPointsViewHolder(parent, viewType);
            }

            @Override
            protected void populateViewHolder(PointsTableViewHolder viewHolder, TeamFirebaseModel model, int position) {

                bindViewHolder(viewHolder, model, position);

            }

            public PointsTableViewHolder createPointsViewHolder(ViewGroup parent, int viewType) {
                // The field keeps only the most recently created holder.
                viewHolder = super.onCreateViewHolder(parent, viewType);
                viewHolder.setOnViewItemClickListener(PointsFragment.this);
                return viewHolder;
            }

            protected void bindViewHolder(PointsTableViewHolder viewHolder, TeamFirebaseModel model, int position) {
                // The row is read through adapter.getItem(position); the model argument is not
                // used.
                viewHolder.setTeamInfo(true, getActivity(), adapter.getItem(position));
            }


        };
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        // Checked once per view, against the value the local remote-config instance holds; no
        // fetch happens here.
        if (FirebaseRemoteConfig.getInstance().getBoolean(CommonConsts.REMOTE_CONFIG_ARE_ADS_ENABLED)) {
            loadAd();

        } else {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter's Firebase listeners so that no updates arrive after the view is
        // destroyed; onViewCreated builds a new adapter for the next view. The ad view goes too.
        adapter.cleanup();
        adView.destroy();
    }

    /**
     * Rows report clicks here, but the points table takes no action on them.
     */
    @Override
    public void onItemClick(View view, int position) {

    }

    /**
     * Requests an ad with default settings; if loading fails, the ad view is destroyed and hidden.
     */
    private void loadAd() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();


        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // The failure can arrive after the fragment is no longer active; then the view is
                // left alone.
                if (isActive()) {
                    adView.destroy();
                    adView.setVisibility(View.GONE);
                }
            }
        });
        adView.loadAd(adRequestBuilder.build());
    }
}

/*
 * Shows live match scores from a Firebase Realtime Database node in a list, with team flags taken
 * from local Realm Team records. A FirebaseRecyclerAdapter is bound to the node, and each row is
 * filled by LiveVH.bind. bind looks up both teams by name in Realm and loads their flags with
 * Glide, hiding a flag when no team matches. The fragment's Realm is opened in onCreate and closed
 * in onDestroy; the adapter is created per view and cleaned up in onDestroyView.
 */
package renvezo.com.pslvideos.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.renvezo.android_video_apps_common.utils.AppUtils;
import com.renvezo.android_video_apps_common.utils.CommonConsts;
import com.renvezo.android_video_apps_common.utils.PrefUtils;

import io.realm.Realm;

import renvezo.com.pslvideos.GlobalApplication;
import renvezo.com.pslvideos.R;
import renvezo.com.pslvideos.YoutubeLiveActivity;
import renvezo.com.pslvideos.models.LiveScoreModel;
import renvezo.com.pslvideos.upcoming_matches_model.Team;

public class LiveScoreFragment extends PslBaseFragment {

    private DatabaseReference databaseReference;
    private FirebaseRecyclerAdapter<LiveScoreModel, LiveVH> adapter;
    private RecyclerView recyclerView;
    private Realm realm;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = GlobalApplication.getRealmInstance(getActivity());
    }

    public LiveScoreFragment() {
        // Required empty public constructor
    }

    public static LiveScoreFragment newInstance() {

        Bundle args = new Bundle();

        LiveScoreFragment fragment = new LiveScoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_score, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.live_score_rv);
        recyclerView.setLayoutManager(AppUtils.getLayoutManagerBaseOnScreenSizeAndOrientation(getActivity()));
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        databaseReference = FirebaseDatabase.getInstance().getReference().child(CommonConsts.FIREBASE_LOCATION_LIVE_SCORE);
        // keepSynced(true) makes the Firebase client keep this node synced and cached locally even
        // without an active listener.
        databaseReference.keepSynced(true);
        // Built with the row model class, the row layout, the holder class and the node reference.
        // The adapter creates a LiveVH per row from the holder class and keeps rows in step with
        // the node's children.
        adapter = new FirebaseRecyclerAdapter<LiveScoreModel, LiveVH>(LiveScoreModel.class, R.layout.live_match_item, LiveVH.class, databaseReference) {

            @Override
            public LiveVH onCreateViewHolder(ViewGroup parent, int viewType) {
                // Routes through createItemViewHolder, which calls the superclass version, so the
                // default inflation of the row layout and holder construction still happens.
                return createItemViewHolder(parent, viewType);
            }

            @Override
            protected void populateViewHolder(LiveVH viewHolder, LiveScoreModel model, int position) {
                bindItem(viewHolder, model, position);
            }

            protected void bindItem(LiveVH viewHolder, LiveScoreModel model, int position) {
                // The row is bound from adapter.getItem(position), read at bind time.
                viewHolder.bind(adapter.getItem(position));
            }

            public LiveVH createItemViewHolder(ViewGroup parent, int viewType) {
                return super.onCreateViewHolder(parent, viewType);
            }


        };
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onViewCreated builds a new adapter for the next view.
        adapter.cleanup();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the instance opened in onCreate; its lifetime spans every view this fragment
        // creates.
        realm.close();
    }

    /**
     * FirebaseRecyclerAdapter builds holders from the class by reflection. That requires a public
     * static class with a constructor taking a View.
     */
    public static class LiveVH extends RecyclerView.ViewHolder {
        private TextView team1NameTextView, team2NameTextView, summaryTextView, statusTextView;
        private final View watchLiveButton;
        private final ImageView team1ImageView,team2ImageView;
        private final Realm realm;
        private Team team1, team2;

        public LiveVH(View itemView) {
            super(itemView);
            summaryTextView = (TextView) itemView.findViewById(R.id.match_summary_tv);
            team1NameTextView = (TextView) itemView.findViewById(R.id.team_name1_tv);
            team2NameTextView = (TextView) itemView.findViewById(R.id.team_name2_tv);
            statusTextView = (TextView) itemView.findViewById(R.id.match_status_tv);
            watchLiveButton = itemView.findViewById(R.id.watch_live_bt);
            team1ImageView = (ImageView)itemView.findViewById(R.id.team1IV);
            team2ImageView = (ImageView)itemView.findViewById(R.id.team2IV);
            watchLiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every row's button opens the same stream: the video id saved in preferences
                    // under VIDEO_ID_KEY, defaulting to "", with an empty title.
                    YoutubeLiveActivity.start(v.getContext(), PrefUtils.getString(v.getContext(), CommonConsts.VIDEO_ID_KEY, ""), "");
                }
            });
            // Each holder opens its own Realm instance for the team lookups in bind.
            realm = GlobalApplication.getRealmInstance(itemView.getContext());

        }

        void bind(LiveScoreModel model) {
            summaryTextView.setText(model.getSummary());
            team1NameTextView.setText(model.getTeam1_name());
            team2NameTextView.setText(model.getTeam2_name());
            statusTextView.setText(model.getStatus());

            // Teams are matched by exact equality between the "team" field and the name from
            // Firebase. A name with no matching Team row gives null, which hides that flag.
            team1 = realm.where(Team.class).equalTo("team", model.getTeam1_name()).findFirst();
            team2 = realm.where(Team.class).equalTo("team", model.getTeam2_name()).findFirst();
            updateFlags(team1,team2);
        }

        /**
         * Visibility is set in both branches because holders are recycled. A row that showed a
         * flag must hide it when rebound to a match whose team is unknown.
         */
        private void updateFlags(Team team1, Team team2) {
            if(team1 == null){
                team1ImageView.setVisibility(View.GONE);
            }else {
                team1ImageView.setVisibility(View.VISIBLE);
                // DiskCacheStrategy.ALL makes Glide cache both the original image and the resized
                // version, so rebinding the same flag avoids a download.
                Glide.with(team1ImageView.getContext()).load(team1.getFlag()).diskCacheStrategy(DiskCacheStrategy.ALL).into(team1ImageView);
            }
            if(team2 == null){
                team2ImageView.setVisibility(View.GONE);
            }else {
                team2ImageView.setVisibility(View.VISIBLE);
                Glide.with(team2ImageView.getContext()).load(team2.getFlag()).diskCacheStrategy(DiskCacheStrategy.ALL).into(team2ImageView);
            }
        }
    }

}

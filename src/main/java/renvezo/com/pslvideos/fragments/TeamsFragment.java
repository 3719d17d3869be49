/*
 * Lists teams from the Firebase teams node and lets the user mark favourites. A favourite
 * subscribes the device to a messaging topic named after the team and, for a signed-in user, is
 * stored under subscribed_team keyed by uid and team id. The showHeader argument decides whether
 * the header shows and whether tapping a row toggles the favourite, while ticking a row's box
 * toggles it in either case. loadTeams builds the live adapter when the view is created and again
 * on each swipe refresh, cleaning up the previous one. A Realm instance lives from onCreateView to
 * onDestroyView.
 */
package renvezo.com.pslvideos.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.renvezo.android_video_apps_common.interfaces.OnCheckChangeListener;
import com.renvezo.android_video_apps_common.interfaces.OnRecyclerItemClickListener;
import com.renvezo.android_video_apps_common.utils.AppUtils;
import com.renvezo.android_video_apps_common.utils.CommonConsts;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.HashMap;
import java.util.Map;

import renvezo.com.pslvideos.GlobalApplication;
import renvezo.com.pslvideos.R;
import renvezo.com.pslvideos.adapters.TeamsViewHolder;
import renvezo.com.pslvideos.models.TeamInfo;
import renvezo.com.pslvideos.models.TeamsAPIResponse;

public class TeamsFragment extends PslBaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, OnCheckChangeListener, OnRecyclerItemClickListener {

    /**
     * Opened in onCreateView and closed in onDestroyView; onItemClick wraps its flag change in a
     * transaction on it.
     */
    private Realm realm;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView errorTextView;
    private LinearLayout emptyListLayout;
    private Button retryButton;
    private RecyclerViewHeader header;
    /**
     * Set from the arguments; controls the header's visibility and whether row taps toggle
     * favourites.
     */
    private boolean showHeader;
    /**
     * Replaced on each loadTeams call; onDestroy cleans up the last one.
     */
    private FirebaseRecyclerAdapter<TeamsAPIResponse, TeamsViewHolder> adapter;

    public static TeamsFragment newInstance(boolean showHeader) {

        Bundle args = new Bundle();
        // Stored in the arguments so the value is read back in onCreate, also after the fragment
        // is recreated.
        args.putBoolean(CommonConsts.SHOW_HEADER_KEY, showHeader);
        TeamsFragment fragment = new TeamsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before onCreateView, where initViews hides the header when it is false; the
        // fragment needs arguments from newInstance, since getArguments() is null otherwise.
        showHeader = getArguments().getBoolean(CommonConsts.SHOW_HEADER_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.teams_fragment_layout, container, false);
        initViews(view);
        swipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.accent);
        // This fragment handles both the pull-to-refresh gesture and the retry button.
        swipeRefreshLayout.setOnRefreshListener(this);
        retryButton.setOnClickListener(this);
        // AppUtils supplies the grid for the screen size and orientation; it is set to vertical
        // scrolling here.
        GridLayoutManager layoutManagerBaseOnScreenSizeAndOrientation = AppUtils.getLayoutManagerBaseOnScreenSizeAndOrientation(getActivity());
        layoutManagerBaseOnScreenSizeAndOrientation.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManagerBaseOnScreenSizeAndOrientation);
        header.attachTo(recyclerView);
        recyclerView.addItemDecoration(new MarginDecoration(getActivity()));
        realm = GlobalApplication.getRealmInstance(getActivity());
        RealmQuery<TeamInfo> query = realm.where(TeamInfo.class);
        emptyListLayout.setVisibility(View.VISIBLE);
        query.findAllAsync();
        emptyListLayout.setVisibility(View.GONE);
        // Builds the first adapter; rows arrive from Firebase in the background.
        loadTeams();
        // keepSynced(true) keeps a local copy of the teams node up to date even while no listener
        // is attached.
        FirebaseDatabase.getInstance().getReference().child(CommonConsts.FIREBASE_TEAMS).keepSynced(true);
        return view;
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.videos_fragment_recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        errorTextView = (TextView) view.findViewById(R.id.error_tv);
        emptyListLayout = (LinearLayout) view.findViewById(R.id.empty_list_srl);
        retryButton = (Button) view.findViewById(R.id.retry_button);
        mAdViewContainer = (LinearLayout) view.findViewById(R.id.adview_container);
        header = (RecyclerViewHeader) view.findViewById(R.id.header);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL));
        // showHeader is already set here because onCreate runs before onCreateView.
        if (!showHeader) {
            header.setVisibility(View.GONE);
        }
    }


    /**
     * Binds the teams from the Firebase "teams" node to the recyclerview
     */
    private void loadTeams() {

        // Each call stops the previous adapter's listening, builds a new adapter on the node, in
        // key order, and puts it on the list. Items arrive asynchronously and stay live.
        if (adapter != null) {
            adapter.cleanup();
        }
        adapter = new FirebaseRecyclerAdapter<TeamsAPIResponse, TeamsViewHolder>(
                TeamsAPIResponse.class,
                R.layout.activity_teams_adapter,
                TeamsViewHolder.class,
                FirebaseDatabase.getInstance().getReference().child(CommonConsts.FIREBASE_TEAMS)
        ) {
            @Override
            public TeamsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Creation goes through createTeamsViewHolder so each holder gets both listeners.
                return createTeamsViewHolder(parent, viewType);
            }

            @Override
            protected void populateViewHolder(TeamsViewHolder viewHolder, TeamsAPIResponse model, int position) {

                bindViewHolder(viewHolder, model, position);

            }

            public TeamsViewHolder createTeamsViewHolder(ViewGroup parent, int viewType) {
                // Holders get this fragment for both item clicks and check changes.
                TeamsViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
                viewHolder.setOnViewItemClickListener(TeamsFragment.this);
                viewHolder.setOnCheckChangeClickListener(TeamsFragment.this);
                return viewHolder;
            }

            protected void bindViewHolder(TeamsViewHolder viewHolder, TeamsAPIResponse model, int position) {
                // The row is read through adapter.getItem(position); the model argument is not
                // used. Its favourite flag is what onCheckChanged and onItemClick branch on.
                viewHolder.setTeamInfo(true, getActivity(), adapter.getItem(position));
            }


        };
        recyclerView.setAdapter(adapter);


    }


    @Override
    public void onRefresh() {
        // Rebuilds the adapter; the spinner is turned off at once instead of waiting for data.
        loadTeams();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The retry button is wired to this method, but a click has no effect.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the last adapter built by loadTeams from listening when the fragment itself is
        // destroyed.
        adapter.cleanup();
    }

    @Override
    public void onCheckChanged(int position) {
        // The branch follows the favourite flag as currently stored on the item: a favourite is
        // removed, anything else is added. The flag is flipped at the end to match the box.
        final TeamsAPIResponse teamInfo = adapter.getItem(position);
        if (teamInfo.isFavourite()) {

            // Topic names are the team name with every space turned into an underscore; for
            // example "Team A One" becomes "Team_A_One".
            FirebaseMessaging.getInstance().unsubscribeFromTopic(
                    teamInfo.getTeam().replace(" ", "_")
            );

            // Signed-out users only change the topic subscription, because the database entry is
            // keyed by uid.
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                Map<String, Object> childUpdates = new HashMap<>();
                // A null value in updateChildren deletes that path, here
                // /subscribed_team/uid/teamId.
                childUpdates.put("/subscribed_team/" + uid + "/" + teamInfo.getId(), null);
                FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                Log.i("", "");
                            }
                        });
            }

        } else {
            FirebaseMessaging.getInstance().subscribeToTopic(
                    teamInfo.getTeam().replace(" ", "_")
            );
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                Map<String, Object> childUpdates = new HashMap<>();
                // Jackson converts the team object to a map of its properties, which
                // updateChildren writes as the child's fields.
                HashMap<String, Object> teamValues = (HashMap<String, Object>) new ObjectMapper().convertValue(teamInfo, Map.class);
                // The entry is keyed by team id, so subscribing again overwrites the same child.
                childUpdates.put("/subscribed_team/" + uid + "/" + teamInfo.getId(), teamValues);
                FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                Log.i("", "");
                            }
                        });
            }
        }
        teamInfo.setFavourite(!teamInfo.isFavourite());
    }

    @Override
    public void onItemClick(View view, int position) {
        // Row taps toggle the favourite only when the header is shown; otherwise they are ignored.
        if (showHeader) {
            TeamsAPIResponse teamInfo = adapter.getItem(position);


            if (teamInfo.isFavourite()) { // If its set to favourite then remove from favourite

                // Unlike onCheckChanged, the flag is set first, inside a Realm transaction, before
                // the topic and database changes.
                realm.beginTransaction();
                teamInfo.setFavourite(false);
                realm.commitTransaction();
                FirebaseMessaging.getInstance().unsubscribeFromTopic(
                        teamInfo.getTeam().replace(" ", "_")
                );
                // Makes the same database write as onCheckChanged: the null value removes the
                // user's entry for the team.
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                    Map<String, Object> childUpdates = new HashMap<>();
                    childUpdates.put("/subscribed_team/" + uid + "/" + teamInfo.getId(), null);
                    FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    Log.i("", "");
                                }
                            });
                }
            } else {
                realm.beginTransaction();
                teamInfo.setFavourite(true);
                realm.commitTransaction();
                FirebaseMessaging.getInstance().subscribeToTopic(
                        teamInfo.getTeam().replace(" ", "_")
                );
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                    Map<String, Object> childUpdates = new HashMap<>();
                    // The map is taken after the flag is set to true, so the stored entry records
                    // the team as a favourite.
                    HashMap<String, Object> teamValues = (HashMap<String, Object>) new ObjectMapper().convertValue(teamInfo, Map.class);
                    childUpdates.put("/subscribed_team/" + uid + "/" + teamInfo.getId(), teamValues);
                    FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    Log.i("", "");
                                }
                            });
                }


            }
            // Redraws the row, so its box shows the flag just set.
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Reads activity_horizontal_margin into margin, but getItemOffsets sets every side to 0, so
     * rows get no extra space from it.
     */
    public class MarginDecoration extends RecyclerView.ItemDecoration {
        private int margin;

        public MarginDecoration(Context context) {
            margin = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the instance opened in onCreateView; a new view opens another.
        realm.close();
    }
}

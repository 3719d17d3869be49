/*
 * Hosts a three-tab ViewPager holding the videos list, favourite videos and offline videos
 * fragments, with tabs linked to the pager and labelled from string resources. The inner pager
 * adapter builds each child fragment once, keeps it in a field of this container and returns that
 * same instance on later calls. Selecting a tab logs an Answers custom event for its position.
 */
package renvezo.com.pslvideos.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import renvezo.com.pslvideos.R;

/**
 * This fragment is used to show pages like Videos, Favourite Videos, Offline Downloaded Videos
 */
public class VideosPagerContainer extends PslBaseFragment {

    /**
     * Each of these three child fragments is created lazily by the pager adapter and reused
     * afterwards.
     */
    private VideosFragmentNew videosFragment;
    private FavouriteVideosFragment favouriteFragment;
    private OfflineVideosFragment offlineFragment;
    private TabLayout tabLayout;

    public static VideosPagerContainer newInstance() {

        Bundle args = new Bundle();
        VideosPagerContainer videosPagerContainer = new VideosPagerContainer();
        videosPagerContainer.setArguments(args);
        return videosPagerContainer;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos_pager_container, container, false);
        bindViews(view);

        return view;
    }

    private void bindViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The child fragment manager is used because the pages are nested fragments owned by this
        // container.
        viewPager.setAdapter(new SampleFragmentPagerAdapter(getChildFragmentManager(), getActivity()));

        tabLayout.setupWithViewPager(viewPager);
        // Logs a distinct custom event for each of positions 0, 1 and 2; unselect and reselect do
        // nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        Answers.getInstance().logCustom(new CustomEvent("Videos Tab Selected"));
                        break;
                    case 1:
                        Answers.getInstance().logCustom(new CustomEvent("Favourites Tab Selected"));
                        break;
                    case 2:
                        Answers.getInstance().logCustom(new CustomEvent("Offline Tab Selected"));
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * getCount returns 3, so positions run 0 to 2, matching the three titles and the three cases
     * in getItem.
     */
    public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {

        final int count = 3;
        private String titles[];
        private Context context;
        public SampleFragmentPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            // Title order must match the case order in getItem: videos, favourites, offline.
            titles = new String[]{getString(R.string.videos), getString(R.string.favorite),getString(R.string.offline)};
            this.context = context;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Fragment getItem(int position) {
            PslBaseFragment fragment;
            switch (position) {
                case 0:
                    // Creates the fragment only on first request and stores it in the container
                    // field, so later calls for this position return the same instance.
                    if (videosFragment == null) {
                        videosFragment = VideosFragmentNew.newInstance();
                    }
                    fragment = videosFragment;
                    break;
                case 1:
                    if (favouriteFragment == null) {
                        favouriteFragment = FavouriteVideosFragment.newInstance();
                    }
                    fragment = favouriteFragment;
                    break;
                case 2:
                    if (offlineFragment == null) {
                        offlineFragment = OfflineVideosFragment.newInstance();
                    }
                    fragment = offlineFragment;
                    break;
                // Any other position falls back to the videos fragment.
                default:
                    if (videosFragment == null) {
                        videosFragment = VideosFragmentNew.newInstance();
                    }
                    fragment = videosFragment;
                    break;
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes the titles array directly, so position must be within 0 to 2.
            return titles[position];
        }
    }
}

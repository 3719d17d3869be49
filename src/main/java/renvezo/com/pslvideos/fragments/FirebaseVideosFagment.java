/*
 * Inflates a layout holding a RecyclerView and gives it a layout manager that AppUtils chooses
 * from screen size and orientation. No adapter is set here, so the list has no rows.
 */
package renvezo.com.pslvideos.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvezo.android_video_apps_common.utils.AppUtils;

import renvezo.com.pslvideos.R;

public class FirebaseVideosFagment extends PslBaseFragment {
    private RecyclerView recyclerView;

    public FirebaseVideosFagment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_firebase_videos_fagment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(AppUtils.getLayoutManagerBaseOnScreenSizeAndOrientation(getActivity()));

        return view;
    }


}

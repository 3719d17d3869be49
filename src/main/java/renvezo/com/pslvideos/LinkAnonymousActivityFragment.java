/*
 * Fragment that inflates the fragment_link_anonymous layout and holds no state.
 */
package renvezo.com.pslvideos;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A placeholder fragment containing a simple view.
 */
public class LinkAnonymousActivityFragment extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, for
     * example after rotation.
     */
    public LinkAnonymousActivityFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_link_anonymous, container, false);
    }
}

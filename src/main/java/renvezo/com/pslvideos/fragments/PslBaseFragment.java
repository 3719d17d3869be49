/*
 * Adds no members to BaseFragment; the photo, points and teams fragments extend it.
 */
package renvezo.com.pslvideos.fragments;

import com.renvezo.android_video_apps_common.fragments.BaseFragment;

public class PslBaseFragment extends BaseFragment {

}

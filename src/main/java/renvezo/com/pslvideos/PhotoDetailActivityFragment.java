/*
 * Displays one photo in a zoomable PhotoView with its caption and a native ad, plus menu actions
 * to hide the caption and to share the photo. newInstance stores the Parceler-wrapped Photo in the
 * arguments, onCreate unwraps it, and onCreateView loads the image with Glide. The ad is requested
 * only when remote config enables ads, and its view is hidden when ads are off or loading fails.
 * onDestroy destroys the ad view.
 */
package renvezo.com.pslvideos;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renvezo.android_video_apps_common.utils.CommonConsts;

import org.parceler.Parcels;

import renvezo.com.pslvideos.fragments.PslBaseFragment;
import renvezo.com.pslvideos.models.Photo;

import uk.co.senab.photoview.PhotoView;

public class PhotoDetailActivityFragment extends PslBaseFragment {

    private PhotoView heroImage;
    private TextView photoText;
    private Photo photo;
    private View actionButtonsContainer;
    /**
     * Kept from onCreateOptionsMenu so the caption toggle can swap its icon.
     */
    private Menu menu;
    private NativeExpressAdView adView;

    public PhotoDetailActivityFragment() {
    }

    public static PhotoDetailActivityFragment newInstance(Photo photo) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(CommonConsts.KEY_PHOTO_OBJECT, Parcels.wrap(photo));
        PhotoDetailActivityFragment fragment = new PhotoDetailActivityFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments survive recreation, so the photo is restored without any saved state.
        photo = Parcels.unwrap(getArguments().getParcelable(CommonConsts.KEY_PHOTO_OBJECT));
        // Without this call, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_photo_detail, menu);
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_favourite) {
            // Toggles the caption and swaps the icon by position, so this toggle must be item 0 of
            // the menu. A hidden caption shows the exit-fullscreen icon, and a visible caption
            // shows the fullscreen icon.
            if (photoText.getVisibility() == View.VISIBLE) {
                photoText.setVisibility(View.GONE);
                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_fullscreen_exit_white_24dp));
            } else {
                photoText.setVisibility(View.VISIBLE);
                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_fullscreen_white_24dp));
            }
        } else if (item.getItemId() == R.id.menu_item_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // The shared text is the link, a blank line, the photo name, a blank line, then an app
            // credit with the download link.
            sendIntent.putExtra(Intent.EXTRA_TEXT, photo.getLink() + "\n\n" + photo.getName() + "\n\n(Shared via " + getString(R.string.app_name) + " \nDownload App: " + getString(R.string.app_link) + ")");
            startActivity(Intent.createChooser(sendIntent, "Share via"));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_detail, container, false);
        heroImage = (PhotoView) view.findViewById(R.id.hero_image_iv);
        photoText = (TextView) view.findViewById(R.id.photo_text_tv);
        actionButtonsContainer = view.findViewById(R.id.action_buttons_container);
        adView = (NativeExpressAdView) view.findViewById(R.id.nativ_ad);
        // Called after adView is looked up, because loadAd uses it.
        loadAd();
        // Prefers the second image when at least two exist, otherwise uses the first. The image
        // list must not be empty.
        String url = (photo.getImages().size() >= 2) ? photo.getImages().get(1).getSource() : photo.getImages().get(0).getSource();
        // DiskCacheStrategy.ALL keeps both the downloaded original and the resized result in the
        // disk cache.
        Glide.with(getActivity()).load(url).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(heroImage);
        photoText.setText(photo.getName());
        return view;
    }

    private void loadAd() {
        if (FirebaseRemoteConfig.getInstance().getBoolean(CommonConsts.REMOTE_CONFIG_ARE_ADS_ENABLED)) {
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (isActive()) {
                        adView.destroy();
                        adView.setVisibility(View.GONE);
                    }
                }
            });
            adView.loadAd(adRequestBuilder.build());
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adView is assigned in onCreateView, so this relies on the view having been created.
        adView.destroy();
    }
}

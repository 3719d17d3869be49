/*
 * Builds the about screen with the AboutPage library, in this order: an image and a description,
 * then a version entry, a privacy-policy entry that opens a web page, and a contact group with
 * email, website and store links.
 */
package renvezo.com.pslvideos.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mehdi.sakout.aboutpage.AboutPage;
import mehdi.sakout.aboutpage.Element;

import renvezo.com.pslvideos.R;

public class AboutActivityFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String versionName;
        // A failed lookup is logged, and the version entry still shows, with no number after the
        // word.
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
            e.printStackTrace();
        }


        AboutPage aboutPage = new AboutPage(getActivity())
                .setImage(R.mipmap.ic_launcher)
                .setDescription("Its all about Pakistan Super League 2017, We will be sharing videos, news, and pictures. So stay tuned if you are PSL fan.");


        // Tapping the entry fires this ACTION_VIEW intent, which the system hands to a browser or
        // another app that can open the page.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://psl-app.example/psl_2017_privacy_policy.html"));
        final Element privacyPolicyElement = new Element();
        privacyPolicyElement.setTitle("Privacy Policy");
        privacyPolicyElement.setIntent(browserIntent);


        final Element versionElement = new Element();
        versionElement.setTitle("Version " + versionName);

        aboutPage.addItem(versionElement);

        aboutPage.addItem(privacyPolicyElement);

        aboutPage.addGroup("Connect with us")
                .addEmail("info@psl-app.example")
                .addWebsite("http://psl-app.example/")
                .addPlayStore("renvezo.com.pslvideos");
        // create builds the finished view, which is returned as the fragment's content.
        return aboutPage.create();
    }


}

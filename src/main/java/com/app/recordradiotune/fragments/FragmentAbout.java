/*
 * Shows the app's name and installed version under this fragment's own toolbar. onCreateView makes
 * that toolbar the activity's action bar, and onActivityCreated later hands it to the activity's
 * navigation drawer setup.
 */
package com.app.recordradiotune.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.app.recordradiotune.R;
import com.app.recordradiotune.activities.MainActivity;

/**
 * About: the app's name and version.
 */
public class FragmentAbout extends Fragment {

    private Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.drawer_about);
        ((MainActivity) getActivity()).setSupportActionBar(toolbar);
        String version;
        try {
            // The version name is read from the package manager's entry for this app's own
            // package. If that lookup throws, an empty string goes into the about_version format
            // so the screen still renders.
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        ((TextView) view.findViewById(R.id.txt_app_name)).setText(R.string.app_name);
        ((TextView) view.findViewById(R.id.txt_app_version)).setText(getString(R.string.about_version, version));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The drawer is wired here rather than in onCreateView, so the activity is fully created
        // before setupNavigationDrawer gets the toolbar built above.
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).setupNavigationDrawer(toolbar);
    }
}

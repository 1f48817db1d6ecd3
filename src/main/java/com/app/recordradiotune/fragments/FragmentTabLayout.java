/*
 * Hosts the home screen's three tabs (countries, favourites, latest) in a ViewPager under this
 * fragment's toolbar. The toolbar becomes the activity's action bar in onCreateView. A lifecycle
 * callback on the child fragment manager sets it again, and wires it to the drawer again, each
 * time a tab's view is created. The tab passed to the constructor is the page shown first.
 */
package com.app.recordradiotune.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.recordradiotune.R;
import com.app.recordradiotune.activities.MainActivity;
import com.google.android.material.tabs.TabLayout;

/**
 * The home tabs: countries, favourites (tab 1) and the latest stations, as child fragments under
 * this fragment's toolbar.
 */
public class FragmentTabLayout extends Fragment {

    /**
     * The index of the page to open first: 0 countries, 1 favourites, 2 latest.
     */
    private final int tab;
    private MainActivity mainActivity;
    private Toolbar toolbar;

    /**
     * A public no-argument constructor lets Android recreate the fragment. Such a recreated
     * fragment opens on the countries tab.
     */
    public FragmentTabLayout() {
        this(0);
    }

    public FragmentTabLayout(int tab) {
        this.tab = tab;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be MainActivity, or this cast throws. The reference is kept for the
        // toolbar and drawer calls made later.
        mainActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_layout, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        mainActivity.setSupportActionBar(toolbar);
        // A tab (favourites) that takes the action bar for its own toolbar hands it back, so the
        // shown tab's actions stay on this toolbar; setting the action bar replaces the toolbar's
        // navigation click, so the drawer toggle is wired again.
        getChildFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle savedInstanceState) {
                mainActivity.setSupportActionBar(toolbar);
                mainActivity.setupNavigationDrawer(toolbar);
            }
        }, false);

        final int[] titles = {R.string.tab_countries, R.string.tab_favourites, R.string.tab_latest};
        ViewPager viewPager = view.findViewById(R.id.view_pager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed. The child
        // fragments are created through getItem when the pager needs them.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Position 0 gives countries, 1 favourites, and any other position (2) the latest
                // stations, matching the order of titles.
                if (position == 0) {
                    return new FragmentCategory();
                }
                return position == 1 ? new FragmentFavorite() : new FragmentRadio();
            }

            @Override
            public int getCount() {
                // The page count comes from the titles array, so adding a tab means extending both
                // that array and getItem.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        // The value must be 0, 1 or 2, the pages that exist. It is set before setupWithViewPager,
        // so the tab strip picks up this page as selected.
        viewPager.setCurrentItem(tab);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // As in onCreateView, the drawer is wired to this fragment's toolbar once the activity
        // exists.
        mainActivity.setupNavigationDrawer(toolbar);
    }
}

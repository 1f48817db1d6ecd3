/*
 * Drives MainActivity under Robolectric and checks the screens that navigation and Back show.
 * Before each test, start() calls Host.device() to reset the static player, recorder and station
 * fields and bring up the feed server, then Host.launch builds the activity and runs its looper
 * for 200 ms. Most checks read the fragment in R.id.fragment_container, because drawer items and
 * Back replace it, and read views by id. Animated views such as the drawer and the sliding panel
 * only reach their end states through Host.slide. stop() runs Host.tearDown, which cancels the
 * recorder when one was created.
 */
package com.app.recordradiotune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import android.app.Dialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.app.recordradiotune.activities.MainActivity;
import com.app.recordradiotune.fragments.FragmentAbout;
import com.app.recordradiotune.fragments.FragmentCategory;
import com.app.recordradiotune.fragments.FragmentDiscovery;
import com.app.recordradiotune.fragments.FragmentRecordings;
import com.app.recordradiotune.fragments.FragmentTabLayout;
import com.google.android.material.tabs.TabLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Start, drawer and Back. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Built fresh by start() for every test, so no fragment stack or dialog carries over between
     * tests.
     */
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // Must come before launch: it clears Constant's player and station fields and
        // MainActivity.streamRecorder that earlier tests in the same process may have set.
        Host.device();
        activity = Host.launch(new Intent());
    }

    @After
    public void stop() {
        // Ends the device's services and cancels MainActivity.streamRecorder if one exists, so
        // recording does not outlive the test.
        Host.tearDown();
    }

    private Fragment shown() {
        // Looked up on every call and not cached, because each drawer pick or Back can put a
        // different fragment into the container; returns null if none is attached.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void startShowsTheThreeTabsAndTheCollapsedPlayer() {
        assertTrue(shown() instanceof FragmentTabLayout);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Countries", tabs.getTabAt(0).getText());
        assertEquals("Favourites", tabs.getTabAt(1).getText());
        assertEquals("Latest", tabs.getTabAt(2).getText());
        assertEquals("Record Radio Tune", activity.getSupportActionBar().getTitle());
        assertEquals("Record Radio Tune", ((TextView) activity.findViewById(R.id.txt_radio_name)).getText().toString());
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        // Before anything has played, the player panel is expected collapsed, with the app name
        // where the station name will later go.
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
    }

    @Test
    public void drawerOpensEachScreen() {
        Host.drawer(activity, R.id.drawer_discover);
        assertTrue(shown() instanceof FragmentDiscovery);
        Host.drawer(activity, R.id.drawer_recordings);
        assertTrue(shown() instanceof FragmentRecordings);
        Host.drawer(activity, R.id.drawer_about);
        assertTrue(shown() instanceof FragmentAbout);
        // The About screen reads the version into txt_app_version; it is only present while
        // FragmentAbout is shown.
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.txt_app_version)).getText().toString());
        // Favourites and Home both show FragmentTabLayout and differ only in the pager item: 1 for
        // Favourites, 0 for Home.
        Host.drawer(activity, R.id.drawer_favorite);
        assertTrue(shown() instanceof FragmentTabLayout);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        Host.drawer(activity, R.id.drawer_home);
        assertTrue(shown() instanceof FragmentTabLayout);
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
    }

    /** A tap on the navigation button that the home toolbar shows, then the drawer is closed again. */
    private void navigationButtonOpensTheDrawer() {
        Toolbar toolbar = shown().getView().findViewById(R.id.toolbar);
        View button = null;
        // The loop keeps the last ImageButton child of the toolbar, which is taken as the
        // navigation button; with none, button stays null and performClick fails the test with a
        // NullPointerException.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                button = toolbar.getChildAt(i);
            }
        }
        button.performClick();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Robolectric draws no frames, so the drawer's open animation only moves while Host.slide
        // calls computeScroll on each looper step.
        Host.slide(drawer, "the drawer opened", () -> drawer.isDrawerOpen(GravityCompat.START));
        // Closed without animation (false) so that the next caller finds the drawer shut at once.
        drawer.closeDrawer(GravityCompat.START, false);
    }

    @Test
    public void homeToolbarNavigationButtonOpensTheDrawerOnEachTabAndAfterBack() {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Each of the three tabs is checked, since every tab page takes part in the home toolbar.
        for (int tab = 0; tab < 3; tab++) {
            // false switches without smooth scrolling, and the 200 ms idle lets the new page's
            // fragment attach.
            pager.setCurrentItem(tab, false);
            Host.idle(Duration.ofMillis(200));
            navigationButtonOpensTheDrawer();
        }
        pager.setCurrentItem(0, false);
        Host.idle(Duration.ofMillis(200));
        // The Countries page is picked by type from the tab layout's child fragments; get() throws
        // if no FragmentCategory is attached.
        View countries = shown().getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragmentCategory).findFirst().get().getView();
        ((ViewGroup) Host.row(Host.list(countries, 3), 0).findViewById(R.id.ripple)).getChildAt(0).performClick();
        Host.idle(Duration.ofMillis(300));
        // Back leaves the country's detail and returns to the tabs; the drawer button and the
        // search item must work again on the restored home toolbar.
        activity.onBackPressed();
        Host.idle(Duration.ofMillis(300));
        navigationButtonOpensTheDrawer();
        assertTrue(shown().getView().<Toolbar>findViewById(R.id.toolbar).getMenu().findItem(R.id.search).isVisible());
    }

    @Test
    public void rateSendsTheMarketIntentAndSubscribeShowsTheDialog() {
        Host.drawer(activity, R.id.drawer_rate);
        // Robolectric records started activities instead of opening them, so the rate intent is
        // read back from the shadow.
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.app.recordradiotune", rate.getDataString());

        Host.drawer(activity, R.id.drawer_subscribe);
        // Host.dialog() returns the latest dialog shown, here the one the subscribe item opened.
        Dialog subscribe = Host.dialog();
        assertTrue(subscribe.isShowing());
        assertTrue(Host.message(subscribe).contains(activity.getString(R.string.user_subscribe_msg)));
        assertEquals("Monthly", Host.button(subscribe, DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Yearly", Host.button(subscribe, DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void anActivityRecreatedFromItsStateShowsThePlayerAndOffersTheExitDialog() {
        // Its own controller is built because recreate() needs one; setup() takes the activity
        // through create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        // recreate() saves state, destroys the activity and builds a new instance from that state,
        // which controller.get() then returns.
        controller.recreate();
        MainActivity recreated = controller.get();
        // Lets the fragments restored from state attach before they are checked.
        Host.idle(Duration.ofMillis(200));
        assertTrue(recreated.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentTabLayout);
        assertEquals("Record Radio Tune", ((TextView) recreated.findViewById(R.id.txt_radio_name)).getText().toString());
        recreated.changePlayPause(false);
        recreated.onBackPressed();
        assertEquals("Quit", Host.button(Host.dialog(), DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void backClosesTheDrawerThenThePanelThenOffersTheExitDialog() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        // The drawer opens without animation, but the panel has to be slid to EXPANDED, so both
        // are open when Back is first pressed.
        drawer.openDrawer(GravityCompat.START, false);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        Host.slide(panel, "the panel expanded", () -> panel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED);

        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The first Back closes only the drawer; the panel must stay EXPANDED.
        activity.onBackPressed();
        Host.slide(drawer, "the drawer closed", () -> !drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());

        // The second Back, with the drawer shut, collapses the panel.
        activity.onBackPressed();
        Host.slide(panel, "the panel collapsed", () -> panel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED);

        // Only with both drawer and panel closed does Back show the exit dialog, whose three
        // buttons map to Quit, Minimize and Cancel.
        activity.onBackPressed();
        Dialog exit = Host.dialog();
        assertEquals("Quit", Host.button(exit, DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Minimize", Host.button(exit, DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Cancel", Host.button(exit, DialogInterface.BUTTON_NEUTRAL).getText().toString());

        Host.button(exit, DialogInterface.BUTTON_NEGATIVE).performClick();
        // Duration.ZERO runs the tasks already due on the main looper without moving the clock,
        // enough for the click's effects.
        Host.idle(java.time.Duration.ZERO);
        Intent home = shadowOf(activity).getNextStartedActivity();
        // Minimize starts the home screen intent and keeps the activity alive, unlike Quit.
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }
}

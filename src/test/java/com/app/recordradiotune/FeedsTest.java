/*
 * Checks the station lists loaded from the feed server and what their rows, menus and dialogs do.
 * start() only resets state and keeps the server, so a test can set the server down or build an
 * intent before calling launch. The helpers wait instead of sleeping: rows waits for a list to
 * hold exactly the asked number of items and reads each row's label, page finds the tab page now
 * visible, and overflow taps a row's menu button and returns the popup that pick then drives.
 * Favourites are checked both through the UI and directly in DatabaseHandler, and reports through
 * the server's record of reported ids.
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
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import android.app.Dialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.recordradiotune.activities.MainActivity;
import com.app.recordradiotune.asynctasks.ReportBadStationStreamTask;
import com.app.recordradiotune.fragments.FragmentCategoryDetail;
import com.app.recordradiotune.fragments.FragmentSearch;
import com.app.recordradiotune.fragments.FragmentTabLayout;
import com.app.recordradiotune.models.ItemRadio;
import com.app.recordradiotune.utilities.Constants;
import com.app.recordradiotune.utils.DatabaseHandler;
import com.app.recordradiotune.utils.SharedPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.FeedServer;

/** The station lists read from the feed host, their menus and the favourites. */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

    /**
     * The feed server: setDown makes it fail requests, reported() lists the station ids reported
     * to it, and base() gives the URL prefix its streams live under.
     */
    private FeedServer server;
    /**
     * Set by launch() rather than by start(), so each test chooses its intent and server state
     * first.
     */
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        server = Host.device();
    }

    @After
    public void stop() {
        Host.tearDown();
    }

    private void launch(Intent intent) {
        activity = Host.launch(intent);
    }

    /** The first texts of the rows that the shown list holds, once it holds this many. */
    private List<String> rows(View root, int count) {
        // Host.list waits for an item count equal to count, so a list holding more rows than asked
        // times out instead of passing.
        RecyclerView list = Host.list(root, count);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View row = Host.row(list, i);
            TextView label = row.findViewById(R.id.row_label);
            // Rows without R.id.row_label are read through R.id.txt_category_name, so one helper
            // serves both list layouts used here; a row with neither throws a
            // NullPointerException.
            texts.add((label != null ? label : (TextView) row.findViewById(R.id.txt_category_name)).getText().toString());
        }
        return texts;
    }

    private View shown() {
        // Looked up anew each call, since drawer picks and Back swap the container's fragment.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private Toolbar toolbar() {
        return shown().findViewById(R.id.toolbar);
    }

    private void tab(int position) {
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(position, false);
        // The 200 ms idle lets the chosen page's fragment create its view before it is read.
        Host.idle(Duration.ofMillis(200));
    }

    private View page() {
        FragmentTabLayout tabs = (FragmentTabLayout) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Several pager pages can be attached at once, so the shown one is taken as the first
        // child whose menu is visible and whose view exists; get() throws if none matches.
        return tabs.getChildFragmentManager().getFragments().stream()
                .filter(f -> f.isMenuVisible() && f.getView() != null).findFirst().get().getView();
    }

    private PopupMenu overflow(View root, int position) {
        Host.row(root.findViewById(R.id.recyclerView), position).findViewById(R.id.overflow).performClick();
        // Robolectric keeps the last popup menu shown, which is the one this row's overflow button
        // just opened.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void pick(PopupMenu popup, int id) {
        // Calls the popup's listener with the item directly, as a tap on that menu entry would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    @Test
    public void countriesFilterByNameAndOpenTheirStations() {
        launch(new Intent());
        // The three countries come in the feed's order.
        assertEquals(List.of("United Kingdom", "France", "Japan"), rows(page(), 3));

        SearchView search = (SearchView) toolbar().getMenu().findItem(R.id.search).getActionView();
        // false filters as the text is typed without submitting; "AN" keeps France and Japan but
        // not United Kingdom, which has no "an", so the match ignores case.
        search.setQuery("AN", false);
        assertEquals(List.of("France", "Japan"), rows(page(), 2));

        // After the filter, position 1 is Japan rather than France.
        View japan = Host.row(page().findViewById(R.id.recyclerView), 1);
        ((ViewGroup) japan.findViewById(R.id.ripple)).getChildAt(0).performClick();
        Host.idle(Duration.ofMillis(300));
        // The detail is added with the country's name as its tag, which is how it is found and
        // later shown gone.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Japan") instanceof FragmentCategoryDetail);
        View detail = activity.getSupportFragmentManager().findFragmentByTag("Japan").getView();
        assertEquals("Japan", ((Toolbar) detail.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(List.of("Tokyo Wave", "Osaka Classic"), rows(detail, 2));

        activity.onBackPressed();
        Host.idle(Duration.ofMillis(300));
        // After Back, the Japan detail has been removed and the tabs are visible again.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("Japan"));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).isVisible());

        // The countries' page is built again on the way back from Latest; its ad load opens nothing.
        tab(2);
        tab(0);
        // Waits for the rebuilt countries list to fill, so the check below runs after its load has
        // finished.
        rows(page(), 3);
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("Japan"));
    }

    @Test
    public void countryExtrasOpenThatCountryAtOnce() {
        // With COUNTRYID and COUNTRYNAME extras, the launch opens that country's detail in the
        // container instead of the tabs.
        launch(new Intent().putExtra("COUNTRYID", "fr").putExtra("COUNTRYNAME", "France"));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentCategoryDetail);
        assertEquals("France", toolbar().getTitle().toString());
        assertEquals(List.of("Paris Jazz", "Radio Lumiere"), rows(shown(), 2));
    }

    @Test
    public void latestAndDiscoverListTheFeedAndReloadAfterAFailure() {
        launch(new Intent());
        tab(2);
        // The Latest tab and the Discover screen list the same four stations in this order.
        List<String> discover = List.of("London Beat FM", "Paris Jazz", "Tokyo Wave", "Night Jazz Lounge");
        assertEquals(discover, rows(page(), 4));

        Host.drawer(activity, R.id.drawer_discover);
        assertEquals("Discover", toolbar().getTitle().toString());
        assertEquals(discover, rows(shown(), 4));

        // With the server down, a retry from the failure layout is expected to end on the empty
        // layout.
        server.setDown(true);
        shown().findViewById(R.id.btn_failed_retry).performClick();
        Host.idleUntil("the empty list", () -> shown().findViewById(R.id.lyt_empty).getVisibility() == View.VISIBLE);
        server.setDown(false);
        // Once the server is back, the empty layout's retry reloads the four stations and hides
        // the empty layout again.
        shown().findViewById(R.id.btn_empty_retry).performClick();
        assertEquals(discover, rows(shown(), 4));
        assertEquals(View.GONE, shown().findViewById(R.id.lyt_empty).getVisibility());
    }

    @Test
    public void countriesShowTheFailureWhileTheHostIsDown() {
        // Set down before launch, so the first load of the countries fails and the no-network
        // layout shows.
        server.setDown(true);
        launch(new Intent());
        Host.idleUntil("the failure", () -> page().findViewById(R.id.lyt_no_network).getVisibility() == View.VISIBLE);
        server.setDown(false);
        page().findViewById(R.id.btn_failed_retry).performClick();
        assertEquals(3, rows(page(), 3).size());
        assertEquals(View.GONE, page().findViewById(R.id.lyt_no_network).getVisibility());
    }

    @Test
    public void searchActionListsTheStationsWhoseNamesHoldTheQuery() {
        launch(new Intent());
        tab(2);
        rows(page(), 4);
        // performIdentifierAction returns true only when the toolbar's menu handled the search
        // item.
        assertTrue(toolbar().getMenu().performIdentifierAction(R.id.search, 0));
        Host.idle(Duration.ofMillis(300));
        // The search screen is added under the tag "Search".
        FragmentSearch search = (FragmentSearch) activity.getSupportFragmentManager().findFragmentByTag("Search");
        ((SearchView) search.getView().findViewById(R.id.search_view)).setQuery("JAZZ", true);
        // Submitting "JAZZ" keeps the two of the four stations whose names contain "jazz" in any
        // case.
        assertEquals(List.of("Paris Jazz", "Night Jazz Lounge"), rows(search.getView(), 2));

        ((SearchView) search.getView().findViewById(R.id.search_view)).setQuery("no such station", true);
        // A query that matches no name shows the empty layout.
        Host.idleUntil("no results", () -> search.getView().findViewById(R.id.lyt_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void overflowMenuSetsAndUnsetsFavouritesSharesAndReports() {
        launch(new Intent());
        Host.drawer(activity, R.id.drawer_discover);
        rows(shown(), 4);
        // Read directly so the favourite state can be checked apart from what the screen shows.
        DatabaseHandler db = new DatabaseHandler(activity);

        // Row 1 of Discover is Paris Jazz, stored under id fr1.
        PopupMenu popup = overflow(shown(), 1);
        assertEquals("Add to favourites", popup.getMenu().findItem(R.id.menu_context_favorite).getTitle().toString());
        pick(popup, R.id.menu_context_favorite);
        assertTrue(db.checkFav("fr1"));
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());

        popup = overflow(shown(), 1);
        // The same menu item's title changes with the station's favourite state, and picking it
        // again removes the favourite.
        assertEquals("Remove from favourites", popup.getMenu().findItem(R.id.menu_context_favorite).getTitle().toString());
        pick(popup, R.id.menu_context_favorite);
        assertFalse(db.checkFav("fr1"));

        // Row 2 is Tokyo Wave, and sharing sends its name in an ACTION_SEND text.
        pick(overflow(shown(), 2), R.id.menu_context_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to Tokyo Wave on Record Radio Tune"));

        // Row 0 is London Beat FM, id uk1; the report goes to the server and the toast confirms
        // it.
        pick(overflow(shown(), 0), R.id.menu_report_bad_station);
        Host.idleUntil("the report", () -> "Thank you: the station was reported".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("uk1"), server.reported());
    }

    @Test
    public void reportOfAStationTheHostDoesNotKnowIsRefused() {
        launch(new Intent());
        // Runs the report task directly with an id the server has no station for.
        new ReportBadStationStreamTask(activity).execute("nowhere");
        Host.idleUntil("the refusal", () -> "The report could not be sent".equals(ShadowToast.getTextOfLatestToast()));
        // A refused report must not show up in the server's list.
        assertFalse(server.reported().contains("nowhere"));
    }

    @Test
    public void aFifthFavouriteOpensTheSubscriptionDialogInstead() {
        launch(new Intent());
        DatabaseHandler db = new DatabaseHandler(activity);
        // Four favourites are stored and the preference count is set to 4 to match, so the next
        // add would be the fifth.
        for (String id : new String[]{"uk2", "uk3", "jp2", "fr2"}) {
            db.AddtoFavorite(new ItemRadio(id, id, "", "", ""));
        }
        Constants.setNumberOfFavouritesInPref(activity, 4);
        Host.drawer(activity, R.id.drawer_discover);
        rows(shown(), 4);

        // The fifth add is not stored, and the dialog whose message starts with user_favourite_max
        // shows instead.
        pick(overflow(shown(), 0), R.id.menu_context_favorite);
        assertFalse(db.checkFav("uk1"));
        assertTrue(Host.message(Host.dialog()).startsWith(activity.getString(R.string.user_favourite_max)));
    }

    /** The add-station dialog of the favourites tab, filled in and confirmed. */
    private void addStation(String name, String url) {
        // The add item only exists on the favourites tab's toolbar, so callers must switch to tab
        // 1 first.
        assertTrue(toolbar().getMenu().performIdentifierAction(R.id.menu_add_new_station, 0));
        Host.idle(Duration.ZERO);
        Dialog add = Host.dialog();
        ((EditText) add.findViewById(R.id.radiostationname)).setText(name);
        ((EditText) add.findViewById(R.id.radiostationstreamurl)).setText(url);
        // The 300 ms idle lets the stored station reach the favourites list.
        Host.button(add, DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(Duration.ofMillis(300));
    }

    @Test
    public void removingOneOwnStationKeepsTheOtherOwnStations() {
        launch(new Intent());
        tab(1);
        addStation("My Station", server.base() + "stream/uk2");
        addStation("Second Station", server.base() + "stream/fr2");
        // The station added last is listed first.
        assertEquals(List.of("Second Station", "My Station"), rows(page(), 2));

        // Row 1 is My Station, the older of the two own stations.
        PopupMenu popup = overflow(page(), 1);
        assertEquals("Remove from favourites", popup.getMenu().findItem(R.id.menu_context_favorite).getTitle().toString());
        pick(popup, R.id.menu_context_favorite);
        Host.idle(Duration.ofMillis(300));
        // Only the removed station leaves the list.
        assertEquals(List.of("Second Station"), rows(page(), 1));
    }

    @Test
    public void latestTabsSleepTimerActionShowsTheTimeLeft() {
        launch(new Intent());
        // Puts the sleep timer on, ending 60 s from now, before the Latest tab opens its menu.
        new SharedPref(activity).setSleepTime(true, System.currentTimeMillis() + 60_000, 7);
        tab(2);
        rows(page(), 4);
        toolbar().getMenu().performIdentifierAction(R.id.menu_sleep_timer, 0);
        Host.idle(Duration.ZERO);
        // The remaining time is read some time after it was set, so both 00:00:5x and 00:01:00 are
        // accepted.
        assertTrue(((TextView) Host.dialog().findViewById(R.id.txt_time)).getText().toString().matches("00:0(0:5\\d|1:00)"));
    }

    @Test
    public void favouritesTabListsThemAndAddsAStationOnlyWithNameAndUrl() {
        launch(new Intent());
        // Stored before the tab is opened so that the tab's first load lists it.
        new DatabaseHandler(activity).AddtoFavorite(new ItemRadio("jp1", "Tokyo Wave", "", "", "Electronic"));
        tab(1);
        assertEquals(List.of("Tokyo Wave"), rows(page(), 1));

        assertTrue(toolbar().getMenu().performIdentifierAction(R.id.menu_add_new_station, 0));
        Host.idle(Duration.ZERO);
        Dialog add = Host.dialog();
        EditText name = add.findViewById(R.id.radiostationname);
        EditText url = add.findViewById(R.id.radiostationstreamurl);
        // With the name empty, confirming shows an error dialog and the add dialog stays open.
        Host.button(add, DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(Duration.ZERO);
        assertEquals("Enter the station's name", Host.message(Host.dialog()));
        assertTrue(add.isShowing());

        name.setText("My Station");
        // With a name but no URL, the error asks for the stream URL and the dialog still stays.
        Host.button(add, DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(Duration.ZERO);
        assertEquals("Enter the station's stream URL", Host.message(Host.dialog()));
        assertTrue(add.isShowing());

        // With both filled, the dialog closes, a toast names the station, and it is listed above
        // the older favourite.
        url.setText(server.base() + "stream/uk2");
        Host.button(add, DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(Duration.ofMillis(300));
        assertFalse(add.isShowing());
        assertEquals("My Station was added to your favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("My Station", "Tokyo Wave"), rows(page(), 2));
    }
}

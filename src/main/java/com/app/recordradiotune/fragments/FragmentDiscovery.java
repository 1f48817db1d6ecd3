/*
 * Shows a refreshable list of discovered radio stations, with a per-station popup for favouriting,
 * sharing or reporting. onCreateView builds the views and, when the network is up, starts a
 * RadioTask. Its listener clears the shared list when the task starts and refills it when the task
 * ends. It then installs a fresh adapter, seeds Constant.item_radio on first load and attaches the
 * overflow handler through addFavorite. onAttach must run before onCreateView, because
 * setupToolbar uses mainActivity. The popup title stored in charSequence when a popup opens
 * decides whether a click adds or removes a favourite.
 */
package com.app.recordradiotune.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.recordradiotune.R;
import com.app.recordradiotune.activities.MainActivity;
import com.app.recordradiotune.adapters.AdapterRadio;
import com.app.recordradiotune.asynctasks.ReportBadStationStreamTask;
import com.app.recordradiotune.enums.SubscriptionMessage;
import com.app.recordradiotune.models.ItemRadio;
import com.app.recordradiotune.utilities.Constants;
import com.app.recordradiotune.utils.Constant;
import com.app.recordradiotune.utils.DatabaseHandler;
import com.app.recordradiotune.utils.RadioTask;
import com.app.recordradiotune.utils.ThemePref;
import com.app.recordradiotune.utils.Tools;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class FragmentDiscovery extends Fragment {

    private MainActivity mainActivity;
    private SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    private Toolbar toolbar;
    RelativeLayout lyt_parent;
    RelativeLayout lyt_content;
    View lyt_failed, lyt_empty;
    Button btn_failed_retry, btn_empty_retry;
    RadioTask radioTask;
    /**
     * Static and replaced on every successful load, so any outside code holding it sees whichever
     * adapter was installed last.
     */
    public static AdapterRadio adapterRadio;
    /**
     * The same list instance is given to every adapter, so clearing or filling it changes what the
     * current adapter shows.
     */
    ArrayList<ItemRadio> arrayList_radio_latest;
    /**
     * Assigned each time an overflow popup is built, just after the popup is shown.
     */
    private DatabaseHandler databaseHandler;
    ThemePref themePref;
    ShimmerFrameLayout lyt_shimmer;
    Tools tools;

    public FragmentDiscovery() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_discovery, container, false);
        lyt_parent = rootView.findViewById(R.id.lyt_parent);
        toolbar = rootView.findViewById(R.id.toolbar);

        // Needs mainActivity, which onAttach sets before the view is created.
        setupToolbar();

        setHasOptionsMenu(true);
        themePref = new ThemePref(getActivity());
        tools = new Tools(getActivity());

        arrayList_radio_latest = new ArrayList<>();

        lyt_shimmer = rootView.findViewById(R.id.shimmer_view_container);
        lyt_content = rootView.findViewById(R.id.lyt_content);

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

        lyt_empty = rootView.findViewById(R.id.lyt_empty);
        lyt_failed = rootView.findViewById(R.id.lyt_no_network);
        btn_empty_retry = rootView.findViewById(R.id.btn_empty_retry);
        btn_failed_retry = rootView.findViewById(R.id.btn_failed_retry);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        // The adapter is attached while the list is still empty, so the RecyclerView has an
        // adapter before any data arrives.
        adapterRadio = new AdapterRadio(getActivity(), arrayList_radio_latest);
        recyclerView.setAdapter(adapterRadio);
        // Without a network the task is never started; the failed layout is shown and
        // showRefresh(false) swaps the shimmer for the content area.
        if (tools.isNetworkAvailable()) {
            RadioTask();
        } else {
            lyt_failed.setVisibility(View.VISIBLE);
            showRefresh(false);
        }
        // Both retry buttons and swipe-to-refresh share one path, refreshData.
        onRetry();
        swipeRefreshLayout.setOnRefreshListener(this::refreshData);
        return rootView;
    }

    private void RadioTask() {
        radioTask = new RadioTask(new RadioTask.RadioListListener() {
            @Override
            public void onStart() {
                // getActivity() is null once the fragment is detached; the callbacks then skip
                // every UI change.
                if (getActivity() != null) {
                    arrayList_radio_latest.clear();
                    showRefresh(true);
                }
            }

            @Override
            public void onEnd(String success, ArrayList<ItemRadio> itemRadio) {
                if (getActivity() != null) {
                    // Items are appended, so this relies on onStart having cleared the list first.
                    arrayList_radio_latest.addAll(itemRadio);
                    showRefresh(false);
                    if (itemRadio.size() > 0) {
                        // A new adapter is built for each result, so the overflow listener is
                        // attached again through addFavorite below.
                        adapterRadio = new AdapterRadio(getActivity(), arrayList_radio_latest);
                        recyclerView.setAdapter(adapterRadio);
                        // Constant.item_radio is filled only while it is empty. For example, on
                        // first load with 5 stations all 5 are copied and station 0 goes to
                        // changeText; later refreshes leave it unchanged.
                        if (Constant.item_radio.size() == 0) {
                            Constant.item_radio.addAll(arrayList_radio_latest);
                            ((MainActivity) getActivity()).changeText(Constant.item_radio.get(0));
                        }
                        addFavorite();
                        lyt_empty.setVisibility(View.GONE);
                    } else {
                        // An empty result shows the empty layout over the now-visible content
                        // area, and its retry button calls refreshData.
                        lyt_empty.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // The task runs asynchronously, so hiding the failed layout here happens before onStart
        // and onEnd report back.
        radioTask.execute(Constant.URL_DISCOVER_RADIO);
        lyt_failed.setVisibility(View.GONE);
    }

    private void onRetry() {
        btn_empty_retry.setOnClickListener(view -> refreshData());
        btn_failed_retry.setOnClickListener(view -> refreshData());
    }

    /**
     * Shows the loading state and clears the list at once, then waits Constant.DELAY_REFRESH_SHORT
     * before checking the network again.
     */
    private void refreshData() {
        showRefresh(true);
        arrayList_radio_latest.clear();
        new Handler().postDelayed(() -> {
            if (tools.isNetworkAvailable()) {
                RadioTask();
                // These notifications follow the task start immediately; the fetched stations
                // arrive later through onEnd, which installs its own adapter.
                adapterRadio.notifyDataSetChanged();
                adapterRadio.notifyItemRangeInserted(0, arrayList_radio_latest.size());
            } else {
                lyt_failed.setVisibility(View.VISIBLE);
                showRefresh(false);
            }
        }, Constant.DELAY_REFRESH_SHORT);
    }

    /**
     * Hands this fragment's toolbar to the activity so the navigation drawer is tied to it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // pass variable to parent activity
        mainActivity.setupNavigationDrawer(toolbar);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // save current activity
        mainActivity = (MainActivity) context;
    }

    private void setupToolbar() {
        // display toolbar title
        toolbar.setTitle(getString(R.string.drawer_discover));
        mainActivity.setSupportActionBar(toolbar);
    }

    /**
     * Passing true hides the content, failed and empty layouts and starts the shimmer. Passing
     * false shows the content and stops the shimmer but leaves the failed and empty layouts alone,
     * so callers set those themselves.
     */
    private void showRefresh(final boolean show) {
        if (show) {
            swipeRefreshLayout.setRefreshing(true);
            lyt_content.setVisibility(View.GONE);
            lyt_failed.setVisibility(View.GONE);
            lyt_empty.setVisibility(View.GONE);
            lyt_shimmer.setVisibility(View.VISIBLE);
            lyt_shimmer.startShimmer();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            lyt_content.setVisibility(View.VISIBLE);
            lyt_shimmer.setVisibility(View.GONE);
            lyt_shimmer.stopShimmer();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes any items already added to the shared options menu, so this
        // screen shows none of them.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        // Stops the shimmer animation and the refresh indicator before the fragment is destroyed.
        showRefresh(false);
        lyt_shimmer.stopShimmer();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads index 0 of Constant.item_radio, so it expects onEnd to have seeded that list with at
     * least one station.
     */
    private void updateFav() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).changeFav(Constant.item_radio.get(0));
        }
    }

    /**
     * Holds the favourite item's title as set when the popup opened. The click handler compares it
     * with the two option strings to choose between adding and removing.
     */
    private CharSequence charSequence = null;
    /**
     * Registers an overflow listener on the current adapter. Each tap builds a popup whose
     * favourite, share and report actions act on the tapped station.
     */
    public void addFavorite() {
        adapterRadio.setOnItemOverflowClickListener((v, radioItem, position) -> {
            PopupMenu popupMenu = new PopupMenu(getActivity(), v);
            popupMenu.getMenuInflater().inflate(R.menu.menu_popup, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuitem) {
                    switch (menuitem.getItemId()) {
                        case R.id.menu_context_favorite:
                            if (charSequence.equals(getString(R.string.option_set_favorite))) {
                                Log.e("FragmentRadio", "Number of favourite items" + Constants.getNumberOfFavouritesInPref(getActivity()));
                                // Non-subscribers are capped by the stored favourite count. For
                                // example, with a maximum of 10 and 10 stored, the subscription
                                // dialog opens and nothing is added.
                                if (!MainActivity.isSubscriber && Constants.getNumberOfFavouritesInPref(getActivity()) >= Constants.MAXIMUM_NUMBER_OF_FAVOURITES) {
                                    if (getActivity() instanceof MainActivity) {
                                        ((MainActivity) getActivity()).Subscription_dialog(SubscriptionMessage.FavouritesMax);
                                    }
                                    return false;
                                }
                                databaseHandler.AddtoFavorite(new ItemRadio(radioItem.getRadio_id(), radioItem.getRadio_name(), radioItem.getRadio_image(), radioItem.getRadio_url(), radioItem.getCategory_name()));
                                List<ItemRadio> allFavoritesItems = databaseHandler.getAllData();
                                // The stored count is reset from the database size after each
                                // change instead of being incremented, so it follows the real row
                                // count.
                                Constants.setNumberOfFavouritesInPref(getContext(), allFavoritesItems.size());
                                Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                                updateFav();
                            } else if (charSequence.equals(getString(R.string.option_unset_favorite))) {
                                databaseHandler.RemoveFav(new ItemRadio(radioItem.getRadio_id()));
                                List<ItemRadio> allFavoritesItems = databaseHandler.getAllData();
                                Constants.setNumberOfFavouritesInPref(getContext(), allFavoritesItems.size());
                                Toast.makeText(getActivity(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                                updateFav();
                            }
                            return true;
                        case R.id.menu_context_share:
                            // Html.fromHtml turns the formatted string resources into plain text
                            // before they are joined into the share message.
                            String share_title = Html.fromHtml(getResources().getString(R.string.share_content_title, radioItem.getRadio_name(), getString(R.string.app_name))).toString();
                            String share_content = Html.fromHtml(getResources().getString(R.string.share_content_body)).toString();
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            // The store link is built from this app's package name and appended
                            // after the title and body.
                            intent.putExtra(Intent.EXTRA_TEXT, share_title + "\n\n" + share_content + "\n\nhttps://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                            intent.setType("text/plain");
                            startActivity(intent);
                            return true;
                        case R.id.menu_report_bad_station:
                            MainActivity mainActivity = (MainActivity) getActivity();
                            ReportBadStationStreamTask reportBadStationStreamTask = new ReportBadStationStreamTask(mainActivity);
                            // Sends the tapped station's id to the report task, which runs
                            // asynchronously.
                            reportBadStationStreamTask.execute(radioItem.getRadio_id());

                            return true;
                    }
                    return false;
                }
            });
            popupMenu.show();
            // The database is queried only after show(), so the favourite title is set on the
            // popup while it is already open.
            databaseHandler = new DatabaseHandler(getActivity());
            List<ItemRadio> fav_item = databaseHandler.getFavRow(radioItem.getRadio_id());
            // No row means the station is not a favourite, so the item offers to set it. A row
            // with a matching id makes it offer to unset it instead.
            if (fav_item.size() == 0) {
                popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
                charSequence = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
            } else {
                if (fav_item.get(0).getRadio_id().equals(radioItem.getRadio_id())) {
                    popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
                    charSequence = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
                }
            }
        });
    }
}

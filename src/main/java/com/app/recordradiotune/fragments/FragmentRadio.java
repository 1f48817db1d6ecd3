/*
 * Shows a pull-to-refresh list of radio stations loaded through a RadioTask from
 * Constant.URL_DISCOVER_RADIO, with a shimmer placeholder while loading and separate empty and
 * no-network layouts. onCreateView wires the views, attaches an adapter over the shared list and
 * starts a load if the network is up; the retry buttons and the swipe gesture call refreshData,
 * which waits briefly and loads again. When a load ends, the listener fills the list, installs a
 * new adapter, seeds Constant.item_radio the first time, and calls addFavorite to hook up each
 * row's overflow menu. That menu adds or removes a favourite through DatabaseHandler, shares the
 * station, or reports a bad stream.
 */
package com.app.recordradiotune.fragments;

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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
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

public class FragmentRadio extends Fragment {

    ThemePref themePref;
    ShimmerFrameLayout lyt_shimmer;
    RelativeLayout lyt_content, lyt_parent;
    View lyt_empty, lyt_failed;
    Button btn_empty_retry, btn_failed_retry;
    Tools tools;
    private DatabaseHandler databaseHandler;
    /**
     * Title of the favourite menu item, captured when a row's popup opens; the popup's click
     * handler compares it with the two option strings to choose between adding and removing.
     */
    private CharSequence charSequence = null;

    /*
     * Latest Radio Section
     */
    RadioTask radioTask;
    /**
     * Backing list shared with every adapter this fragment creates; it is cleared before each load
     * and filled in onEnd.
     */
    ArrayList<ItemRadio> arrayList_radio_latest;
    RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Static, and replaced on each non-empty load, so any outside reader sees whichever adapter
     * was installed last.
     */
    public static AdapterRadio adapterRadio;

    public FragmentRadio() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_radio, container, false);
        lyt_parent = view.findViewById(R.id.lyt_parent);
        this.setHasOptionsMenu(true);
        themePref = new ThemePref(getActivity());
        tools = new Tools(getActivity());
        arrayList_radio_latest = new ArrayList<>();

        lyt_shimmer = view.findViewById(R.id.shimmer_view_container);
        lyt_content = view.findViewById(R.id.lyt_content);
        swipeRefreshLayout =  view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        lyt_empty = view.findViewById(R.id.lyt_empty);
        lyt_failed = view.findViewById(R.id.lyt_no_network);
        btn_empty_retry = view.findViewById(R.id.btn_empty_retry);
        btn_failed_retry = view.findViewById(R.id.btn_failed_retry);

        recyclerView =  view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        //set data and list adapter
        adapterRadio = new AdapterRadio(getActivity(), arrayList_radio_latest);
        // An adapter is attached over the still-empty list so the RecyclerView has one before any
        // data arrives.
        recyclerView.setAdapter(adapterRadio);

        /*Latest Station Method */
        if (tools.isNetworkAvailable()) {
            RadioTask();

        } else {
            lyt_failed.setVisibility(View.VISIBLE);
            // With no network, showRefresh(false) only hides the shimmer and shows the content
            // area; the failed layout made visible above stays on top of it.
            showRefresh(false);

        }

        // Both retry buttons run the same refresh path as the swipe gesture.
        onRetry();

        /*
         * Swipe Refresh Code
         */
        swipeRefreshLayout.setOnRefreshListener(() -> refreshData());


        return view;
    }

    private void onRetry() {
        btn_empty_retry.setOnClickListener(v -> refreshData());
        btn_failed_retry.setOnClickListener(v -> refreshData());
    }

    private void refreshData()
    {
        // The list is cleared before the delay so stale rows are dropped at once; the listener's
        // onStart clears it again when the load begins.
        showRefresh(true);
        arrayList_radio_latest.clear();
        // Waits Constant.DELAY_REFRESH_SHORT before checking the network, so a retry while offline
        // shows the failed layout only after that pause.
        new Handler().postDelayed(() -> {
            /*Method of latest Stations*/
            if (tools.isNetworkAvailable()) {
                RadioTask();
                // These notifications use the list as it stands right after the task is started;
                // rows from the response are shown by the fresh adapter that onEnd installs.
                adapterRadio.notifyDataSetChanged();
                adapterRadio.notifyItemRangeInserted(0, arrayList_radio_latest.size());

            } else {
                lyt_failed.setVisibility(View.VISIBLE);
                showRefresh(false);

            }

        }, Constant.DELAY_REFRESH_SHORT);


    }


    private void RadioTask() {
        radioTask = new RadioTask(new RadioTask.RadioListListener() {
            @Override
            public void onStart() {
                // The listener can fire after the fragment has left its activity, so view work is
                // skipped when getActivity() is null.
                if (getActivity() != null) {
                    arrayList_radio_latest.clear();
                    showRefresh(true);
                }
            }

            @Override
            public void onEnd(String success, ArrayList<ItemRadio> itemRadio) {
                if (getActivity() != null) {
                    // onStart cleared the list first, so after this it holds only this response.
                    arrayList_radio_latest.addAll(itemRadio);
                    showRefresh(false);
                    if (itemRadio.size() > 0) {
                        // A new adapter replaces the old one, which drops the overflow listener;
                        // addFavorite below reattaches it to the new instance.
                        adapterRadio = new AdapterRadio(getActivity(), arrayList_radio_latest);
                        recyclerView.setAdapter(adapterRadio);
                        // Constant.item_radio is seeded only from the first non-empty load: if it
                        // starts empty and 20 stations arrive, it receives those 20 and changeText
                        // gets the first, while later refreshes leave it as it is.
                        if (Constant.item_radio.size() == 0) {
                            Constant.item_radio.addAll(arrayList_radio_latest);
                            ((MainActivity) getActivity()).changeText(Constant.item_radio.get(0));
                        }
                        addFavorite();
                        lyt_empty.setVisibility(View.GONE);
                    } else {
                        // An empty response shows the empty layout, whose retry button calls
                        // refreshData.
                        lyt_empty.setVisibility(View.VISIBLE);
                    }
                }
            }

        });
        radioTask.execute(Constant.URL_DISCOVER_RADIO);
        // Hides a failed layout left from an earlier offline attempt as soon as a new load starts.
        lyt_failed.setVisibility(View.GONE);
    }


    /**
     * Attaches the row overflow listener to the current adapter; it must run again after every
     * adapter swap.
     */
    public void addFavorite() {
        adapterRadio.setOnItemOverflowClickListener((v, item, position) -> {
            final PopupMenu popupMenu = new PopupMenu(getActivity(), v);
            popupMenu.getMenuInflater().inflate(R.menu.menu_popup, popupMenu.getMenu());

            popupMenu.setOnMenuItemClickListener(menuItem -> {
                switch (menuItem.getItemId()) {
                    case R.id.menu_context_favorite:

                        // charSequence is the title set further down when this popup was opened,
                        // so this branch follows what the menu showed to the user.
                        if (charSequence.equals(getString(R.string.option_set_favorite))) {
                            //set fav

                            Log.e("FragmentRadio", "Number of favourite items" + Constants.getNumberOfFavouritesInPref(getActivity()));
                            // Non-subscribers whose stored favourite count is already at or above
                            // Constants.MAXIMUM_NUMBER_OF_FAVOURITES get the subscription dialog,
                            // and nothing is added.
                            if (!MainActivity.isSubscriber && Constants.getNumberOfFavouritesInPref(getActivity()) >= Constants.MAXIMUM_NUMBER_OF_FAVOURITES) {
                                if (getActivity() instanceof MainActivity) {
                                    ((MainActivity) getActivity()).Subscription_dialog(SubscriptionMessage.FavouritesMax);
                                }
                                return false;
                            }
                            databaseHandler.AddtoFavorite(new ItemRadio(
                                    item.getRadio_id(),
                                    item.getRadio_name(),
                                    item.getRadio_image(),
                                    item.getRadio_url(),
                                    item.getCategory_name()
                            ));
                            // The stored count is reset from the actual number of database rows
                            // rather than incremented, so it stays in step with the table.
                            List<ItemRadio> data = databaseHandler.getAllData();
                            Constants.setNumberOfFavouritesInPref(getContext(), data.size());
                            Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                            // updateFav passes the first element of Constant.item_radio to
                            // MainActivity.changeFav.
                            updateFav();

                        } else if (charSequence.equals(getString(R.string.option_unset_favorite))) {
                            //unset fav

                            databaseHandler.RemoveFav(new ItemRadio(item.getRadio_id()));
                            List<ItemRadio> data = databaseHandler.getAllData();
                            Constants.setNumberOfFavouritesInPref(getContext(), data.size());
                            Toast.makeText(getActivity(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                            updateFav();

                        }
                        // Returns true when neither title matched as well, so the click is still
                        // consumed.
                        return true;

                    case R.id.menu_context_share:
                        String shareBody = Html.fromHtml(getResources().getString(R.string.share_content_title,
                                item.getRadio_name(),
                                getString(R.string.app_name))).toString();
                        String shareContent = Html.fromHtml(getResources().getString(R.string.share_content_body)).toString();

                        Intent sharingIntent = new Intent();
                        sharingIntent.setAction(Intent.ACTION_SEND);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody + "\n\n" + shareContent + "\n\nhttps://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                        sharingIntent.setType("text/plain");
                        startActivity(sharingIntent);
                        return true;
                    case R.id.menu_report_bad_station:
                        MainActivity activity = (MainActivity) getActivity();

                        ReportBadStationStreamTask reportBadStationStreamTask = new ReportBadStationStreamTask(activity);
                        // The report is sent with the station id only.
                        reportBadStationStreamTask.execute(item.getRadio_id());


                        return true;

                    default:
                        return false;
                }
            });
            // The popup is shown before its favourite title is set; the title is updated just
            // below in the same click handler.
            popupMenu.show();

            // A fresh DatabaseHandler is created on each overflow click, and the menu handlers
            // above use this instance, so they depend on the popup having been opened here first.
            databaseHandler = new DatabaseHandler(getActivity());
            List<ItemRadio> dataRowFav = databaseHandler.getFavRow(item.getRadio_id());
            // No favourite row for this id gives the "set" title; a row whose id matches gives the
            // "unset" title, and charSequence records the one chosen.
            if (dataRowFav.size() == 0) {
                popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
                charSequence = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();

            } else if (dataRowFav.get(0).getRadio_id().equals(item.getRadio_id())) {
                popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
                charSequence = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
            }
        });
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Drops whatever items the menu already held so only the search menu for the current theme
        // is shown.
        menu.clear();
        if (themePref.getCurrentTheme() == Constant.THEME_LIGHT) {
            inflater.inflate(R.menu.menu_search_light, menu);
        } else {
            inflater.inflate(R.menu.menu_search_dark, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.search) {
            FragmentManager fm = null;
            if (getParentFragment() != null) {
                // The search screen is added to fragment_container by the parent fragment's
                // manager, hiding the parent, and is put on the back stack so Back brings the
                // parent back.
                fm = getParentFragment().getFragmentManager();
            }
            Fragment fragment = new FragmentSearch();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.hide(getParentFragment());
            transaction.add(R.id.fragment_container, fragment, getString(R.string.menu_search));
            transaction.addToBackStack(getString(R.string.menu_search));
            transaction.commit();
            return true;
        }

        // The sleep-timer item opens MainActivity's time dialog and still falls through to return
        // false.
        if (item.getItemId() == R.id.menu_sleep_timer) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).openTimeDialog();
            }

        }

        return false;
    }

    /**
     * true hides the content, failed and empty layouts and runs the shimmer; false shows the
     * content and stops the shimmer but leaves the empty and failed layouts as they are, so
     * callers set those.
     */
    private void showRefresh(boolean refresh) {
        if (refresh) {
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

    /**
     * Called when the fragment is visible to the user and actively running.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called when the fragment is no longer in use.
     */
    @Override
    public void onDestroy() {
        // Stops the refresh spinner and shimmer before the fragment is destroyed.
        showRefresh(false);
        lyt_shimmer.stopShimmer();
        super.onDestroy();
    }


    /**
     * Reads index 0 of Constant.item_radio, which onEnd fills only after a non-empty load.
     */
    private void updateFav() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).changeFav(Constant.item_radio.get(0));
        }

    }

}

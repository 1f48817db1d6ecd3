/*
 * Lists one country's stations and gives each row a popup menu. onCreateView builds an empty list
 * shared with the adapter, then a RadioTask fetches the country's feed and refills that same list
 * when it ends. The popup reads and changes favourites through DatabaseHandler, keeps the
 * favourites count in preferences in step with the database, and updates the player screen when
 * the row is the station now playing. The toolbar is wired to the drawer only after the activity
 * is created.
 */
package com.app.recordradiotune.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.recordradiotune.R;
import com.app.recordradiotune.activities.MainActivity;
import com.app.recordradiotune.adapters.AdapterCategoryDetail;
import com.app.recordradiotune.asynctasks.ReportBadStationStreamTask;
import com.app.recordradiotune.enums.SubscriptionMessage;
import com.app.recordradiotune.models.ItemRadio;
import com.app.recordradiotune.services.RadioPlayerService;
import com.app.recordradiotune.utilities.Constants;
import com.app.recordradiotune.utils.Constant;
import com.app.recordradiotune.utils.DatabaseHandler;
import com.app.recordradiotune.utils.RadioTask;

import java.util.ArrayList;

/**
 * A country's stations (arguments category_id and category_name) from its feed on the host.
 */
public class FragmentCategoryDetail extends Fragment {

    private Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_detail, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        // The arguments must carry category_name here and category_id for the feed URL below.
        toolbar.setTitle(getArguments().getString("category_name"));
        final View lyt_empty = view.findViewById(R.id.lyt_empty);
        // This list is the adapter's data, so the RadioTask callback changes it in place and then
        // notifies the adapter rather than building a new list.
        final ArrayList<ItemRadio> stations = new ArrayList<>();
        final AdapterCategoryDetail adapter = new AdapterCategoryDetail(getActivity(), stations);
        adapter.setOnItemOverflowClickListener((v, item, position) -> showPopup(v, item));
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // The feed URL is Constant.HOST_URL, then the category id, then
        // Constant.JSON_FILE_EXTENSION. Nothing is shown until onEnd runs.
        new RadioTask(new RadioTask.RadioListListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String success, ArrayList<ItemRadio> itemRadio) {
                // Clearing before adding makes each result replace the list instead of appending
                // to it.
                stations.clear();
                stations.addAll(itemRadio);
                adapter.notifyDataSetChanged();
                // The empty view shows whenever the fetch ended with no stations.
                lyt_empty.setVisibility(stations.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }).execute(Constant.HOST_URL + getArguments().getString("category_id") + Constant.JSON_FILE_EXTENSION);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).setupNavigationDrawer(toolbar);
    }

    /**
     * The row's menu: set or unset favourite (at most Constants.MAXIMUM_NUMBER_OF_FAVOURITES for a
     * non-subscriber), share, report a bad station.
     */
    private void showPopup(View anchor, ItemRadio item) {
        final MainActivity activity = (MainActivity) getActivity();
        final DatabaseHandler databaseHandler = new DatabaseHandler(activity);
        // The favourite state is read once, when the menu opens, and that value picks both the
        // menu title and the branch taken on click.
        final boolean favourite = databaseHandler.checkFav(item.getRadio_id());
        PopupMenu popupMenu = new PopupMenu(activity, anchor);
        popupMenu.getMenuInflater().inflate(R.menu.menu_popup, popupMenu.getMenu());
        popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(favourite ? R.string.option_unset_favorite : R.string.option_set_favorite);
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.menu_context_favorite:
                    // An existing favourite is removed by id alone, so the one-argument ItemRadio
                    // constructor is enough.
                    if (favourite) {
                        databaseHandler.RemoveFav(new ItemRadio(item.getRadio_id()));
                    } else if (!MainActivity.isSubscriber && Constants.getNumberOfFavouritesInPref(activity) >= Constants.MAXIMUM_NUMBER_OF_FAVOURITES) {
                        activity.Subscription_dialog(SubscriptionMessage.FavouritesMax);
                        // Returning false reports the click as unhandled, and the toast and count
                        // update below are skipped.
                        return false;
                    } else {
                        databaseHandler.AddtoFavorite(new ItemRadio(item.getRadio_id(), item.getRadio_name(), item.getRadio_image(), item.getRadio_url(), item.getCategory_name()));
                    }
                    // The stored count is recomputed from the number of database rows rather than
                    // stepped up or down, so it matches the table after either add or remove.
                    Constants.setNumberOfFavouritesInPref(activity, databaseHandler.getAllData().size());
                    Toast.makeText(activity, favourite ? R.string.favorite_removed : R.string.favorite_added, Toast.LENGTH_SHORT).show();
                    // The player screen is refreshed only when a player service exists and this
                    // row is the station it is playing.
                    if (RadioPlayerService.getInstance() != null && activity.isSameStation(item)) {
                        activity.changeFav(item);
                    }
                    return true;
                case R.id.menu_context_share:
                    // Html.fromHtml turns the share strings, which may hold markup, into plain
                    // text before they are sent.
                    String title = Html.fromHtml(getString(R.string.share_content_title, item.getRadio_name(), getString(R.string.app_name))).toString();
                    String body = Html.fromHtml(getString(R.string.share_content_body)).toString();
                    Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
                    // The shared text is the title, a blank line, the body, a blank line, then the
                    // Play Store link built from this app's package name.
                    intent.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + body + "\n\nhttps://play.google.com/store/apps/details?id=" + activity.getPackageName());
                    startActivity(intent);
                    return true;
                case R.id.menu_report_bad_station:
                    // The report runs as an AsyncTask with the station's id as its one parameter.
                    new ReportBadStationStreamTask(activity).execute(item.getRadio_id());
                    return true;
                default:
                    return false;
            }
        });
        popupMenu.show();
    }
}

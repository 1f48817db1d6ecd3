/*
 * Shows the stations stored as favourites in a list and lets the user add, remove, share, report
 * or create stations. onCreateView and onResume each reload every row from DatabaseHandler, build
 * a new AdapterRadio and show or hide the empty-state layout. onResume also attaches the overflow
 * menu through addFavorite. Each change follows the same order: write to the database, store the
 * new favourite count in preferences, rebuild the view with refreshFragment, then pass the first
 * Constant.item_radio entry to MainActivity via updateFav. The charSequence field carries the
 * favourite item's title from the moment a popup is built to the moment it is clicked.
 */
package com.app.recordradiotune.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.recordradiotune.R;
import com.app.recordradiotune.activities.MainActivity;
import com.app.recordradiotune.adapters.AdapterRadio;
import com.app.recordradiotune.asynctasks.ReportBadStationStreamTask;
import com.app.recordradiotune.models.ItemRadio;
import com.app.recordradiotune.utilities.Constants;
import com.app.recordradiotune.utils.Constant;
import com.app.recordradiotune.utils.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FragmentFavorite extends Fragment {

    private Toolbar toolbar;
    /**
     * Set in onAttach. The cast means the host activity must be a MainActivity, or attaching
     * throws a ClassCastException.
     */
    private MainActivity mainActivity;
    /**
     * Created in onCreateView and created again each time a popup opens; every favourite read and
     * write in this fragment goes through it.
     */
    DatabaseHandler databaseHandler;
    RecyclerView recyclerView;
    /**
     * A new instance is made on each onResume, always wrapping the list then held in data.
     */
    public AdapterRadio mAdapterFavorite;
    /**
     * The list last loaded from the database, given to the adapter as the same object. The cast to
     * ArrayList requires getAllData to return an ArrayList.
     */
    private List<ItemRadio> data = new ArrayList<>();
    View root_view;
    /**
     * Empty-state layout: VISIBLE when there are no favourites, INVISIBLE (still taking space)
     * otherwise.
     */
    LinearLayout linearLayout;

    /**
     * Holds option_set_favorite when the popup's station is not stored and option_unset_favorite
     * when it is; the click handler compares against these to choose add or remove. It is null
     * until a popup has been opened.
     */
    private CharSequence charSequence = null;

    public FragmentFavorite() {

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mainActivity = (MainActivity) context;

    }

    /**
     * Clears the title and installs this fragment's toolbar as the activity's action bar, which is
     * where the items from onCreateOptionsMenu appear.
     */
    private void setupToolbar() {
        toolbar.setTitle("");
        mainActivity.setSupportActionBar(toolbar);
    }


    /**
     * If Constant.item_radio is empty, get(0) throws and the exception is swallowed. The same
     * happens when the fragment has no activity, so in both cases nothing is updated.
     */
    private void updateFav()
    {
        try {
            if (Constant.item_radio.get(0) != null) {
                ((MainActivity) getActivity()).changeFav(Constant.item_radio.get(0));
            }
        }catch (Exception ignored)
        {

        }

    }
    /**
     * Shows a one-button alert for the given string resource on top of the add-station dialog,
     * which stays open so the user can correct the input.
     */
    public  void Add_new_station_dialog_error(int stringid){
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setMessage(getString(stringid)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }
    /**
     * The listener is set on the adapter instance that exists at call time, so onResume calls this
     * right after replacing the adapter.
     */
    public void addFavorite() {
        mAdapterFavorite.setOnItemOverflowClickListener(new AdapterRadio.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final ItemRadio obj, int pos) {
                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                popupMenu.getMenuInflater().inflate(R.menu.menu_popup, popupMenu.getMenu());
                // Stations created in addNewRadioStream carry category USER_STATION, so reporting
                // is disabled for them.
                if (obj.getCategory_name ().equals(Constants.USER_STATION)) {
                    popupMenu.getMenu().findItem(R.id.menu_report_bad_station).setEnabled(false);
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Each handled item returns true to consume the click; any other item
                        // returns false.
                        switch (menuItem.getItemId()) {
                            case R.id.menu_context_favorite:

                                // If charSequence matches neither title, nothing is stored or
                                // removed, but the click is still consumed by the return below.
                                if (charSequence.equals(getString(R.string.option_set_favorite))) {
                                    Log.e("FragFav", "Favs size: " + mAdapterFavorite.getItemCount());
                                    // Only id, name, image, url and category are copied into the
                                    // stored ItemRadio.
                                    databaseHandler.AddtoFavorite(new ItemRadio(obj.getRadio_id(), obj.getRadio_name(), obj.getRadio_image(), obj.getRadio_url(), obj.getCategory_name()));
                                    // The count is read back after the write so the stored
                                    // preference matches the table, e.g. 3 rows plus one add gives
                                    // 4.
                                    List<ItemRadio> data = databaseHandler.getAllData();
                                    Constants.setNumberOfFavouritesInPref(getContext(), data.size());
                                    Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                                    // The rebuild is only scheduled, so updateFav below runs
                                    // before the view is recreated.
                                    refreshFragment();
                                    updateFav();
                                } else if (charSequence.equals(getString(R.string.option_unset_favorite))) {
                                    // Removal passes an ItemRadio carrying only the id, so the
                                    // station is matched by id alone.
                                    databaseHandler.RemoveFav(new ItemRadio(obj.getRadio_id()));
                                    List<ItemRadio> data = databaseHandler.getAllData();
                                    Constants.setNumberOfFavouritesInPref(getContext(), data.size());
                                    Toast.makeText(getActivity(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                                    refreshFragment();
                                    updateFav();
                                }
                                return true;

                            case R.id.menu_context_share:

                                // Html.fromHtml turns the resource markup into plain text; the
                                // title is formatted with the station name and the app name.
                                String sharetitle = Html.fromHtml(getResources().getString(R.string.share_content_title, obj.getRadio_name(), getString(R.string.app_name))).toString();
                                String sharecontent = Html.fromHtml(getResources().getString(R.string.share_content_body)).toString();
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                // Message layout: title, blank line, body, blank line, then the
                                // store page address built from this app's package name.
                                sendIntent.putExtra(Intent.EXTRA_TEXT, sharetitle + "\n\n" + sharecontent + "\n\nhttps://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                                sendIntent.setType("text/plain");
                                startActivity(sendIntent);
                                return true;

                            case R.id.menu_report_bad_station:

                                // This local shadows the field. The task gets the activity and the
                                // station id.
                                MainActivity mainActivity = (MainActivity) getActivity();
                                new ReportBadStationStreamTask(mainActivity).execute(obj.getRadio_id());
                                return true;

                            default:
                                return false;
                        }

                    }
                });

                popupMenu.show();

                // Label the favorite entry depending on whether the station is already stored
                databaseHandler = new DatabaseHandler(getActivity());
                // The row lookup is by id. When no row comes back, the item offers "set". When the
                // first row's id matches, it offers "unset". When rows exist but the first id
                // differs, neither title nor charSequence changes, so charSequence keeps the value
                // from the previous popup.
                List<ItemRadio> favdata = databaseHandler.getFavRow(obj.getRadio_id());
                if (favdata.size() == 0) {
                    popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
                    // The title is read back right after it is set, so it equals the string the
                    // click handler compares with getString.
                    charSequence = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
                } else {

                    if (favdata.get(0).getRadio_id().equals(obj.getRadio_id())) {
                        popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
                        charSequence = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
                    }
                }
            }
        });
    }

    /**
     * Both buttons are created with null listeners and given new View listeners in onShow. A click
     * on an AlertDialog's standard button listener always dismisses the dialog, but this way the
     * dialog stays open on invalid input.
     */
    public void addNewRadioStream() {
        View contentView = LayoutInflater.from(getContext()).inflate (R.layout.add_new_station_layout, null);
        final EditText stationnameinput = contentView.findViewById(R.id.radiostationname);
        final EditText stationstreamurl = contentView.findViewById(R.id.radiostationstreamurl);
        final AlertDialog dialog = new AlertDialog.Builder (getContext ())
                .setView (contentView)
                .setPositiveButton (android.R.string.ok, null).setNegativeButton (android.R.string.cancel, null).create ();
        dialog.setOnShowListener (new DialogInterface.OnShowListener () {
            @Override
            public void onShow (DialogInterface dialogInterface) {

                dialog.getButton (AlertDialog.BUTTON_POSITIVE).setOnClickListener (new View.OnClickListener () {
                    @Override
                    public void onClick (View view) {
                        // The name is checked before the URL, so only the first empty field is
                        // reported; for example, with both empty only the name error appears. Text
                        // is not trimmed, so a single space passes.
                        if (TextUtils.isEmpty(stationnameinput.getText()))
                        {
                            Add_new_station_dialog_error(R.string.add_new_station_name_error);
                        }else if (TextUtils.isEmpty(stationstreamurl.getText()))
                        {
                            Add_new_station_dialog_error(R.string.add_new_station_stream_error);
                        }else {
                            ItemRadio itemRadio = new ItemRadio();
                            itemRadio.setRadio_name(stationnameinput.getText().toString());
                            itemRadio.setRadio_url(stationstreamurl.getText().toString());
                            // The popup checks this category to disable reporting; the image is a
                            // fixed value shared by every user station, the id is the station's own,
                            // since favourites are found and removed by id.
                            itemRadio.setCategory_name(Constants.USER_STATION);
                            itemRadio.setRadio_image("http://");
                            // A random UUID keeps user stations' ids distinct from each other.
                            itemRadio.setRadio_id(UUID.randomUUID().toString());
                            // Uses whichever DatabaseHandler was last created in onCreateView or
                            // when a popup opened.
                            databaseHandler.AddtoFavorite(itemRadio);
                            List<ItemRadio> data = databaseHandler.getAllData();
                            Constants.setNumberOfFavouritesInPref(getContext(), data.size());
                            Toast.makeText (getActivity (), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show ();
                            refreshFragment();
                            updateFav();

                            // A second, longer toast follows the "added" one, with the entered
                            // name inserted into the success format string.
                            Toast.makeText (getContext (), String.format (getString(R.string.add_new_station_successful), stationnameinput.getText().toString()), Toast.LENGTH_LONG).show ();
                            // The dialog is dismissed only here, after a successful save, or
                            // through the negative button.
                            dialog.dismiss ();
                        }
                    }
                });

                dialog.getButton (AlertDialog.BUTTON_NEGATIVE).setOnClickListener (new View.OnClickListener () {
                    @Override
                    public void onClick (View view) {
                        dialog.dismiss();
                    }
                });

            }
        });

        dialog.show ();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Called only because onCreateView calls setHasOptionsMenu(true). The inflated items
        // appear on the toolbar installed in setupToolbar.
        inflater.inflate(R.menu.menu_favourite, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // Inflated with a null parent, so layout params on the XML root are not applied.
        root_view = inflater.inflate(R.layout.fragment_favorite, null);

        linearLayout = root_view.findViewById(R.id.lyt_no_favorite);
        toolbar = root_view.findViewById(R.id.toolbar);
        setupToolbar();

        recyclerView = root_view.findViewById(R.id.recyclerView);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        databaseHandler = new DatabaseHandler(getActivity());
        data = databaseHandler.getAllData();
        // Keeps the stored favourite count in line with the table each time the view is built.
        Constants.setNumberOfFavouritesInPref(getActivity(), data.size());
        Log.e("FragFav", "Favs size " + data.size());
        mAdapterFavorite = new AdapterRadio(getActivity(), (ArrayList<ItemRadio>) data);
        recyclerView.setAdapter(mAdapterFavorite);


        // With an empty table the placeholder shows over an empty list.
        if (data.size() == 0) {
            linearLayout.setVisibility(View.VISIBLE);

        } else {
            linearLayout.setVisibility(View.INVISIBLE);
        }

        return root_view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only menu_add_new_station is handled here; any other id returns false so other handlers
        // can take it.
        switch (menuItem.getItemId ()) {
            case R.id.menu_add_new_station:
                addNewRadioStream();
                return true;

            default:
                return false;
        }
    }


    @Override
    public void onResume() {

        // Runs on every resume, including when refreshFragment reattaches the fragment, so the
        // list always reflects the current table.
        data = databaseHandler.getAllData();
        mAdapterFavorite = new AdapterRadio(getActivity(), (ArrayList<ItemRadio>) data);
        recyclerView.setAdapter(mAdapterFavorite);
        // Must follow the new adapter assignment, or the overflow menu would be set on the adapter
        // being discarded.
        addFavorite();

        if (data.size() == 0) {
            linearLayout.setVisibility(View.VISIBLE);

        } else {
            linearLayout.setVisibility(View.INVISIBLE);
        }

        // The parent callback runs last, after the list and the empty state are set.
        super.onResume();
    }


    // Detaches and re-attaches the fragment so its view is rebuilt
    public void refreshFragment() {
        // commit() schedules the transaction instead of running it at once, so code after this
        // call still sees the old view.
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();

    }
}

/*
 * Shows radio categories in a three-column grid loaded as JSON through the app's Volley queue. It
 * offers pull-to-refresh, retry buttons and search-as-you-type filtering through the adapter's
 * filter. A tap opens a detail fragment for that category over the parent fragment. When an
 * interstitial ad is loaded and no recording is running, every second tap shows the ad instead.
 * The ad's dismiss and failure callbacks then open the category stored by the tap, so the click
 * listener and the ad callbacks share the tap counter and that stored category.
 */
package com.app.recordradiotune.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.transition.Slide;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.recordradiotune.R;
import com.app.recordradiotune.activities.MainActivity;
import com.app.recordradiotune.activities.MyApplication;
import com.app.recordradiotune.adapters.AdapterCategory;
import com.app.recordradiotune.models.ItemCategory;
import com.app.recordradiotune.utils.Constant;
import com.app.recordradiotune.utils.ItemOffsetDecoration;
import com.app.recordradiotune.utils.Tools;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentCategory extends Fragment {

    RecyclerView recyclerView;
    private AdapterCategory mAdapter;
    private List<ItemCategory> productList;
    /**
     * The adapter holds this same list instance, so it is always cleared and refilled in place
     * rather than replaced.
     */
    private List<ItemCategory> categoryList;
    private List<ItemCategory> productListFiltered;

    RelativeLayout lyt_parent;
    View lyt_failed;
    Button btn_failed_retry;
    View lyt_empty;
    Button btn_empty_retry;
    SwipeRefreshLayout swipeRefreshLayout = null;
    Tools tools;

    SearchView searchView;
    private InterstitialAd normal_interstitialAd;
    /**
     * Counts taps that found an ad loaded and no recording running; it moves from 1 to 2, and the
     * tap that sees 2 shows the ad and sets it back to 1. Example with an ad always ready: the
     * first tap opens the category (1→2), the second shows the ad (2→1), the third opens the
     * category, and the fourth shows the ad.
     */
    int counter = 1;
    /**
     * The last tapped category. The ad callbacks navigate to it once the ad is dismissed or fails
     * to show.
     */
    private ItemCategory itemCategoryobj;

    public FragmentCategory() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_category, container, false);
        lyt_parent = root.findViewById(R.id.lyt_parent);
        // enable action menu view in fragment
        setHasOptionsMenu(true);

        // Used by refreshData to check connectivity before fetching.
        tools = new Tools(getActivity());

        swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

        // Loading starts with the view so an ad can already be ready when the click listener
        // checks for one.
        loadInterstitialAd();

        lyt_empty = root.findViewById(R.id.lyt_empty);
        lyt_failed = root.findViewById(R.id.lyt_no_network);
        btn_empty_retry = root.findViewById(R.id.btn_empty_retry);
        btn_failed_retry = root.findViewById(R.id.btn_failed_retry);
        recyclerView = root.findViewById(R.id.recyclerView);

        categoryList = new ArrayList<>();
        mAdapter = new AdapterCategory(getActivity(), categoryList);

        // Three columns per row.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        // Content changes do not resize the RecyclerView, so layout passes can skip measuring it
        // again.
        recyclerView.setHasFixedSize(true);

        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.item_offset);
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setAdapter(mAdapter);

        // The first load skips the network check and the delay that refreshData adds.
        fetchData();
        onRetry();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        return root;
    }

    private void fetchData() {
        // A null request body makes Volley's JsonObjectRequest send a GET.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Constant.URL_CATEGORY_RADIO,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response==null) {
                            lyt_failed.setVisibility(View.VISIBLE);
                            return;
                        }
                        try {
                            // The top-level key must be "Json". A missing key or a parse error is
                            // caught and logged, and shows the failure layout.
                            JSONArray jsonArray = response.getJSONArray(Constant.JSON_ARRAY_NAME);
                            // The TypeToken keeps the generic List<ItemCategory> type, so Gson
                            // maps each array element to an ItemCategory by field name.
                            List<ItemCategory> result = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<ItemCategory>>() {}.getType());

                            // An empty array leaves categoryList and the click listener unchanged.
                            if (result.size() == 0) {
                                lyt_empty.setVisibility(View.VISIBLE);
                            } else {
                                // Clearing before adding keeps a refresh from duplicating entries,
                                // and the notify makes the adapter redraw the shared list.
                                categoryList.clear();
                                categoryList.addAll(result);
                                mAdapter.notifyDataSetChanged();
                                lyt_empty.setVisibility(View.GONE);
                                // The item click listener is set only after data arrives and is
                                // set again on every successful load, replacing the previous one.
                                onClick();
                            }
                            // The empty and filled branches both end by hiding the failure layout
                            // and stopping the spinner.
                            lyt_failed.setVisibility(View.GONE);
                            showRefresh(false);
                        }catch (Exception e) {
                            Log.e("", String.valueOf(e.getMessage()));
                            lyt_failed.setVisibility(View.VISIBLE);
                            showRefresh(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Covers Volley failures such as timeouts, missing connectivity and HTTP
                        // error codes.
                        lyt_failed.setVisibility(View.VISIBLE);
                        showRefresh(false);
                    }
                }
        );

        // Access the RequestQueue through your singleton class.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Adds the detail fragment to fragment_container through the parent's fragment manager. The
     * parent is hidden rather than replaced, so pressing back pops the detail and shows the parent
     * again with its state. The category name serves as both the fragment tag and the back-stack
     * entry name. This fragment must be nested in a parent fragment because getParentFragment() is
     * dereferenced directly.
     */
    private void nextFragment(ItemCategory obj) {
        FragmentManager fm = getParentFragment().getFragmentManager();
        FragmentCategoryDetail fragmentCategoryDetail = new FragmentCategoryDetail();
        fragmentCategoryDetail.setEnterTransition(new Slide(Gravity.BOTTOM));
        fragmentCategoryDetail.setExitTransition(new Slide(Gravity.TOP));

        Bundle args = new Bundle();
        args.putString("category_id", obj.getCid());
        args.putString("category_name", obj.getCategory_name());

        fragmentCategoryDetail.setArguments(args);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.hide(FragmentCategory.this.getParentFragment());
        transaction.add(R.id.fragment_container, fragmentCategoryDetail, obj.getCategory_name());
        transaction.addToBackStack(obj.getCategory_name());
        transaction.commit();
    }


    private void onRetry() {
        btn_empty_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });
        btn_failed_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });
    }

    /**
     * Clears the list and shows the spinner, then waits 1500 ms on the calling thread's looper
     * before checking connectivity. With a connection it fetches again; without one it stops the
     * spinner and shows the failure layout.
     */
    private void refreshData() {
        categoryList.clear();
        showRefresh(true);
        // A Handler built with no arguments posts to the current thread's looper, here the UI
        // thread, so the delayed code can touch views.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean status = tools.isNetworkAvailable();
                if (status) {
                    fetchData();
                } else {
                    showRefresh(false);
                    lyt_failed.setVisibility(View.VISIBLE);
                }
            }
        }, 1500);
    }


    private void showRefresh(boolean show) {
        if (show) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Requests one interstitial. When it loads, its reference and full-screen callbacks are
     * stored, and the dismiss and show-failure callbacks both open the category that the tap
     * saved. A failed load leaves no ad, so later taps open categories directly.
     */
    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getContext(), getString(R.string.admob_interstitial_unit_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                normal_interstitialAd = ad;
                normal_interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d("TAG", "The ad was dismissed.");
                        // itemCategoryobj was set by the tap before showInterstitialAd ran, so the
                        // category the user chose opens after the ad closes.
                        nextFragment(itemCategoryobj);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d("TAG", "The ad failed to show.");
                        nextFragment(itemCategoryobj);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // An interstitial can be shown only once, so the reference is dropped as
                        // soon as it appears; the category opens when the ad is dismissed.
                        normal_interstitialAd = null;
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d("TAG", "Error loading the ad.");
                // A tap with no ad ready has opened its category already, so nothing opens here.
                normal_interstitialAd = null;
            }
        });
    }

    public void onClick() {
        mAdapter.setOnItemClickListener(new AdapterCategory.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final ItemCategory obj, int position) {
                // Saved before any ad is shown, because the ad callbacks navigate to this field
                // rather than to the tap's argument.
                itemCategoryobj = obj;
                boolean isRecording = false;

                // The static recorder may be null; recording then counts as false, and ads may
                // show.
                if (MainActivity.streamRecorder != null)
                    isRecording = MainActivity.streamRecorder.isRecording();

                // every second click shows the interstitial, unless recording
                if (normal_interstitialAd != null && !isRecording) {
                    if (counter == 2) {
                        showInterstitialAd();
                        counter = 1;
                    } else {
                        counter++;
                        nextFragment(obj);
                    }

                } else {
                    nextFragment(obj);
                }
            }
        });

    }
    /**
     * Shows the ad if one is held and then requests the next one at once. The new ad replaces
     * normal_interstitialAd when it finishes loading, so an ad can be ready for the next second
     * tap.
     */
    public void showInterstitialAd() {
        if (normal_interstitialAd != null) {
            normal_interstitialAd.show(getActivity());
        }
        loadInterstitialAd();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search_action, menu);

        // enable search in action bar
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        // associate searchable configuration with the SearchView
        searchView = (SearchView) menu.findItem(R.id.search)
                .getActionView();
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getActivity().getComponentName()));
        // Lets the expanded SearchView use the full toolbar width instead of its default maximum.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                mAdapter.getFilter().filter(query);
                // Returning false lets the SearchView also run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                mAdapter.getFilter().filter(query);
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves item handling to the activity and other fragments.
        return false;
    }

}

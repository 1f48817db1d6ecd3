/*
 * Searches stations by name. A submitted query starts a RadioTask against the search URL, and its
 * result replaces the contents of the list that the adapter shows. Typing alone starts no search.
 */
package com.app.recordradiotune.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.recordradiotune.R;
import com.app.recordradiotune.adapters.AdapterRadio;
import com.app.recordradiotune.models.ItemRadio;
import com.app.recordradiotune.utils.Constant;
import com.app.recordradiotune.utils.RadioTask;

import java.util.ArrayList;

/**
 * Searches the feed host's stations by name; a tap on a result plays it.
 */
public class FragmentSearch extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        final View lyt_empty = view.findViewById(R.id.lyt_empty);
        final ArrayList<ItemRadio> results = new ArrayList<>();
        final AdapterRadio adapter = new AdapterRadio(getActivity(), results);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        SearchView searchView = view.findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query is URL-encoded with Uri.encode and placed between
                // Constant.URL_RADIO_SEARCH and Constant.SECURITY_KEY. Each submit starts its own
                // task.
                new RadioTask(new RadioTask.RadioListListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onEnd(String success, ArrayList<ItemRadio> itemRadio) {
                        // Each finished search replaces the list in place, so the adapter keeps
                        // the same data object.
                        results.clear();
                        results.addAll(itemRadio);
                        adapter.notifyDataSetChanged();
                        lyt_empty.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }).execute(Constant.URL_RADIO_SEARCH + Uri.encode(query) + Constant.SECURITY_KEY);
                // Returning true tells SearchView the submit was handled here.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to SearchView's default handling, so no
                // search runs while typing.
                return false;
            }
        });
        return view;
    }
}

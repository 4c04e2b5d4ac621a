/*
 * Shows the saved favourites in a two-column grid through an ExploreAdapter that shares the
 * favorites list. The list is filled from FavoritesDatabase when the view is created, and again
 * whenever the tab becomes visible.
 */
package com.prisanex.darkpix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanex.darkpix.adapter.ExploreAdapter;
import com.prisanex.darkpix.model.ExploreItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites tab: the saved wallpapers in a two-column grid, read again each time the tab shows.
 */
public class FavoritesFragment extends Fragment {

    List<ExploreItem> favorites = new ArrayList<>();
    ExploreAdapter adapter;

    public FavoritesFragment() {
    }

    /**
     * Refills the existing list in place, because the adapter holds this same list object;
     * replacing the list would leave the grid showing the old one.
     */
    private void loadFavorites() {
        favorites.clear();
        favorites.addAll(new FavoritesDatabase(getActivity()).getFavorites());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can arrive before onCreateView, when adapter is still null; the
        // getView() check skips loading until the view exists.
        if (isVisibleToUser && getView() != null) {
            loadFavorites();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the popular tab's layout and hides its progress bar, since the database read here
        // finishes before the view is returned.
        View rootView = inflater.inflate(R.layout.fragment_popular, container, false);
        rootView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
        RecyclerView recyclerView = rootView.findViewById(R.id.recentRecycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new ExploreAdapter(favorites, getActivity());
        recyclerView.setAdapter(adapter);
        loadFavorites();
        return rootView;
    }
}

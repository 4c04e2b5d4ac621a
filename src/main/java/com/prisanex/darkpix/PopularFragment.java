/*
 * Shows trending wallpapers in a two-column grid that loads further pages as the user scrolls.
 * onCreateView resets the list and page state, builds the grid and adapter, and requests page 1
 * through loadWallpapers. Each response sets totalPages from the "pages" header and passes the
 * JSON body to parseWallpapers. parseWallpapers appends the items, refreshes the adapter and
 * re-attaches the scroll listener. That listener raises currentPage, rewrites pageUrl and calls
 * loadWallpapers again when the last item comes into view. When the fragment becomes visible it
 * compares the favourites count with the last one seen and redraws the grid if the count has
 * changed.
 */
package com.prisanex.darkpix;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import com.prisanex.darkpix.adapter.ExploreAdapter;
import com.prisanex.darkpix.model.ExploreItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopularFragment extends Fragment {
    private View rootView;
    private RelativeLayout loadingLayout;
    ExploreAdapter adapter;
    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    List<ExploreItem> wallpapers;
    /**
     * currentPage is the last page asked for and totalPages the server's page count. The three
     * scroll fields are refreshed on every onScrolled. lastFavCount is the favourites total last
     * seen, and favCount is the latest reading.
     */
    int currentPage = 1, totalPages = 0, visibleItemCount, firstVisibleItem, totalItemCount, lastFavCount, favCount;
    /**
     * Page 1 uses this URL with no query string; later pages get ?currentpage=N appended in the
     * scroll listener.
     */
    String pageUrl = AppFile.wallpaperListUrl + "trending.php";
    RequestQueue requestQueue;
    /**
     * Counts consecutive failed attempts for the current pageUrl; it returns to 0 on success or
     * after giving up.
     */
    int loadRetries;
    ProgressBar progressBar;
    /**
     * Ensures that reaching the end of the list triggers at most one page request.
     */
    private boolean canLoadMore = true;
    FavoritesDatabase favoritesDb;

    private void attachScrollListener() {
        // Replaces the listener added for the page before.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The listener is re-armed only when a drag starts. After one page
                // request fires, further onScrolled calls do nothing until that state change
                // happens again.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    canLoadMore = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                totalItemCount = gridLayoutManager.getItemCount();
                visibleItemCount = gridLayoutManager.getChildCount();

                if (canLoadMore) {
                    // The end is reached when the first visible position plus the visible child
                    // count equals the item total. Example: 20 items, first visible 16, 4 children
                    // on screen gives 16 + 4 = 20, so a load is considered.
                    if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                        canLoadMore = false;


                        // With totalPages 5 and currentPage 5 nothing is requested; with
                        // currentPage 2 it becomes 3 and the URL ends in currentpage=3. Before the
                        // first response totalPages is still 0, so no second page can be requested
                        // early.
                        if (totalPages > currentPage) {
                            currentPage += 1;
                            pageUrl = AppFile.wallpaperListUrl + "trending.php" + "?" +
                                    "currentpage=" + currentPage;
                            loadWallpapers();
                            // The footer layout is shown only while a further page is pending;
                            // both response handlers hide it again.
                            loadingLayout.setVisibility(View.VISIBLE);
                        }

                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.pro_button) {
            Intent proIntent = new Intent(getContext(), ProPurchase.class);
            startActivity(proIntent);
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        // Returns true for every menu item, so the event counts as handled here even when it is
        // not the pro button.
        return true;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refresh the list when the number of favourites has changed
        if (isVisibleToUser) {
            if (getActivity() != null) {
                // Only a change in the total triggers a redraw. Adding one favourite and removing
                // another leaves the count unchanged, so that case is not redrawn here, although
                // onResume still redraws.
                favCount = favoritesDb.getFavoriteCount();
                if (lastFavCount != favCount) {
                    lastFavCount = favCount;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every row on each resume, apart from the count comparison in setUserVisibleHint.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void parseWallpapers(JSONObject response) {
        try {
            // A missing "trending" array or a missing field throws JSONException, which stops
            // parsing at that item. Items already added stay in the list, and the adapter refresh
            // below still runs.
            JSONArray wallpapersArr = response.getJSONArray("trending");
            ExploreItem wallpaperItems;
            for(int i = 0; i < wallpapersArr.length(); i++)
            {
                // Only index 6 of each response takes this branch, so a non-pro user gets one ad
                // slot on every page, placed before that page's seventh wallpaper.
                if (i==6) {
                    // An ad slot goes before the seventh item for non-pro users
                    if (!AppFile.isPro) {
                        wallpaperItems = new ExploreItem();
                        wallpaperItems.setViewType(2);
                        wallpapers.add(wallpaperItems);
                    }
                    wallpaperItems = new ExploreItem();
                    JSONObject wall = wallpapersArr.getJSONObject(i);
                    String imgurl = wall.getString("img");
                    String category = wall.getString("category");
                    String downloads = wall.getString("downloads");
                    String size = wall.getString("size");
                    String description = wall.getString("description");
                    String imgid = wall.getString("id");
                    String res = wall.getString("res");
                    String user = wall.getString("user");
                    int pro = wall.getInt("pro");

                    wallpaperItems.setImageUrl(imgurl);
                    wallpaperItems.setCategory(category);
                    wallpaperItems.setDescription(description);
                    wallpaperItems.setDownloads(downloads);
                    wallpaperItems.setSize(size);
                    wallpaperItems.setPro(pro);
                    wallpaperItems.setId(imgid);
                    wallpaperItems.setResolution(res);
                    wallpaperItems.setViewType(1);
                    wallpaperItems.setUser(user);
                    wallpapers.add(wallpaperItems);
                }else {
                    wallpaperItems = new ExploreItem();
                    JSONObject wall = wallpapersArr.getJSONObject(i);
                    String imgurl = wall.getString("img");
                    String category = wall.getString("category");
                    String downloads = wall.getString("downloads");
                    String size = wall.getString("size");
                    String description = wall.getString("description");
                    int pro = wall.getInt("pro");
                    String res = wall.getString("res");
                    String imgid = wall.getString("id");
                    String user = wall.getString("user");
                    wallpaperItems.setImageUrl(imgurl);
                    wallpaperItems.setCategory(category);
                    wallpaperItems.setDescription(description);
                    wallpaperItems.setDownloads(downloads);
                    wallpaperItems.setSize(size);
                    wallpaperItems.setId(imgid);
                    wallpaperItems.setResolution(res);
                    wallpaperItems.setPro(pro);
                    wallpaperItems.setUser(user);
                    wallpaperItems.setViewType(1);
                    wallpapers.add(wallpaperItems);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        // Called after every parsed page, so each page replaces the scroll listener.
        attachScrollListener();

    }

    public void loadWallpapers() {
        // Each call builds a new POST to whatever pageUrl holds at that moment, so the scroll
        // listener must update pageUrl before calling this.
        CategoryRequest getWallpapersReq = new CategoryRequest(Request.Method.POST, pageUrl, new Response.Listener<CategoryRequest.CategoryResponse>() {
            @Override
            public void onResponse(CategoryRequest.CategoryResponse response) {
                loadingLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                loadRetries = 0;
                try {
                    // The page count comes from a response header rather than the body, and it is
                    // updated on every page, so the scroll listener always compares against the
                    // latest value.
                    String headerPages = response.headers.get("pages");
                    totalPages = Integer.parseInt(headerPages);
                    JSONObject result = new JSONObject(response.body);
                    parseWallpapers(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error response sends the same pageUrl again at once, up to three more times.
                // Then the error shows, and the next drag to the end asks for that page again.
                if (loadRetries < 3) {
                    loadRetries++;
                    loadWallpapers();
                } else {
                    loadRetries = 0;
                    // Example: if page 3 fails, currentPage goes back to 2, so the listener's next
                    // increment rebuilds the page 3 URL.
                    currentPage -= 1;
                    Toast.makeText(progressBar.getContext(), error.toString(), Toast.LENGTH_LONG).show();
                }
                loadingLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", AppFile.apiKey);
                return params;
            }
        };

        // Volley itself retries up to 30 times with a 30-second initial timeout before
        // onErrorResponse is called, and the listener's own three retries come on top of that.
        getWallpapersReq.setRetryPolicy(new DefaultRetryPolicy(30000, 30, 1.0f));

        // The queue is created on the first load and reused for every later page, so one queue
        // serves the whole fragment.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(getWallpapersReq);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!AppFile.isPro) {
            inflater.inflate(R.menu.pro_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_popular, container, false);
        setHasOptionsMenu(true);
        favoritesDb = new FavoritesDatabase(getActivity());
        // Sets the baseline that setUserVisibleHint compares against, so a redraw happens only
        // after the favourites count changes.
        lastFavCount = favoritesDb.getFavoriteCount();
        wallpapers = new ArrayList<ExploreItem>();
        // A new view starts again from page 1, as its list is new.
        currentPage = 1;
        pageUrl = AppFile.wallpaperListUrl + "trending.php";
        recyclerView = rootView.findViewById(R.id.recentRecycler);
        progressBar = rootView.findViewById(R.id.progressBar1);
        loadingLayout = rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        recyclerView.setHasFixedSize(true);
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 1 is a wallpaper and takes one of the two columns; any other type,
                // such as the ad slot with type 2, spans both columns.
                if (adapter.getItemViewType(position) == 1) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new ExploreAdapter(wallpapers, getActivity());
        recyclerView.setAdapter(adapter);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // This progress bar covers the first page only; later pages show loadingLayout instead.
        progressBar.setVisibility(View.VISIBLE);
        loadWallpapers();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the queue's threads, which would otherwise outlive this fragment.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}

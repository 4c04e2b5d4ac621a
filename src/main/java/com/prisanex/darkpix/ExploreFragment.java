/*
 * Shows a two-column, paged grid of wallpapers from a server, with a full-width ad slot on each
 * page for users who are not pro. onCreateView resets paging, builds the grid and requests page 1.
 * loadExplore posts a key, reads the total page count from the "pages" response header and hands
 * the JSON to parseExploreItems, which appends items and installs a fresh scroll listener. That
 * listener asks for the next page once the last item is on screen after a drag; it shares
 * currentPage, totalPages, canLoadMore and exploreUrl with the load and error callbacks. A
 * cross-promotion dialog may also appear, and the menu opens search or purchase.
 */
package com.prisanex.darkpix;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import com.prisanex.darkpix.adapter.ExploreAdapter;
import com.prisanex.darkpix.model.ExploreItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExploreFragment extends Fragment {

    private View rootView;
    RecyclerView recyclerView;
    ExploreAdapter exploreAdapter;
    GridLayoutManager layoutManager;
    List<ExploreItem> exploreItems;
    ProgressBar progressBar;
    /**
     * Points at the first page until paging rewrites it with a currentpage parameter; loadExplore
     * and its retries post to whatever value it holds.
     */
    String exploreUrl = AppFile.imageListUrl + "explore.php";
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    RequestQueue requestQueue;
    /**
     * Zero until the first response, so the check against currentPage cannot pass before a page
     * count is known.
     */
    int totalPages = 0;
    int currentPage = 1;
    int loadRetries;
    MenuItem proItem;
    private RelativeLayout loadingLayout;
    //paging parameters
    int firstVisibleItem, totalItemCount, visibleItemCount;
    /**
     * Stops a second page request within one gesture: set false when a load starts, true again
     * only when a new drag begins.
     */
    private boolean canLoadMore = true;

    public ExploreFragment() {
    }

    private void addPagingListener() {
        //add Paging listener, in place of the one added for the page before
        recyclerView.clearOnScrollListeners();
        // Without the clear above, each parsed page would add one more listener, and a single
        // scroll to the end could start several page loads.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                super.onScrollStateChanged(recyclerView, scrollState);
                // Only a finger drag re-arms loading; a fling or programmatic scroll alone leaves
                // canLoadMore as it is.
                if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    canLoadMore = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                totalItemCount = layoutManager.getItemCount();
                visibleItemCount = layoutManager.getChildCount();

                if (canLoadMore) {
                    // The last item is on screen when the first visible position plus the visible
                    // child count reaches the item count: first visible 14 with 6 children in a
                    // 20-item list gives 20, so a load starts.
                    if ((firstVisibleItem + visibleItemCount == totalItemCount)) {
                        canLoadMore = false;
                        // With totalPages 3, reaching the end on page 3 stops here; canLoadMore
                        // stays false until the next drag.
                        if (totalPages > currentPage){
                            currentPage = currentPage + 1;
                            // Rebuilt from the base URL each time so parameters never stack: page
                            // 2 gives explore.php?currentpage=2.
                            exploreUrl = AppFile.imageListUrl + "explore.php?currentpage=" + currentPage;
                            loadExplore();
                            // Shows the footer spinner, which both response listeners hide again.
                            loadingLayout.setVisibility(View.VISIBLE);

                    }
                }
            }
        }});

    }

    public void parseExploreItems (final JSONObject jsonObject){
        try {
            // A missing "explore" array throws before any item is added; the adapter is still
            // notified and the listener still installed below.
            JSONArray jsonArray = jsonObject.getJSONArray("explore");

            for (int i = 0; i<jsonArray.length(); i++){
                 ExploreItem exploreItem;
                // For users who are not pro, an ad slot goes in just before the element at index 6
                // of each page: a 10-item page becomes 11 entries, wallpapers 0 to 5, the ad, then
                // wallpapers 6 to 9. Pages of six items or fewer get no ad.
                if (i == 6){
                    if (!AppFile.isPro) {
                        ExploreItem adSlot = new ExploreItem();
                        // View type 2 marks the ad slot; the span lookup in onCreateView makes any
                        // type other than 1 fill both columns.
                        adSlot.setViewType(2);
                        exploreItems.add(adSlot);
                    }
                    exploreItem = new ExploreItem();
                    JSONObject object = jsonArray.getJSONObject(i);
                    String imagetitle = object.getString("img");
                    String categoryname = object.getString("category");
                    String downloads = object.getString("downloads");
                    String description = object.getString("description");
                    String size = object.getString("size");
                    String id = object.getString("id");
                    String resolution = object.getString("res");
                    String username = object.getString("user");
                    int isPro = object.getInt("pro");
                    exploreItem.setImageUrl(imagetitle);
                    exploreItem.setCategory(categoryname);
                    exploreItem.setDescription(description);
                    exploreItem.setDownloads(downloads);
                    exploreItem.setSize(size);
                    exploreItem.setId(id);
                    exploreItem.setResolution(resolution);
                    exploreItem.setPro(isPro);
                    exploreItem.setViewType(1);
                    exploreItem.setUser(username);
                    exploreItems.add(exploreItem);

                    }
                else {
                    exploreItem = new ExploreItem();
                    // Any missing key, or a "pro" value that cannot be read as an int, throws and
                    // ends the loop; items already appended from this page stay.
                    JSONObject object = jsonArray.getJSONObject(i);
                    String imagetitle = object.getString("img");
                    String categoryname = object.getString("category");
                    String downloads = object.getString("downloads");
                    String description = object.getString("description");
                    String size = object.getString("size");
                    String resolution = object.getString("res");
                    String id = object.getString("id");
                    int isPro = object.getInt("pro");
                    String username = object.getString("user");
                    exploreItem.setImageUrl(imagetitle);
                    exploreItem.setCategory(categoryname);
                    exploreItem.setDescription(description);
                    exploreItem.setDownloads(downloads);
                    exploreItem.setSize(size);
                    exploreItem.setId(id);
                    exploreItem.setResolution(resolution);
                    exploreItem.setPro(isPro);
                    exploreItem.setUser(username);
                    exploreItem.setViewType(1);

                    exploreItems.add(exploreItem);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Outside the try, so items appended before a parse failure are still shown.
        exploreAdapter.notifyDataSetChanged();
        // This runs after every parsed page, replacing the scroll listener each time.
        addPagingListener();

    }

    public void loadExplore(){
        Request<CategoryRequest.CategoryResponse> request = new CategoryRequest(Request.Method.POST, exploreUrl, new Response.Listener<CategoryRequest.CategoryResponse>() {

            @Override
            public void onResponse(CategoryRequest.CategoryResponse response) {
                // Hides both spinners: the footer one used for later pages and the full-screen one
                // used for page 1.
                loadingLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // A success resets the count, so each page gets its own three error-listener
                // retries.
                loadRetries = 0;

                JSONObject obj;
                try {
                    // The total page count comes from this response header, not the body, and
                    // decides in the scroll listener whether another page exists.
                    String pages = response.headers.get("pages");
                    totalPages = Integer.parseInt(pages);


                    // The header is read first, so totalPages is up to date by the time
                    // parseExploreItems installs the new listener.
                    obj = new JSONObject(response.body);
                    parseExploreItems(obj);

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error repeats the same request, including the same page, up to three more
                // times. Then the error shows, and the next drag to the end asks for that page again.
                if (loadRetries < 3) {
                    loadRetries++;
                    loadExplore();
                } else {
                    loadRetries = 0;
                    currentPage = currentPage - 1;
                    Toast.makeText(progressBar.getContext(), error.toString(), Toast.LENGTH_LONG).show();
                }
                loadingLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", AppFile.exploreKey);
                return params;
            }
        };

        // Volley retries timed-out attempts up to 30 times at 30000 ms each, since the multiplier
        // 1.0 keeps the timeout fixed; the error listener runs only after those are spent.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                30,
                1.0F));

        // Created on the first load and reused by every later page and retry; getActivity() is
        // non-null then, as loads start from onCreateView, scroll callbacks or the error listener.
        if (requestQueue == null){
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        requestQueue.add(request);

    }

    /**
     * Only holds the value being written; the lasting count is kept in preferences under
     * "promoclick".
     */
    private int promoClicks;
    private void showCrossPromo(View rootView){
        ViewGroup viewGroup = rootView.findViewById(android.R.id.content);
        View promoView = LayoutInflater.from(getContext()).inflate(R.layout.cross_promo, viewGroup, false);
        ImageView header = promoView.findViewById(R.id.header);
        ImageView icon = promoView.findViewById(R.id.icon);
        TextView appTitle = promoView.findViewById(R.id.appTitle);
        TextView appDes = promoView.findViewById(R.id.appDescription);
        Button btnGet = promoView.findViewById(R.id.checkout);
        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-reads the stored count before adding one, so the total carries over between
                // dialogs and app launches.
                promoClicks = prefs.getInt("promoclick", 0);
                promoClicks++;
                prefsEditor.putInt("promoclick", promoClicks);
                // commit writes to storage before returning, on the main thread.
                prefsEditor.commit();
                try {
                    // Tries the store app's market: link first; if no app can handle it, the web
                    // store page opens instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppFile.promoPackage)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + AppFile.promoPackage)));
                }
            }
        });

        // The custom target puts the loaded bitmap straight onto the icon view.
        Glide.with(this).asBitmap().load(AppFile.promoIcon).into(new BitmapImageViewTarget(icon) {

            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                icon.setImageBitmap(bitmap);
            }
        });
        // The launcher icon shows while the header image loads, and the result is center-cropped
        // to the view.
        Glide.with(this).asDrawable().load(AppFile.promoHeader).placeholder(R.mipmap.ic_launcher).centerCrop().into(header);

        appTitle.setText(AppFile.promoTitle);
        appDes.setText(AppFile.promoDescription);
        AlertDialog.Builder myalertBuilder = new AlertDialog.Builder(getContext());

        myalertBuilder.setView(promoView);

        Dialog dialog = myalertBuilder.create();
        // A transparent window background lets the promo layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // When the fragment becomes visible and MainActivity.isPro has been set, the grid is
        // redrawn once and the flag cleared, so later visibility changes skip the redraw; calls
        // while detached do nothing.
        if (isVisibleToUser && getActivity() != null) {
            if (MainActivity.isPro) {
                exploreAdapter.notifyDataSetChanged();
                MainActivity.isPro = false;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.toolbar_search, menu);

        // The pro button comes from toolbar_search and is hidden, not removed, for pro users.
        if (AppFile.isPro){
            proItem = menu.findItem(R.id.pro_button);
            proItem.setVisible(false);
        }
       super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent = null;

        if (id == R.id.search_button){
            intent = new Intent(getContext(),
                    search_activity.class);


        }

        else if (id == R.id.pro_button){
            intent = new Intent(getContext(), ProPurchase.class);

        }
        else {
            // Items other than search and pro are claimed as handled without starting anything, so
            // intent is set whenever startActivity below runs.
            return true;
        }
        startActivity(intent);
        // Replaces the default activity transition with a fade.
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_explore, container, false);

        setHasOptionsMenu(true);

        prefs = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        // The editor is kept for the promo click counter.
        prefsEditor = prefs.edit();
        exploreItems = new ArrayList<>();
        // A new view starts again from page 1, as its list is new.
        currentPage = 1;
        // Rebuilt without a page parameter, so the first request is for page 1 even if an earlier
        // view's paging changed it.
        exploreUrl = AppFile.imageListUrl + "explore.php";

        recyclerView = rootView.findViewById(R.id.recentRecycler);
        progressBar = rootView.findViewById(R.id.progressBar1);
        loadingLayout = rootView.findViewById(R.id.loadItemsLayout_recyclerView);

        recyclerView.setHasFixedSize(true);
        // Two columns; the lookup below gives each wallpaper one column and any other view type
        // the whole row. It runs at layout time, after exploreAdapter has been set.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                boolean isWallpaper = exploreAdapter.getItemViewType(position) == 1;
                return isWallpaper ? 1 : 2;

            }
        });

        recyclerView.setLayoutManager(layoutManager);
        exploreAdapter = new ExploreAdapter(exploreItems, getActivity());
        recyclerView.setAdapter(exploreAdapter);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        progressBar.setVisibility(View.VISIBLE);
        loadExplore();
        // The promo dialog appears each time this view is created while AppFile.showPromo is set.
        if (AppFile.showPromo){
            showCrossPromo(rootView);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the queue's threads, which would otherwise outlive this fragment.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}

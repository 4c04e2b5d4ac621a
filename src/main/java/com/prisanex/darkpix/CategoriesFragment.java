/*
 * Shows a one-column list of categories fetched from a server, with a fixed premium entry placed
 * ahead of them. onCreateView builds the list and adapter, shows the spinner and calls
 * loadCategories. loadCategories posts a key with a CategoryRequest, and its response hides the
 * spinner and passes the parsed JSON to parseCategories. parseCategories appends to the same
 * categories list and notifies the adapter. The views and list are set in onCreateView, so loading
 * must not start before it; for users who are not pro, the options menu opens the purchase screen.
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

import com.prisanex.darkpix.adapter.CategoryAdapter;
import com.prisanex.darkpix.model.CategoryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesFragment extends Fragment {

    private  View rootView;

    RecyclerView recyclerView;
    CategoryAdapter categoryAdapter;
    GridLayoutManager layoutManager;
    List<CategoryItem> categories;
    ProgressBar progressBar;
    String categoryUrl = AppFile.imageListUrl + "categoryList.php";
    RequestQueue requestQueue;
    /**
     * Counts the extra attempts made by the error listener; nothing shown sets it back to zero, so
     * the limit of three applies over the fragment's whole life.
     */
    int loadRetries;

    public CategoriesFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    public void parseCategories (final JSONObject jsonObject){
        try {
            // If the body has no "category" array this throws before anything is added, so not
            // even the premium entry appears; the adapter is still notified below.
            JSONArray jsonArray = jsonObject.getJSONArray("category");

            // Added before the server's entries, so on a fresh list it sits at position 0.
            CategoryItem premiumItem = new CategoryItem();
            premiumItem.setCategoryImage("1573472275-premium78tta.jpg");
            premiumItem.setCategoryName("Premium Collections");
            categories.add(premiumItem);

            for (int i = 0; i<jsonArray.length(); i++){
                CategoryItem item = new CategoryItem();
                // A missing "categoryimage" or "categoryname" in entry i throws and ends the loop;
                // entries 0 to i-1 stay in the list.
                JSONObject object = jsonArray.getJSONObject(i);
                String categoryImg = object.getString("categoryimage");
                String categoryname = object.getString("categoryname");

                item.setCategoryImage(categoryImg);
                item.setCategoryName(categoryname);
                categories.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Outside the try, so whatever was appended before a parse error is still drawn.
        categoryAdapter.notifyDataSetChanged();

    }

    public void loadCategories(){
        Request<CategoryRequest.CategoryResponse> request = new CategoryRequest(Request.Method.POST, categoryUrl, new Response.Listener<CategoryRequest.CategoryResponse>() {

            @Override
            public void onResponse(CategoryRequest.CategoryResponse response) {
                // Hidden before parsing, so a body that is not JSON leaves an empty list rather
                // than a spinner that never stops.
                progressBar.setVisibility(View.GONE);
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response.body);
                    parseCategories(obj);

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error issues the same request again, up to three more times, and then shows
                // the error. The spinner is hidden meanwhile.
                if (loadRetries < 3) {
                    loadRetries++;
                    loadCategories();
                } else {
                    Toast.makeText(progressBar.getContext(), error.toString(), Toast.LENGTH_LONG).show();
                }
                progressBar.setVisibility((View.GONE));

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", AppFile.categoryKey);
                return params;
            }
        } ;

        // Volley's own retries: each attempt waits up to 30000 ms, the multiplier of 1.0 keeps
        // that timeout fixed, and up to 30 retries run on timeouts before the error listener is
        // called. A dead connection can thus take 31 attempts of 30 s before the listener's own
        // three retries begin.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                30,
                1.0F));

       // Created on the first load and reused by the error-path retries; getActivity() must be
       // non-null here, which holds when called from onCreateView.
       if (requestQueue == null){
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        // Volley runs the request off the main thread and calls both listeners back on the main
        // thread, so they can touch the views directly.
        requestQueue.add(request);

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Pro users get no menu items from this fragment.
        if (!AppFile.isPro){
            inflater.inflate(R.menu.pro_menu, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

         if (id == R.id.pro_button){
             Intent intent = new Intent(getContext(), ProPurchase.class);
             startActivity(intent);
             getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

         }

        // Every item is reported as handled, so dispatch stops here even for items this fragment
        // did not inflate.
        return true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.fragment_categories, container, false);

        // Without this, onCreateOptionsMenu above is never called for this fragment.
        setHasOptionsMenu(true);

        categories = new ArrayList<>();

        recyclerView = rootView.findViewById(R.id.recentRecycler);
        progressBar = rootView.findViewById(R.id.progressBar1);
        recyclerView.setHasFixedSize(true);
        // A span count of 1 makes the grid a single column.
        layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        categoryAdapter = new CategoryAdapter(categories, getActivity());
        recyclerView.setAdapter(categoryAdapter);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // With change animations off, rows rebound by notifyDataSetChanged are redrawn in place
        // instead of cross-fading.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        progressBar.setVisibility(View.VISIBLE);
        loadCategories();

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

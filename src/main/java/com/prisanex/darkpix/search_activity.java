/*
 * Searches wallpapers and shows the matches in a two-column ExploreAdapter grid. An IME search
 * action or Enter on the field calls search(), which POSTs the trimmed words with the API key. The
 * JSON reply's "search" array then replaces the contents of the results list that the adapter
 * shares. A failed request only logs its error, and the previous results stay on screen.
 */
package com.prisanex.darkpix;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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

/**
 * Explore's toolbar search: sends the words to search.php and shows the "search" list in a grid.
 */
public class search_activity extends AppCompatActivity {

    EditText searchField;
    /**
     * Shared with the adapter and only changed in place, so notifyDataSetChanged is enough to
     * refresh the grid.
     */
    List<ExploreItem> results = new ArrayList<>();
    ExploreAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        searchField = findViewById(R.id.searchField);
        RecyclerView recyclerView = findViewById(R.id.searchRecycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new ExploreAdapter(results, this);
        recyclerView.setAdapter(adapter);

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Soft keyboards send IME_ACTION_SEARCH with a null event, so event is
                // null-checked. A hardware Enter is taken only on key down, so its key up does not
                // search again.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    search(searchField.getText().toString().trim());
                    // Returning true consumes the action, so the keyboard does not also run its
                    // default for it.
                    return true;
                }
                return false;
            }
        });
    }

    void search(final String words) {
        // Builds the address from AppFile.imageListUrl, so pointing that base elsewhere before the
        // search redirects it.
        StringRequest request = new StringRequest(Request.Method.POST, AppFile.imageListUrl + "search.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared before parsing. If a reply fails part way, the entries parsed before the
                // failing one remain, and a reply without "search" leaves the grid empty.
                results.clear();
                try {
                    JSONArray array = new JSONObject(response).getJSONArray("search");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        ExploreItem item = new ExploreItem();
                        item.setImageUrl(object.getString("img"));
                        item.setCategory(object.getString("category"));
                        item.setDownloads(object.getString("downloads"));
                        item.setDescription(object.getString("description"));
                        item.setSize(object.getString("size"));
                        item.setId(object.getString("id"));
                        item.setResolution(object.getString("res"));
                        item.setUser(object.getString("user"));
                        item.setPro(object.getInt("pro"));
                        // Every search result is forced to a wallpaper card, so the grid never
                        // shows ad rows for it.
                        item.setViewType(1);
                        results.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a JSON error, so the grid always matches the cleared or partly
                // filled list.
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as a form-encoded body: the API key under "key" and the
                // trimmed words under "search".
                Map<String, String> params = new HashMap<>();
                params.put("key", AppFile.apiKey);
                params.put("search", words);
                return params;
            }
        };
        Volley.newRequestQueue(this).add(request);
    }
}

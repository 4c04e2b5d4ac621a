/*
 * Adapter for the shared wallpaper grid used by explore, popular, favourites and search. Each
 * item's view type picks either a wallpaper card or a plain ad row. A card loads its image, shows
 * the pro mark when pro is 1, and draws its heart from FavoritesDatabase. Tapping the heart adds
 * or removes the favourite; tapping the card opens download_loading with the image key. The item
 * list is the caller's own, and the caller notifies the adapter after changing it.
 */
package com.prisanex.darkpix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prisanex.darkpix.AppFile;
import com.prisanex.darkpix.FavoritesDatabase;
import com.prisanex.darkpix.R;
import com.prisanex.darkpix.download_loading;
import com.prisanex.darkpix.model.ExploreItem;

import java.util.List;

/**
 * View type 1 is a wallpaper card (image, pro mark, favourite heart); any other type is an ad slot.
 */
public class ExploreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<ExploreItem> items;
    private final Activity activity;
    /**
     * One database helper per adapter, used for every heart lookup and toggle.
     */
    private final FavoritesDatabase favoritesDb;

    public ExploreAdapter(List<ExploreItem> items, Activity activity) {
        this.items = items;
        this.activity = activity;
        this.favoritesDb = new FavoritesDatabase(activity);
    }

    /**
     * The item's own view type goes back to onCreateViewHolder, so type 1 gets a card and any
     * other value gets an ad row.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            return new WallpaperHolder(inflater.inflate(R.layout.item_explore, parent, false));
        }
        // ViewHolder is abstract, so ad rows use an empty anonymous subclass; onBindViewHolder
        // leaves them as inflated.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_ad, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof WallpaperHolder)) {
            return;
        }
        final WallpaperHolder holder = (WallpaperHolder) viewHolder;
        final ExploreItem item = items.get(position);
        // Worked out once per bind and captured by both click listeners below.
        final int key = imageKey(item);

        Glide.with(activity).load(AppFile.imageUrl + item.getImageUrl()).into(holder.image);
        holder.proMark.setVisibility(item.getPro() == 1 ? View.VISIBLE : View.GONE);
        // The favourite state is queried on every bind, so a card shows changes made from another
        // screen once it is rebound.
        showHeart(holder.heart, key);

        holder.heart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the favourite: a stored key is removed by its string form; otherwise
                // every field is stored with the key as the image id.
                if (favoritesDb.countFavoritesById(key) > 0) {
                    favoritesDb.removeFavorite(String.valueOf(key));
                } else {
                    favoritesDb.addFavorite(item.getImageUrl(), item.getCategory(), item.getDescription(),
                            item.getDownloads(), item.getSize(), key, item.getPro(), item.getResolution(), item.getUser());
                }
                // Redraws the heart from the database after the change, rather than flipping it
                // locally.
                showHeart(holder.heart, key);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // download_loading receives the key as a String under "id" and pro as an int under
                // "pro".
                Intent intent = new Intent(activity, download_loading.class);
                intent.putExtra("id", String.valueOf(key));
                intent.putExtra("pro", item.getPro());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Server items carry the image id in getId(); rows read back from the database carry it in getImageId().
     */
    private int imageKey(ExploreItem item) {
        // A nonzero image id wins; otherwise the id string is parsed. For example, a server item
        // with id "42" and image id 0 gives 42. A null or non-numeric id with image id 0 throws
        // NumberFormatException.
        return item.getImageId() != 0 ? item.getImageId() : Integer.parseInt(item.getId());
    }

    /**
     * Sets both the drawable and the spoken description from a single database lookup.
     */
    private void showHeart(ImageView heart, int key) {
        boolean saved = favoritesDb.countFavoritesById(key) > 0;
        heart.setImageResource(saved ? R.drawable.fav_on : R.drawable.fav_off);
        heart.setContentDescription(saved ? "Remove favourite" : "Add favourite");
    }

    static class WallpaperHolder extends RecyclerView.ViewHolder {
        ImageView image, heart;
        View proMark;

        WallpaperHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.wallpaperImage);
            proMark = itemView.findViewById(R.id.proMark);
            heart = itemView.findViewById(R.id.favoriteButton);
        }
    }
}

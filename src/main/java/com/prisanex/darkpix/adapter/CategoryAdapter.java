/*
 * Binds each CategoryItem to an item_category row, loading its image with Glide and setting its
 * name. The caller owns the list and must call notify after changing it, because the adapter keeps
 * a reference rather than a copy.
 */
package com.prisanex.darkpix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prisanex.darkpix.AppFile;
import com.prisanex.darkpix.R;
import com.prisanex.darkpix.model.CategoryItem;

import java.util.List;

/**
 * One row per category: its image and its name.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

    /**
     * Held by reference, so the adapter sees the caller's later changes to this list.
     */
    private final List<CategoryItem> categories;
    private final Activity activity;

    public CategoryAdapter(List<CategoryItem> categories, Activity activity) {
        this.categories = categories;
        this.activity = activity;
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
        CategoryItem item = categories.get(position);
        // The image address is AppFile.imageUrl followed by the item's image name, for example the
        // base plus "sea.jpg". It is read at each bind, so a base changed earlier applies to rows
        // bound afterwards.
        Glide.with(activity).load(AppFile.imageUrl + item.getCategoryImage()).into(holder.image);
        holder.name.setText(item.getCategoryName());
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Finds the two views once per inflated row, so rebinding a recycled row does not search the
     * layout again.
     */
    static class CategoryHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        CategoryHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.categoryImage);
            name = itemView.findViewById(R.id.categoryName);
        }
    }
}

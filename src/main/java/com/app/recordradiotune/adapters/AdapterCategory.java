/*
 * Shows categories as rows with a name, a hidden station-count label and an image, and lets a name
 * query narrow the rows. The constructor's list stays the search source, while
 * categoryListFiltered is what getItemCount and onBindViewHolder read; the filter from getFilter
 * swaps that reference. Positions passed to the click listener therefore index the filtered list,
 * not the source list. Clicks are reported only after setOnItemClickListener has been called.
 */
package com.app.recordradiotune.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.recordradiotune.R;
import com.app.recordradiotune.models.ItemCategory;
import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class AdapterCategory extends RecyclerView.Adapter<AdapterCategory.MyViewHolder> implements Filterable {

    private Context context;
    private List<ItemCategory> categoryList;
    /**
     * List now shown; it starts as the same instance as categoryList and is later replaced, never
     * changed in place, by publishResults.
     */
    private List<ItemCategory> categoryListFiltered;
    /**
     * Null until setOnItemClickListener is called; taps are ignored while it is null.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, ItemCategory category, int pos);
    }

    public AdapterCategory(Context context, List<ItemCategory> categoryList) {
        this.context = context;
        this.categoryList = categoryList;
        this.categoryListFiltered = categoryList;
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter, and every query scans categoryList, so widening a query
        // from "roc" back to "ro" finds rows that an earlier query had dropped.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // This runs on a worker thread, so the shown list changes only in publishResults.
                List<ItemCategory> result;
                // An empty query shows the source list instance itself rather than a copy.
                if (charString.isEmpty()) {
                    result = categoryList;
                } else {
                    List<ItemCategory> filteredList = new ArrayList<>();
                    for (ItemCategory row : categoryList) {
                        // Both sides are lowercased before the substring test, so a category named
                        // "Rock" matches the query "OC".
                        if (row.getCategory_name().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swapping the reference and then calling notifyDataSetChanged rebinds every
                // visible row against the new list.
                categoryListFiltered = (ArrayList<ItemCategory>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return categoryListFiltered.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ItemCategory category = categoryListFiltered.get(position);
        holder.txt_category_name.setText(category.getCategory_name());
        // The text joins the count, a space and the station string; a count of 12 gives "12 "
        // followed by that string.
        holder.txt_radio_count.setText(category.getNumber_of_stations() + " " + context.getResources().getString(R.string.station));
        // INVISIBLE hides the count but keeps its layout space, unlike GONE.
        holder.txt_radio_count.setVisibility(View.INVISIBLE);
        Glide.with(context)
                .load(category.getCategory_image())
                .placeholder(R.drawable.ic_thumbnail)
                .into(holder.img_category);
        // A new listener is set on each bind, so it reports the category and position of the
        // latest bind for this holder.
        holder.rippleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, category, position);
                }
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lsv_item_category, parent, false);
        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txt_category_name, txt_radio_count;
        private ImageView img_category;
        private MaterialRippleLayout rippleLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            rippleLayout = itemView.findViewById(R.id.ripple);
            txt_category_name = itemView.findViewById(R.id.txt_category_name);
            txt_radio_count = itemView.findViewById(R.id.txt_radio_count);
            img_category = itemView.findViewById(R.id.img_category);
        }
    }

    public void setOnItemClickListener(final AdapterCategory.OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }
}

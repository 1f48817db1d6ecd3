/*
 * Shows the stations of one category as rows with a name, a category label and a rounded logo,
 * with a name search over them. The filter replaces stationListFiltered, and getItemCount,
 * onBindViewHolder and the row tap all read that list. A row tap copies the shown list into the
 * shared Constant.item_radio queue and asks MainActivity to play the tapped position. Taps on the
 * overflow button go instead to the listener set through setOnItemOverflowClickListener.
 */
package com.app.recordradiotune.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.recordradiotune.R;
import com.app.recordradiotune.activities.MainActivity;
import com.app.recordradiotune.models.ItemRadio;
import com.app.recordradiotune.utils.Constant;
import com.balysv.materialripple.MaterialRippleLayout;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class AdapterCategoryDetail extends RecyclerView.Adapter<AdapterCategoryDetail.MyViewHolder> implements Filterable {

    private Context context;
    private List<ItemRadio> stationList;
    /**
     * Shown list; it starts as the same instance as stationList and is replaced when filter
     * results are published.
     */
    private List<ItemRadio> stationListFiltered;
    /**
     * Null until setOnItemOverflowClickListener is called; overflow taps are ignored while it is
     * null.
     */
    private OnItemClickListener mOnItemOverflowClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, ItemRadio obj, int pos);
    }

    public AdapterCategoryDetail(Context context, List<ItemRadio> stationList) {
        this.context = context;
        this.stationList = stationList;
        this.stationListFiltered = stationList;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // An empty query restores the full list. Any other query builds a new list of
                // case-insensitive name matches. This runs on a worker thread, so the shown list
                // changes only in publishResults.
                List<ItemRadio> result;
                if (charString.isEmpty()) {
                    result = stationList;
                } else {
                    List<ItemRadio> filteredList = new ArrayList<>();
                    for (ItemRadio row : stationList) {
                        if (row.getRadio_name().toLowerCase().contains(charString.toLowerCase())) {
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
                // Runs on the UI thread after performFiltering, so the list is swapped and the
                // rows are refreshed together.
                stationListFiltered = (ArrayList<ItemRadio>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return stationListFiltered.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ItemRadio station = stationListFiltered.get(position);
        holder.textView_radio.setText(station.getRadio_name());
        holder.textView_category.setText(station.getCategory_name());

        // Rounds the logo's corners by 8 dp without making it oval; a new transformation is built
        // on every bind.
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(8)
                .oval(false)
                .build();

        // The logo is resized to a square of img_row_radio on each side, center-cropped and then
        // rounded. The placeholder shows until the image arrives.
        Picasso.with(context)
                .load(station.getRadio_image())
                .placeholder(R.drawable.ic_thumbnail)
                .resizeDimen(R.dimen.img_row_radio, R.dimen.img_row_radio)
                .centerCrop()
                .transform(transformation)
                .into(holder.imageView);
        holder.ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared queue is cleared and refilled with the filtered list, so the bound
                // position points at the same station inside the queue. The cast on the next line
                // needs context to be a MainActivity.
                Constant.item_radio.clear();
                Constant.item_radio.addAll(stationListFiltered);
                ((MainActivity) context).clickPlay(position, true);
            }
        });
        // The overflow button passes the station and position captured at this bind to the
        // overflow listener.
        holder.imageView_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemOverflowClickListener != null) {
                    mOnItemOverflowClickListener.onItemClick(v, station, position);
                }
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lsv_item_radio, parent, false);
        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rl_home;
        private TextView textView_radio, textView_category;
        private ImageView imageView;
        private ImageButton imageView_fav;
        MaterialRippleLayout ripple;

        public MyViewHolder(View itemView) {
            super(itemView);
            rl_home = itemView.findViewById(R.id.relativeLayout);
            textView_radio = itemView.findViewById(R.id.row_label);
            textView_category = itemView.findViewById(R.id.row_category);
            imageView = itemView.findViewById(R.id.row_logo);
            imageView_fav = itemView.findViewById(R.id.overflow);
            ripple = itemView.findViewById(R.id.ripple);
        }
    }

    /**
     * Replaces any earlier overflow listener; passing null turns overflow taps off.
     */
    public void setOnItemOverflowClickListener(final AdapterCategoryDetail.OnItemClickListener mItemOverflowClickListener) {
        this.mOnItemOverflowClickListener = mItemOverflowClickListener;
    }

    public interface ContactsAdapterListener {
        void onContactSelected(ItemRadio contact);
    }
}

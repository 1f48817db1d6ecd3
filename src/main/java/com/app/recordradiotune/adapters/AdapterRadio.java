/*
 * Shows stations, or recordings when the three-argument constructor gets true, as rows with a
 * name, a category label and an image. Recording images load through Glide with a cassette
 * placeholder, and station logos load through Picasso, resized and rounded. Row taps go to a Tools
 * object built in the constructor with this adapter's onItemClickListener. That callback copies
 * the shown list into Constant.item_radio and asks MainActivity to play. Overflow taps go to the
 * listener set through setOnItemOverflowClickListener.
 */
package com.app.recordradiotune.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.recordradiotune.R;
import com.app.recordradiotune.activities.MainActivity;
import com.app.recordradiotune.models.ItemRadio;
import com.app.recordradiotune.utils.Constant;
import com.app.recordradiotune.utils.Tools;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

/**
 * Lists stations or recordings. arrayList is the list shown; fullArrayList keeps the list
 * given to the constructor and is what NameFilter searches.
 */
public class AdapterRadio extends RecyclerView.Adapter<AdapterRadio.MyViewHolder> {

    private Context context;
    private ArrayList<ItemRadio> arrayList, fullArrayList;
    private NameFilter filter;
    private OnItemClickListener mOnItemOverflowClickListener;
    /**
     * False for the two-argument constructor; it chooses between the Glide recording image and the
     * Picasso station logo in onBindViewHolder.
     */
    private boolean isRecordings;

    public interface OnItemClickListener {
        void onItemClick(View view, ItemRadio obj, int pos);
    }

    public AdapterRadio(Context context, ArrayList<ItemRadio> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
        // The onItemClickListener field initializer runs before this constructor body, so Tools
        // receives a non-null callback even though that field is declared further down.
        tools = new Tools(context, onItemClickListener);
        fullArrayList = arrayList;
    }

    public AdapterRadio(Context context, ArrayList<ItemRadio> arrayList, boolean isRecordings) {
        this.arrayList = arrayList;
        this.context = context;
        // Same setup as the two-argument constructor, plus the recordings flag.
        tools = new Tools(context, onItemClickListener);
        fullArrayList = arrayList;
        this.isRecordings = isRecordings;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift whenever the shown list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same view type and layout.
        return 1;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_radio, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int pos) {
        // The holder's adapter position is used instead of pos, and it is captured as
        // finalPosition for the overflow tap below.
        final int finalPosition = holder.getAdapterPosition();
        final ItemRadio station = arrayList.get(finalPosition);
        Log.e("Adapteradio", "IMAGE PATH " + station.getRadio_image());
        holder.textView_radio.setText(station.getRadio_name());
        holder.textView_category.setText(station.getCategory_name());
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(8)
                .oval(false)
                .build();
        // Recordings skip the rounding transformation and use Glide with the cassette placeholder.
        if (isRecordings) {
            Glide.with(context).load(station.getRadio_image()).placeholder(R.drawable.recording_cassette).into(holder.imageView);
        } else {
            // An exception from building the Picasso request (an empty image path, say) does not
            // abort binding the row: the row shows the placeholder, not a recycled row's logo.
            try {
                Picasso.with(context)
                        .load(station.getRadio_image())
                        .placeholder(R.drawable.ic_thumbnail)
                        .resizeDimen(R.dimen.img_row_radio, R.dimen.img_row_radio)
                        .centerCrop()
                        .transform(transformation)
                        .into(holder.imageView);
            } catch (Exception e) {
                // Cancels any pending Picasso load for this view, so a late result cannot replace
                // the placeholder set next.
                Picasso.with(context).cancelRequest(holder.imageView);
                holder.imageView.setImageResource(R.drawable.ic_thumbnail);
            }
        }
        holder.imageView_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overflow listener gets the station and position captured at bind time; taps
                // are ignored while no listener is set.
                if (mOnItemOverflowClickListener != null) {
                    mOnItemOverflowClickListener.onItemClick(v, station, finalPosition);
                }
            }
        });
        holder.rl_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens rather than at bind time, and it is
                // passed with an empty option string.
                tools.clickListener(holder.getAdapterPosition(), "");
            }
        });
    }

    public void setOnItemOverflowClickListener(final AdapterRadio.OnItemClickListener mItemOverflowClickListener) {
        this.mOnItemOverflowClickListener = mItemOverflowClickListener;
    }

    private Tools.onItemClickListener onItemClickListener = new Tools.onItemClickListener() {
        @Override
        public void onClick(int pos, String option) {
            // Replaces the shared play queue with the list now shown, then asks MainActivity to
            // play pos; context must be a MainActivity.
            Constant.item_radio.clear();
            Constant.item_radio.addAll(arrayList);
            ((MainActivity) context).clickPlay(pos, true);
        }
    };

    class MyViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_home;
        private TextView textView_radio, textView_category;
        private ImageView imageView;
        private ImageButton imageView_fav;

        private MyViewHolder(View view) {
            super(view);
            rl_home = view.findViewById(R.id.relativeLayout);
            textView_radio = view.findViewById(R.id.row_label);
            textView_category = view.findViewById(R.id.row_category);
            imageView = view.findViewById(R.id.row_logo);
            imageView_fav = view.findViewById(R.id.overflow);
        }
    }

    /**
     * Assigned in both constructors with the onItemClickListener callback above.
     */
    private Tools tools;

    /**
     * Every query searches fullArrayList, so a narrower or a wider query always starts from
     * the full list.
     */
    private class NameFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The query is lowercased once here, and each station name is lowercased before the
            // substring test.
            constraint = constraint.toString().toLowerCase();
            FilterResults oReturn = new FilterResults();
            // A non-empty query builds a new list of matches. An empty query takes the branch
            // below and returns fullArrayList itself.
            if (constraint.toString().length() > 0) {
                ArrayList<ItemRadio> filteredItems = new ArrayList<>();
                int size = fullArrayList.size();
                for (int i = 0; i < size; i++) {
                    String data = fullArrayList.get(i).getRadio_name().toLowerCase();
                    if (data.contains(constraint)) {
                        filteredItems.add(fullArrayList.get(i));
                    }
                }
                // The count is set in both branches and matches the size of values.
                oReturn.count = filteredItems.size();
                oReturn.values = filteredItems;
            } else {
                synchronized (this) {
                    oReturn.values = fullArrayList;
                    oReturn.count = fullArrayList.size();
                }
            }
            return oReturn;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults oResults) {
            // Only the shown list is swapped; fullArrayList stays the same, so later queries still
            // see every item.
            arrayList = (ArrayList<ItemRadio>) oResults.values;
            notifyDataSetChanged();
        }
    }
}

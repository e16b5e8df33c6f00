/*
 * Binds the language maps to rows, showing each name and a tick icon when its "isSelected" value
 * is "1". The list passed to the constructor is kept by reference, so the rows follow the caller's
 * list. A tap on an unselected row is forwarded to the listener with its current position and map;
 * a tap on the selected row does nothing.
 */
package com.obvovan.diagnosis.gt.ui.top.info;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Lists the languages and marks the selected one.
 */

public class LanguageSettingAdapter extends RecyclerView.Adapter<LanguageSettingAdapter.ViewHolder> {

    private ArrayList<Map<String,Object>> mData = new ArrayList<>();
    private Context mContext;

    /**
     * Stays null until it is set, and taps are dropped while it is null.
     */
    private LanguageSettingItemClickListener listener;

    /**
     * Called when a language that is not selected yet is tapped.
     */
    public interface LanguageSettingItemClickListener {
        void onItemClickListener(int position, Map<String,Object> data);
    }

    public void setLanguageSettingItemClickListener(LanguageSettingItemClickListener listener) {
        this.listener = listener;
    }


    public LanguageSettingAdapter(Context context, ArrayList<Map<String,Object>> data) {
        mContext = context;
        this.mData = data;
    }

    @Override
    public LanguageSettingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.language_setting_item, parent,false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final LanguageSettingAdapter.ViewHolder holder, final int position) {
        if (holder == null) {
            return;
        }
        // Every map must hold non-null values for both "country" and "isSelected", since toString
        // is called on each.
        holder.languageText.setText(mData.get(position).get("country").toString());
        holder.selectedIcon.setVisibility(
                mData.get(position).get("isSelected").toString().equals("1") ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than taken from the bind call, so a row
                // that has moved since binding reports its current index; NO_POSITION means the
                // row has no valid position right now.
                int adapterPosition = holder.getAdapterPosition();
                if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    if (!mData.get(adapterPosition).get("isSelected").toString().equals("1")) {
                        listener.onItemClickListener(adapterPosition, mData.get(adapterPosition));
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
    /**
     * Holds the language name and the selected icon of one row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView languageText;
        private ImageView selectedIcon;

        /**
         * Looks up the two child views once per inflated row, so binding does not search the
         * layout again.
         */
        private ViewHolder(View view) {
            super(view);
            languageText = (TextView) view.findViewById(R.id.language_text);
            selectedIcon = (ImageView) view.findViewById(R.id.selected_image_view);
        }
    }
}

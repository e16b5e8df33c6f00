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

import lombok.NonNull;

/**
 * adapter for recycler view in setting activity
 */

public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<Map<String, Object>> mData = new ArrayList<>();
    private SettingItemClickListener listener;

    /**
     * constructor of adapter
     *
     * @param context Context
     * @param data    ArrayList<Map<String, Object>>
     */
    public SettingAdapter(@NonNull Context context, @NonNull ArrayList<Map<String, Object>> data) {
        this.mContext = context;
        // Stores the caller's list itself, replacing the field's initial empty list. Later changes
        // to that list appear only after a notify call.
        this.mData = data;
    }

    /**
     * set setting item click listener
     *
     * @param listener SettingItemClickListener
     */
    public void setSettingItemClickListener(SettingItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. parent is passed so
        // the row gets matching layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.setting_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        // Each map needs a non-null "settingText" value, or this line throws.
        holder.settingText.setText(mData.get(position).get("settingText").toString());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position is read at click time rather than captured at bind, so a moved row
                // reports its current index. NO_POSITION, seen while a layout change is pending,
                // is ignored.
                if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClickListener(holder.getAdapterPosition(), mData.get(holder.getAdapterPosition()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * interface call back for recycler view
     */
    public interface SettingItemClickListener {
        /**
         * @param position item position of the recycler view
         * @param data     data map of the clicked item
         */
        void onItemClickListener(int position, Map<String, Object> data);
    }

    /**
     * view holder for setting item
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * TextView of setting text
         */
        private TextView settingText;
        /**
         * ImageView of more icon
         */
        private ImageView moreIcon;

        /**
         * view holder of setting activity
         *
         * @param itemView View
         */
        private ViewHolder(View itemView) {
            super(itemView);
            settingText = (TextView) itemView.findViewById(R.id.setting_text);
            moreIcon = (ImageView) itemView.findViewById(R.id.right_image_view);
        }
    }

}

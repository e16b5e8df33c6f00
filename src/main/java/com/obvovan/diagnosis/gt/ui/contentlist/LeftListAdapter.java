/*
 * Binds a list of category maps to single-line rows that show each category name, and passes the
 * clicked row's map to the ItemClickListener. The list comes from setDataList and can be emptied
 * with clearData.
 */
package com.obvovan.diagnosis.gt.ui.contentlist;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.dev.util.ConstantUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * the ViewAdapter of list contained a common left item
 */
public class LeftListAdapter extends RecyclerView.Adapter<LeftListAdapter.ViewHolder> {
    /**
     * Each map must hold a String under categoryName.
     */
    private ArrayList<Map<String, Object>> dataList = new ArrayList<>();

    private ViewHolder.ItemClickListener itemClickListener;

    public static final String KEY_ID = "id";
    public static final String KEY_CATEGORY_NAME = "categoryName";

    public LeftListAdapter() {
        super();
    }

    public void setDataList(ArrayList<Map<String, Object>> dataList) {
        // Keeps the caller's list without copying it or notifying the view; a null list makes
        // getItemCount return 0.
        this.dataList = dataList;
    }

    public void setItemClickListener(ViewHolder.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView title;

        public View getItemView() {
            return itemView;
        }

        public TextView getTitle() {
            return title;
        }

        public ViewHolder(View itemView) {
            super(itemView);
            // Here and in the adapter callbacks, explicit checks throw NullPointerException with a
            // message naming the null parameter.
            if(itemView == null){
              throw new NullPointerException("itemView is marked @NonNull but is null");
            }
            this.itemView = itemView;
            title = itemView.findViewById(R.id.left_item_text);
        }

        public interface ItemClickListener {
            /**
             * on item click.
             *
             * @param item
             *        item map data
             */
            void onItemClick(Map<String, Object> item);
        }
    }

    @Override
    public LeftListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if(viewGroup == null){
          throw new NullPointerException("viewGroup is marked @NonNull but is null");
        }
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_left_item, viewGroup, false);
        return new LeftListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final LeftListAdapter.ViewHolder viewHolder, int position) {
        if(viewHolder == null){
          throw new NullPointerException("viewHolder is marked @NonNull but is null");
        }
        // The name passes through ConstantUtil.replaceChars before display, as in the file list
        // rows.
        viewHolder.title.setText(ConstantUtil.replaceChars((String) dataList.get(position).get(KEY_CATEGORY_NAME)));
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time; the size check also stops a stale position
                // past the end, e.g. position 4 with a three-item list calls nothing.
                int clickedPosition = viewHolder.getAdapterPosition();
                if (itemClickListener != null && clickedPosition != RecyclerView.NO_POSITION
                        && clickedPosition < dataList.size()) {
                    itemClickListener.onItemClick(dataList.get(clickedPosition));
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        if (dataList != null) {
            return dataList.size();
        } else {
            return 0;
        }
    }

    public void clearData() {
        // Replaces the list rather than clearing it, so the caller's list keeps its items.
        dataList = new ArrayList<>();
        notifyDataSetChanged();

    }
}

/*
 * Binds a flat list of file items, each a map of values, to rows that show an optional category
 * header, the file name and a marker for files not yet downloaded. A click hands the row's map to
 * the ItemClickListener. updateIcon recomputes each item's downloaded flag from its URL and
 * redraws, getScrollId finds an item's row by its id, and clearData empties the list.
 */
package com.obvovan.diagnosis.gt.ui.contentlist;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.dev.download.ServerAdapterBase;
import com.obvovan.diagnosis.gt.dev.util.ConstantUtil;
import com.support.brother.sqlite.analysis.infomation.DeviceInfo;
import com.support.brother.sqlite.analysis.infomation.UserInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * the ViewAdapter of file list contained a common right item and the title of it
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ViewHolder> {

    /**
     * Map keys shared with the code that builds the item maps; onBindViewHolder also reads
     * categoryName, and getScrollId reads id.
     */
    public static final String KEY_FILE_ID = "fileId";
    public static final String KEY_NAME = "name";
    public static final String KEY_URL = "url";
    public static final String KEY_FILE_SIZE = "fileSize";
    public static final String KEY_DOWNLOADED = "downloaded";

    /**
     * Each map must hold a Boolean under downloaded and a String under name; categoryName is
     * optional.
     */
    private ArrayList<Map<String, Object>> dataList = new ArrayList<>();

    private ViewHolder.ItemClickListener itemClickListener;

    public FileListAdapter() {
        super();
    }

    public void setDataList(ArrayList<Map<String, Object>> dataList) {
        // Stores the caller's list itself, without copying or notifying, so a redraw needs a
        // separate notify call; a null list makes getItemCount return 0.
        this.dataList = dataList;
    }

    public void setItemClickListener(ViewHolder.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView title;
        private LinearLayout linearLayout;
        private ImageView leftImageView;
        private TextView content;

        public View getItemView() {
            return itemView;
        }

        public TextView getTitle() {
            return title;
        }

        public LinearLayout getLinearLayout() {
            return linearLayout;
        }

        public ImageView getLeftImageView() {
            return leftImageView;
        }

        public TextView getContent() {
            return content;
        }

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            title = itemView.findViewById(R.id.file_right_title);
            linearLayout = itemView.findViewById(R.id.file_right_content);
            leftImageView = itemView.findViewById(R.id.left_image_view);
            content = itemView.findViewById(R.id.file_item_text);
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
    public FileListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_list_right_item, parent, false);
        return new FileListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final FileListAdapter.ViewHolder holder, final int position) {
        // set top title if it is
        // A non-null categoryName marks the first item of a category, which shows a header above
        // it.
        if (dataList.get(position).get("categoryName") != null) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(ConstantUtil.replaceChars((String) dataList.get(position).get("categoryName")));
        } else {
            holder.title.setVisibility(View.GONE);
        }

        holder.content.setText(ConstantUtil.replaceChars((String) dataList.get(position).get("name")));
        // Reset on every bind so a recycled row never keeps an earlier background.
        holder.linearLayout.setBackgroundColor(Color.TRANSPARENT);

        // Unboxing requires the downloaded value to be a non-null Boolean. INVISIBLE rather than
        // GONE keeps the marker's space, so names stay aligned whether or not a file is
        // downloaded.
        if ((Boolean) dataList.get(position).get("downloaded")) {
            holder.leftImageView.setVisibility(View.INVISIBLE);
        } else {
            holder.leftImageView.setVisibility(View.VISIBLE);
        }

        holder.itemView.setEnabled(true);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, since rows
                // can move after binding; NO_POSITION means the row is no longer backed by data.
                if (itemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(dataList.get(holder.getAdapterPosition()));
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

    /**
     * Linear search for the first map whose id equals datId; the id must be an Integer for the
     * cast. No match returns 0, the same as the first row: ids [5, 9] with datId 9 give 1, and
     * with datId 7 give 0.
     */
    public int getScrollId(int datId) {
        for (Map<String, Object> map : dataList) {
            if (map.get("id") != null && ((int) map.get("id")) == datId) {
                return dataList.indexOf(map);
            }
        }
        return 0;
    }

    public void updateIcon(DeviceInfo deviceInfo, UserInfo userInfo) {
        for (Map<String, Object> data : dataList) {
            // The url key must hold a String; the lookup also uses the current device and user.
            boolean isExist = ServerAdapterBase.fileIsExistForName((String) data.get(KEY_URL), deviceInfo, userInfo);
            data.put(KEY_DOWNLOADED, isExist);
        }
        // The whole list is redrawn because any number of flags may have changed.
        notifyDataSetChanged();

    }

    public void clearData() {
        // A new empty list replaces the reference, so the list the caller passed in keeps its
        // items.
        dataList = new ArrayList<>();
        notifyDataSetChanged();

    }
}

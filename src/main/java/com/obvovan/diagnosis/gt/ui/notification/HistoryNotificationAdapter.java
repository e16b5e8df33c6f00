/*
 * Binds notification-history rows to a RecyclerView. Each row shows a title, content and date and,
 * when the row has a link, an image button that reports that link to an ItemClickListener. Rows
 * come from a list of maps passed to setDataList, keyed notification_title, notification_content,
 * notification_date and notification_link, and the owner must call notifyDataSetChanged after
 * replacing the list.
 */
package com.obvovan.diagnosis.gt.ui.notification;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;

import java.util.ArrayList;
import java.util.Map;

public class HistoryNotificationAdapter extends RecyclerView.Adapter<HistoryNotificationAdapter.ViewHolder> {

    private static final String STR_EMP = "";

    private Context mContext = null;
    /**
     * Null until setDataList is called; getItemCount then reports zero rows, so binding never runs
     * against a null list.
     */
    private ArrayList<Map<String,Object>> mDataList = null;
    private ItemClickListener itemClickListener = null;

    /**
     * Looks up the four row views of history_notification_item once per inflated row, so that
     * binding does no view lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView contentText;
        private TextView dateText;
        private ImageButton linkBtn;

        // View 初期化
        public ViewHolder(View view){
            super(view);

            titleText = (TextView)view.findViewById(R.id.notification_title);
            contentText = (TextView)view.findViewById(R.id.notification_content);
            dateText = (TextView)view.findViewById(R.id.notification_date);
            linkBtn = (ImageButton) view.findViewById(R.id.link_btn);
        }
    }

    public HistoryNotificationAdapter(Context context) {
        mContext = context;
    }

    public void setDataList(ArrayList<Map<String,Object>> dataList){
        mDataList = dataList;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the view itself while keeping
        // the parent's layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.history_notification_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (holder != null) {
            // Each row map needs all four keys with non-null values, because every value is
            // converted with toString.
            holder.titleText.setText(mDataList.get(position).get("notification_title").toString());
            holder.contentText.setText(mDataList.get(position).get("notification_content").toString());
            holder.dateText.setText(mDataList.get(position).get("notification_date").toString());

            String linkUrl = mDataList.get(position).get("notification_link").toString();
            // A row whose link equals STR_EMP gets the button set to GONE, so a holder reused from
            // a row with a link loses the button.
            if (linkUrl != null && !STR_EMP.equals(linkUrl)) {
                holder.linkBtn.setVisibility(View.VISIBLE);
                // Each bind sets a new listener, replacing the one from the holder's previous
                // binding.
                holder.linkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read again at click time, so the link comes from the row
                        // now shown; clicks during layout changes, when the position is
                        // NO_POSITION, are ignored.
                        if (itemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            itemClickListener.linkBtnClick(mDataList.get(holder.getAdapterPosition()).get("notification_link").toString());
                        }
                    }
                });
            } else {
                holder.linkBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        if(mDataList != null){
            return mDataList.size();
        }
        return 0;
    }

    /**
     * Implemented by HistoryNotificationActivity, which opens the reported link.
     */
    public interface ItemClickListener {
        void linkBtnClick(String linkUrl);
    }
}

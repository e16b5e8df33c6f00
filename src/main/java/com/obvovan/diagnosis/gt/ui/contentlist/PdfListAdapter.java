/*
 * Feeds the right-hand pane of manual entries from row maps keyed by the KEY_ constants plus "id"
 * and "categoryName". A row that has a category name shows a header above its entry text, and the
 * note icon follows the row's boolean KEY_HAS_NOTE. Clicks pass the row map to an
 * ItemClickListener. getScrollId and updateMemoIcon let the owner jump to a category and recompute
 * note flags in place.
 */
package com.obvovan.diagnosis.gt.ui.contentlist;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.dev.util.ConstantUtil;

import java.util.ArrayList;
import java.util.Map;

public class PdfListAdapter extends RecyclerView.Adapter<PdfListAdapter.ViewHolder> {

    public static final String KEY_PDF_PAGE = "page";
    public static final String KEY_RES_URL = "res_url";
    public static final String KEY_NAME = "name";
    public static final String KEY_FILE_ID = "file_id";
    public static final String KEY_HAS_NOTE = "hasNote";
    public static final String KEY_FILE_SIZE = "file_size";


    /**
     * setDataList replaces this with the caller's own list object, so the caller and adapter share
     * the same maps.
     */
    private ArrayList<Map<String, Object>> dataList = new ArrayList<>();

    private ViewHolder.ItemClickListener itemClickListener;

    public PdfListAdapter() {

    }

    public void setDataList(ArrayList<Map<String, Object>> dataList) {
        this.dataList = dataList;
    }

    public void setItemClickListener(ViewHolder.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pdf_list_right_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Only the first row of each category run carries "categoryName", so every other row hides
        // the header.
        if (dataList.get(position).get("categoryName") != null) {
            viewHolder.title.setVisibility(View.VISIBLE);
            viewHolder.title.setText(ConstantUtil.replaceChars((String) dataList.get(position).get("categoryName")));
        } else {
            viewHolder.title.setVisibility(View.GONE);
        }
        viewHolder.content.setText(ConstantUtil.replaceChars((String) dataList.get(position).get(KEY_NAME)));
        // The value is unboxed directly, so every row map must contain KEY_HAS_NOTE.
        if ((boolean) dataList.get(position).get(KEY_HAS_NOTE)) {
            viewHolder.rightImage.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so row text lines up whether or
            // not a note exists.
            viewHolder.rightImage.setVisibility(View.INVISIBLE);
        }

        //when item clicked;
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so the listener gets the row's current map;
                // NO_POSITION, meaning a row being removed or not yet laid out, is ignored.
                if (itemClickListener != null && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(dataList.get(viewHolder.getAdapterPosition()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (dataList != null) {
            return dataList.size();
        }
        return 0;
    }

    /**
     * Returns the list position of the first row whose "id" matches, which is the first entry of
     * that category. Rows without an id are skipped, and 0 is returned when nothing matches.
     */
    public int getScrollId(int id) {
        for (Map<String, Object> map : dataList) {
            if (map.get("id") != null) {
                if ((int) map.get("id") == id) {
                    return dataList.indexOf(map);
                }
            }
        }
        return 0;
    }

    /**
     * @param pageList —— pdf memo page data list
     */
    public void updateMemoIcon(ArrayList<Integer> pageList) {
        // Uses the same rule as PdfDataFragment.initData: an entry owns notes on its own page and
        // on pages before the next entry's page, and the last entry owns every later page. Flags
        // are overwritten in the shared maps, then the whole list is redrawn.
        for (int i = 0; i < dataList.size(); i++) {
            String pdfData = (String) dataList.get(i).get(KEY_PDF_PAGE);
            boolean hasNote = false;
            for (int page : pageList) {
                if (i + 1 < dataList.size()) {
                    String nextPdfData = (String) dataList.get(i + 1).get(KEY_PDF_PAGE);
                    // Example: rows at pages "5" and "9" with notes [2, 6]. Row 0 matches 6
                    // because 5<6<9, while row 1 matches neither note, since both are below 9.
                    if ((Integer.parseInt(pdfData) == page) || ((Integer.parseInt(pdfData) < page) && (page < Integer.parseInt(nextPdfData)))) {
                        hasNote = true;
                        break;
                    }
                } else {
                    if ((Integer.parseInt(pdfData) == page) || (Integer.parseInt(pdfData) < page)) {
                        hasNote = true;
                        break;
                    }
                }
            }
            dataList.get(i).put(KEY_HAS_NOTE, hasNote);
        }
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView title;
        private LinearLayout linearLayout;
        private TextView content;
        private ImageView rightImage;

        public View getItemView() {
            return itemView;
        }

        public TextView getTitle() {
            return title;
        }

        public LinearLayout getLinearLayout() {
            return linearLayout;
        }

        public TextView getContent() {
            return content;
        }

        public ImageView getRightImage() {
            return rightImage;
        }

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            title = (TextView) itemView.findViewById(R.id.pdf_right_title);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.pdf_right_content);
            content = (TextView) itemView.findViewById(R.id.pdf_item_text);
            rightImage = (ImageView) itemView.findViewById(R.id.pdf_item_right_image_view);
        }

        /**
         * Receives the tapped row's map exactly as it is stored in the list.
         */
        public interface ItemClickListener {
            void onItemClick(Map<String, Object> map);
        }
    }
}

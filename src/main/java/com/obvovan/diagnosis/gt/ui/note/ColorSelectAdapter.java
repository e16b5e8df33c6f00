/*
 * Feeds a RecyclerView with one color swatch per map in a list of maps. Each map holds an integer
 * color code under KEY_COLOR and a boolean under KEY_IS_SELECTED. onBindViewHolder paints the
 * swatch from the code, picks the selected or unselected overlay drawable, and sends taps to the
 * registered listener with the map and its current position. The adapter keeps only a reference,
 * so the list passed to setDataList is the one read on every bind and click.
 */
package com.obvovan.diagnosis.gt.ui.note;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvovan.diagnosis.gt.R;

import java.util.ArrayList;
import java.util.Map;

import lombok.NonNull;

public class ColorSelectAdapter extends RecyclerView.Adapter<ColorSelectAdapter.ViewHolder> {

    /**
     * Keys shared with whoever builds the list. The casts in onBindViewHolder unbox the values, so
     * the color must be an Integer and the selection flag a Boolean; a missing entry fails at that
     * cast.
     */
    public static final String KEY_COLOR = "color";
    public static final String KEY_IS_SELECTED = "isSelected";

    private Context context;
    private ArrayList<Map<String, Object>> dataList = null;
    private OnColorItemClickListener listener = null;

    public ColorSelectAdapter(@NonNull Context context) {
        this.context = context;
    }

    public void setDataList(ArrayList<Map<String, Object>> dataList) {
        this.dataList = dataList;
    }

    public ArrayList<Map<String, Object>> getDataList() {
        return dataList;
    }

    public void setListener(OnColorItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ColorSelectAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_item_layout,parent,false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ColorSelectAdapter.ViewHolder holder, int position) {
        // Codes 2, 3 and 4 give green, blue and purple. Code 1 and any other code fall through to
        // yellow, so a code of 7 still shows yellow.
        switch ((int)dataList.get(position).get(KEY_COLOR)) {
            case 2:
                holder.colorView.setBackgroundColor(context.getResources().getColor(R.color.color_select_green));
                break;
            case 3:
                holder.colorView.setBackgroundColor(context.getResources().getColor(R.color.color_select_blue));
                break;
            case 4:
                holder.colorView.setBackgroundColor(context.getResources().getColor(R.color.color_select_purple));
                break;
            case 1:
            default:
                holder.colorView.setBackgroundColor(context.getResources().getColor(R.color.color_select_yellow));
                break;
        }

        if ((boolean)dataList.get(position).get(KEY_IS_SELECTED)) {
            holder.colorView.setImageResource(R.drawable.color_selected_shape);
        } else {
            holder.colorView.setImageResource(R.drawable.color_un_selected_shape);
        }

        holder.colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens, not when the view is bound, so a
                // moved item reports its current index. NO_POSITION means the holder has no valid
                // position, and the tap is dropped.
                if (listener!=null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onColorItemClick(dataList.get(holder.getAdapterPosition()),holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setDataList is
        // called.
        if (dataList !=null) {
            return dataList.size();
        } else {
            return 0;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView colorView;

        public ViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.color_image_view);
        }
    }

    public interface OnColorItemClickListener {
        void onColorItemClick(Map<String, Object> dataItem, int adapterPosition);
    }
}

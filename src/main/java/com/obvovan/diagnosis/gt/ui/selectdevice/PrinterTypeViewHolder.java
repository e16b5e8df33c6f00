/*
 * Holds a header row: it shows the title and an arrow that points down when expanded and right
 * when collapsed, and toggles the header through an ItemDataClickListener when tapped.
 */
package com.obvovan.diagnosis.gt.ui.selectdevice;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.support.brother.remoteui.annotations.Preconditions;

public class PrinterTypeViewHolder extends BaseViewHolder{
    private View itemView;
    public PrinterTypeViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
    }

    /**
     * Both arrow states are drawn at 54% opacity.
     */
    private void changeExpandImage(boolean isExpand){
        int imageResId = isExpand ? R.drawable.icon_recycler_arrow_bottom : R.drawable.icon_recycler_arrow_right;
        ImageView expandImage = (ImageView)Preconditions.checkNotNull(itemView).findViewById(R.id.arrow_left_status_button);
        expandImage.setImageResource(imageResId);
        ((ImageView)Preconditions.checkNotNull(itemView).findViewById(R.id.arrow_left_status_button)).setAlpha(0.54f);
    }

    private void setContentText(String content){
        TextView textView =  (TextView)Preconditions.checkNotNull(itemView).findViewById(R.id.item_content_text);
        textView.setText(content);
    }

    public void bindView(final ItemDataBase itemDataBase, final ItemDataClickListener clickListener){
        if (itemDataBase instanceof PrintTypeItemData) {
            final PrintTypeItemData typeItemData = (PrintTypeItemData) itemDataBase;
            setContentText(Preconditions.checkNotNull(typeItemData.getValue()));
            changeExpandImage(typeItemData.isExpand());
            // Set on every bind, so a recycled holder toggles the header it now shows.
            Preconditions.checkNotNull(itemView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before the flag flips. On collapse the adapter has already
                    // cleared it; on expand the flag becomes true only after the rows are
                    // inserted. The arrow is then redrawn from the resulting flag.
                    if (typeItemData.isExpand()) {
                        clickListener.onHideChildren(typeItemData);
                        typeItemData.setExpand(false);
                    } else {
                        clickListener.onExpandChildren(typeItemData);
                        typeItemData.setExpand(true);
                    }
                    changeExpandImage(typeItemData.isExpand());
                }
            });
        }
    }
}

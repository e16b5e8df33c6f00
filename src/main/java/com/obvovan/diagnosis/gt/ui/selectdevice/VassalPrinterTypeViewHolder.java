/*
 * Binds a printer-type header row that expands or collapses its children. bindView shows the type
 * name and an arrow, pointing down when expanded and right when collapsed. A click tells the
 * ItemDataClickListener to show or hide the children, flips the item's expand flag and redraws the
 * arrow. The flag lives in the PrintTypeItemData, so it survives the holder being recycled.
 */
package com.obvovan.diagnosis.gt.ui.selectdevice;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;

import static com.support.brother.remoteui.annotations.Preconditions.checkNotNull;

public class VassalPrinterTypeViewHolder extends BaseViewHolder {
    /**
     * Holds the row view passed to the constructor; both the arrow update and the click handler
     * read it.
     */
    private View itemView;

    public VassalPrinterTypeViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
    }

    private void changeExpandImage(boolean isExpand) {
        int imageResId;
        if (isExpand) {
            imageResId = R.drawable.icon_assal_recycler_arrow_bottom;
        } else {
            imageResId = R.drawable.icon_assal_recycler_arrow_right;
        }
        ((ImageView) checkNotNull(itemView).findViewById(R.id.vassal_arrow_left_status_button)).setImageResource(imageResId);
        ((ImageView) checkNotNull(itemView).findViewById(R.id.vassal_arrow_left_status_button)).setAlpha((float) 0.54);
    }

    private void setContentText(String content) {
        ((TextView) checkNotNull(itemView).findViewById(R.id.vassal_item_content_text)).setText(content);
    }

    public void bindView(ItemDataBase itemDataInterface, final ItemDataClickListener clickListener) {
        if (itemDataInterface instanceof PrintTypeItemData) {
            final PrintTypeItemData itemData = (PrintTypeItemData) itemDataInterface;
            setContentText(checkNotNull(itemData.getValue()));
            changeExpandImage(itemData.isExpand());
            checkNotNull(itemView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener runs before the flag flips, so onHideChildren and
                    // onExpandChildren see the state the row had when it was tapped.
                    if (itemData.isExpand()) {
                        clickListener.onHideChildren(itemData);
                        itemData.setExpand(false);
                    } else {
                        clickListener.onExpandChildren(itemData);
                        itemData.setExpand(true);
                    }
                    changeExpandImage(itemData.isExpand());
                }
            });
        }
    }
}

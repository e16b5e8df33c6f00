/*
 * Holds one row of the top function list. The constructor looks up the icon, text and update-badge
 * views once. TopRecyclerAdapter fills these views, and bindView attaches a click that reports the
 * row to a listener.
 */
package com.obvovan.diagnosis.gt.ui.top;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.ui.selectdevice.BaseViewHolder;

import java.util.Map;

import static com.support.brother.remoteui.annotations.Preconditions.checkNotNull;

public class TopViewHolder extends BaseViewHolder {

    public interface OnFunctionItemClickInterface {

        /**
         * The first argument, named filePath, receives the row's "type" string from the adapter,
         * followed by the position and the row's data map.
         */
        void onFunctionItemClickListener(String filePath, int position, Map<String, Object> manualTitle);

    }

    private ImageView iconImageView;
    private TextView textView;
    private ImageView updateImageView;
    /**
     * Holds the row view given to the constructor, which bindView uses to attach the click.
     */
    private View itemView;

    public ImageView getIconImageView() {
        return iconImageView;
    }

    public TextView getTextView() {
        return textView;
    }

    public ImageView getUpdateImageView() {
        return updateImageView;
    }

    public TopViewHolder(View view) {
        super(view);
        this.itemView = view;
        iconImageView = (ImageView) view.findViewById(R.id.function_item_image);
        textView = (TextView) view.findViewById(R.id.function_item_text);
        updateImageView = (ImageView) view.findViewById(R.id.function_item_update_image);
    }

    public void bindView(final String functionType, final int position, final Map<String, Object> content, final OnFunctionItemClickInterface functionItemClickListener) {
        // The captured position is the one at bind time; each rebind installs a new listener that
        // replaces the old one.
        checkNotNull(itemView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                functionItemClickListener.onFunctionItemClickListener(functionType, position, content);
            }
        });
    }
}

/*
 * Describes one guidance page as a drawable id and a text, and inflates a page view showing that
 * image above that text.
 */
package com.obvovan.diagnosis.gt.ui.guidance;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;

public class GuidancePagerInfo extends PagerInfoBase {

    private final int imageResId;
    /**
     * The final text, so it is fixed in the language used when it was built.
     */
    private final String text;

    public GuidancePagerInfo(int aImageResId, String text) {
        this.imageResId = aImageResId;
        this.text = text;
    }

    @Override
    View createView(LayoutInflater inflater,ViewGroup container,int position) {
        // Inflated without a parent so nothing is attached here; MyPagerAdapter adds the returned
        // view to the pager.
        View view = inflater.inflate(R.layout.guidance_pager_item_layout, null);
        ((ImageView) view.findViewById(R.id.guidance_content_imageview))
        .setImageResource(imageResId );

        ((TextView) view.findViewById(R.id.guidance_content_text)).setText(text);

        return view;
    }

}

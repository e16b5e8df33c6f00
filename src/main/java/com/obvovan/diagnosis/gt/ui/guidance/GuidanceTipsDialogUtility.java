/*
 * Builds a guidance dialog with five fixed pages, each pairing a drawable with a string resolved
 * from the given context's resources, and passes on the dismiss listener.
 */
package com.obvovan.diagnosis.gt.ui.guidance;

import android.content.Context;
import android.content.res.Resources;

import com.obvovan.diagnosis.gt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility about guidance/tips
 *
 */
public class GuidanceTipsDialogUtility {
    public static GuidanceDialogFragment createGuidanceInstance(Context context, GuidanceDialogFragment.OnDismissListener l) {
        Resources res = context.getResources();
        List<PagerInfoBase> list = new ArrayList<PagerInfoBase>();
        // Strings are looked up now, so pages keep the language active when this method runs.
        list.add(new GuidancePagerInfo( R.drawable.guidancepicture_1, res.getString( R.string.features_detail_item_1) ));
        list.add(new GuidancePagerInfo( R.drawable.guidancepicture_2, res.getString( R.string.features_detail_item_2) ));
        list.add(new GuidancePagerInfo( R.drawable.guidancepicture_3, res.getString( R.string.features_detail_item_3) ));
        list.add(new GuidancePagerInfo( R.drawable.guidancepicture_4, res.getString( R.string.features_detail_item_4) ));
        list.add(new GuidancePagerInfo( R.drawable.guidancepicture_5, res.getString( R.string.features_detail_item_5) ));

        GuidanceDialogFragment frag = new GuidanceDialogFragment();
        // The list must be set before the dialog is shown, since its view is built from it.
        frag.setPagerList(list);
        // A null listener is allowed; on dismiss the activity is used instead if it implements
        // OnDismissListener.
        frag.setOnDismissListener(l);
        return frag;
    }
}

/*
 * Shows a frameless, full-screen dialog that pages through a caller-supplied list of guidance
 * pages in a ViewPager, with an optional header, a cancel button and one indicator dot per page.
 * The page list, and optionally the header and dismiss listener, must be set before the view is
 * built, because onCreateView creates the adapter from that list; the header, list and current
 * page are saved and restored through the instance state bundle. Each page selection is added to a
 * comma-separated history of 1-based page numbers. On dismiss, the activity's fragments are
 * visited and this fragment's listener is notified, falling back to the activity when it
 * implements OnDismissListener.
 */
package com.obvovan.diagnosis.gt.ui.guidance;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.support.brother.remoteui.annotations.Preconditions;
import com.support.brother.remoteui.ui.dialog.FragmentUtil;

import java.io.Serializable;
import java.util.List;

/**
 * This is the guidance dialog fragment.
 *
 */
public class GuidanceDialogFragment extends DialogFragment {

    /**
     * Bundle keys built from the class object's string form, so each key holds the full class name
     * and stays unique to this fragment.
     */
    private static final String EXTRA_CUR_PAGENO = "local." + GuidanceDialogFragment.class + ".pageno";
    private static final String EXTRA_TEXT_HEADER = "local." + GuidanceDialogFragment.class + ".textheader";
    private static final String EXTRA_PAGER_LIST = "local." + GuidanceDialogFragment.class + ".pagerlist";

    /**
     * Comma-separated 1-based page numbers in viewing order; for example, viewing indexes 0, 1 and
     * 0 gives "1,2,1". It is not saved in the bundle.
     */
    private String mDisplayedPages;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast needs the list itself to be Serializable, and throws otherwise; ArrayList from
        // the utility class is, and so is each PagerInfoBase.
        outState.putSerializable(EXTRA_PAGER_LIST, (Serializable) this.pagerList);
        outState.putString(EXTRA_TEXT_HEADER, this.textHeaderString);
        // Without a built view no page number is stored, and restoring then reads the default 0.
        if (this.pager != null) {
        outState.putInt(EXTRA_CUR_PAGENO, this.pager.getCurrentItem());}
    }

    private String textHeaderString;
    private List<PagerInfoBase> pagerList;

    private ViewPager pager;
    private MyPagerAdapter adapter;
    private ImageView[] imageViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_FRAME, R.style.MyDialogFragmentNoFrame);
        // Every onCreate, including recreation from saved state, restarts the history at page 1.
        mDisplayedPages = "1";
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        // Values set through the setters win; bundle values only fill fields that are still null,
        // such as after the fragment is recreated without them.
        if (savedInstanceState != null) {
            this.textHeaderString = this.textHeaderString != null ? this.textHeaderString
                    : savedInstanceState.getString(EXTRA_TEXT_HEADER);
            this.pagerList = this.pagerList != null ? this.pagerList
                    : (List<PagerInfoBase>) savedInstanceState
                            .getSerializable(EXTRA_PAGER_LIST);
        }
        View view = inflater.inflate(R.layout.guidance_fragment_layout,
                container, true);
        pager = (ViewPager) view.findViewById(R.id.guidance_viewpager);

        // An existing adapter is reused when the view is rebuilt on the same instance;
        // checkNotNull fails if no list was set or restored.
        if ( adapter ==  null){
            adapter = new MyPagerAdapter(inflater, Preconditions.checkNotNull(pagerList));
        }
        Preconditions.checkNotNull(pager).setAdapter(adapter);
        Preconditions.checkNotNull(pager).setOnPageChangeListener(
                new GuidancePageChangeListener());

        // Index 0 is skipped because the pager already starts there, and a missing key also reads
        // as 0.
        if (savedInstanceState != null) {
            int index = savedInstanceState.getInt(EXTRA_CUR_PAGENO);
            if (index > 0) {
                Preconditions.checkNotNull(pager).setCurrentItem(index);
            }
        }
        if (textHeaderString != null ) {
            ((TextView) view.findViewById(R.id.guidance_title)).setText(textHeaderString);
        } else {
            ((TextView) view.findViewById(R.id.guidance_title)) .setVisibility(View.GONE);
        }
        ((ImageButton) view.findViewById(R.id.guidance_cancel_button))
        .setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
            // The key listener needs getDialog() to be non-null at this point.
            onBackKeyListener();
            // Dots are built after the restored page is set, so the dot for that page starts as
            // on.
            initCirclePoint(view);

        return view;

    }

    /**
     * Builds one indicator dot per page; the one for the pager's current page is on.
     */
    private void initCirclePoint(View view){

        ViewGroup group = (ViewGroup)view.findViewById(R.id.common_pager_layout);
        // Also read by the page-change listener to switch dots on and off.
        imageViews = new ImageView[Preconditions.checkNotNull(pagerList).size()];
        for (int i = 0; i < Preconditions.checkNotNull(pagerList).size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            // 2dp margin on each side, so neighbouring dots end up 4dp apart.
            params.setMargins(dip2px(getActivity(), 2), 0, dip2px(getActivity(), 2), 0);
            imageView.setLayoutParams(params);
            imageViews[i] = imageView;
            if (i == pager.getCurrentItem()) {
                imageViews[i].setBackgroundResource(R.drawable.common_pager_on);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.common_pager_off);
            }
            group.addView(imageViews[i]);
        }

    }

    //change dip to px
    public int dip2px(Context context, float dpValue) {
        // The 0.5 rounds to the nearest pixel; at density 1.5, 2dp gives 2 × 1.5 + 0.5 = 3.5, cast
        // to 3 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the dialog and its window exist, so resize can size the window.
        resize();
    }

    /**
     * May stay null until tryCallOnDismiss fills it from the activity.
     */
    private OnDismissListener mListener;

    public void setOnDismissListener( OnDismissListener listener) {
        mListener = listener;
    }

    /**
     * It sets the text header for the pager. Without a header the title is hidden.
     * 
     * @param textHeader
     *            the header text
     */
    public GuidanceDialogFragment setTextHeader(String textHeader) {
        this.textHeaderString = textHeader;
        // Returns this so calls can be chained; it only affects the title when set before the view
        // is built.
        return this;
    }

    public void setPagerList(
            List<PagerInfoBase> pagerList) {
        // Required before the view is built, since onCreateView fails on a null list.
        this.pagerList = pagerList;
    }

    /**
     * Resize to full screen
     */
    public void resize() {
        Dialog dialog = getDialog();
        // No dialog exists, for example, when the fragment isn't shown as a dialog.
        if (dialog == null) {
            return;
        }

        android.view.WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Window takes the display's full pixel size, for example 1080 by 1920.
        params.width = dm.widthPixels;
        params.height = dm.heightPixels;
        dialog.getWindow().setAttributes(params);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void onBackKeyListener() {
        // Back key events of any action trigger dismiss; returning false lets the dialog's own key
        // handling still run.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return false;
            }
        });
    }

    private final class GuidancePageChangeListener implements
    ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
            // nothing here.
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // not needed here.
        }

        @Override
        public void onPageSelected(int srcPageIndex) {
            // Recorded before the dot check, so history grows even without dots; selecting index 2
            // appends ",3".
            mDisplayedPages += "," + (srcPageIndex + 1);
            if(imageViews == null) {
                return;
            }
            // Each pass turns the selected dot on and any other dot off, leaving only srcPageIndex
            // on.
            for(int i = 0; i< imageViews.length;i++){
                imageViews[srcPageIndex]
                        .setBackgroundResource(R.drawable.common_pager_on);
                if(srcPageIndex != i){
                    imageViews[i].setBackgroundResource(R.drawable.common_pager_off);
                }

            }
        }
    }

    public static interface OnDismissListener {
        public void onDismiss( GuidanceDialogFragment dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        final FragmentActivity activity = getActivity();
        // Without an activity there are no fragments to visit, so no listener is called.
        if ( activity == null) {
            // We don't now how to handle this.
            return;
        }
        // tryCallOnDismiss runs for each fragment FragmentUtil.foreach visits in the activity.
        FragmentUtil.foreach( activity, new FragmentUtil.FragmentRunnable() {

            // Notify the listener for each GuidanceDialogFragment of the activity.
            @Override
            public void run(Fragment fragment) {
                tryCallOnDismiss( fragment);
            }
        });
    }

    /**
     * Acts only when the visited fragment is a GuidanceDialogFragment, and always reports this
     * fragment to this fragment's listener; checkNotNull throws when neither a listener nor an
     * OnDismissListener activity is available.
     */
    private void tryCallOnDismiss(Object fragment) {
        if (fragment instanceof GuidanceDialogFragment) {
            if ( mListener == null) {
                final FragmentActivity activity = getActivity();
                if (activity instanceof OnDismissListener) {
                    mListener = (OnDismissListener) activity;
                }
            }
            Preconditions.checkNotNull( mListener).onDismiss( this);
        }
    }

    /**
     * Return the last page for showing.
     * 
     * @return The last page no. It returns 1 if the pager isn't created.
     * 
     */
    public int getLastShowPageNo() {
        if ( pager != null) {
            // Converts the 0-based item to 1-based; item 3 gives page 4.
            return pager.getCurrentItem() + 1;
        }

        return 1;  // Shows the first page by default.
    }

    /**
     * Gets displayed page no, separated by comma. For example:
     * @return string like"1,2,1,2". The last one means the last viewed page.
     */
    public String getDisplayedPage() {
        return mDisplayedPages;
    }
}

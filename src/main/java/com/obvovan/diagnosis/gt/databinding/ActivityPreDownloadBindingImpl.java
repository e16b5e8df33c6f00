/*
 * Keeps the pre-download screen in step with a PreDownloadViewModel. The constructor finds the
 * layout's views through mapBindings and asks for a first full pass. setPreDownload attaches a
 * model, and the model's property-change notifications arrive in onChangePreDownload. Each change
 * sets one bit in mDirtyFlags under the object lock. executeBindings later takes and clears those
 * bits, reads only the model properties whose bits are set, and pushes the values into the views'
 * visibility, enabled, clickable, checked, progress and text. Bit 0x1 (whole model) and bit 0x100
 * (invalidateAll) are part of every mask, so either one refreshes every view.
 */
package com.obvovan.diagnosis.gt.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;

import com.obvovan.diagnosis.gt.BR;
import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.viewmodel.preload.PreDownloadViewModel;

public class ActivityPreDownloadBindingImpl extends ActivityPreDownloadBinding  {

    /**
     * Null because the layout has no included layouts for mapBindings to resolve.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have only an id are found through this table, which maps each id to its index
        // in the bindings array (17, 18, 19); mapBindings fills the other indices from the views'
        // tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.according_text_id, 17);
        sViewsWithIds.put(R.id.download_recommend_contents_layout, 18);
        sViewsWithIds.put(R.id.cancel_button, 19);
    }
    // views
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Views with no id are held only in these private fields, for executeBindings to update.
     */
    private final android.widget.TextView mboundView2;
    private final android.widget.TextView mboundView5;
    private final android.widget.TextView mboundView7;
    private final android.widget.LinearLayout mboundView9;

    public ActivityPreDownloadBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 20 is the size of the bindings array, one slot for each index from 0 to 19 used below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private ActivityPreDownloadBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields: only the view model, which setPreDownload
        // registers at slot 0. The views are passed in the parent's parameter order, so a wrong
        // index would cast or assign the wrong widget.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[17]
            , (android.widget.Button) bindings[19]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.CheckBox) bindings[4]
            , (android.widget.CheckBox) bindings[1]
            , (android.widget.Button) bindings[16]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.Button) bindings[12]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.ProgressBar) bindings[8]
            , (android.widget.TextView) bindings[10]
            , (android.widget.Button) bindings[15]
            , (android.widget.LinearLayout) bindings[14]
            );
        // Tags are cleared once the views are mapped; the views listed in sViewsWithIds (indices
        // 17, 18, 19) are not touched here.
        this.cancelButtonLayout.setTag(null);
        this.checkAllContentsDownload.setTag(null);
        this.checkRecommendContentsDownload.setTag(null);
        this.completedButton.setTag(null);
        this.downloadAllContentsLayout.setTag(null);
        this.downloadButton.setTag(null);
        this.downloadButtonLayout.setTag(null);
        this.downloadProgressLayout.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView9 = (android.widget.LinearLayout) bindings[9];
        this.mboundView9.setTag(null);
        this.preloadProgressBar.setTag(null);
        this.progressLeftText.setTag(null);
        this.stopButton.setTag(null);
        this.stopButtonLayout.setTag(null);
        // setRootTag links this binding to the root view. invalidateAll then marks everything
        // dirty, so the first pass fills every view even before a model is set, using the defaults
        // false, 0 and null.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces rather than ORs the flags with 0x100, a bit that every executeBindings
                // mask includes, so the next pass rewrites every view.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads under the same lock that setPreDownload, onChangePreDownload and executeBindings
        // use, so a bit set on another thread is seen.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Only BR.preDownload is accepted; a non-null value of another type makes the cast throw
        // ClassCastException.
        boolean variableSet = true;
        // Any other id is reported as not handled.
        if (BR.preDownload == variableId) {
            setPreDownload((PreDownloadViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPreDownload(PreDownloadViewModel PreDownload) {
        // Moves the change listener to the new model at local slot 0, the slot that onFieldChange
        // switches on.
        updateRegistration(0, PreDownload);
        this.mPreDownload = PreDownload;
        synchronized(this) {
            // Bit 0x1 is in every mask of executeBindings, so a new model, or null, makes every
            // property be read and written again.
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding that its preDownload variable changed, then schedules
        // executeBindings.
        notifyPropertyChanged(BR.preDownload);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered observable; any other slot returns false and causes no
        // rebind.
        switch (localFieldId) {
            case 0 :
                return onChangePreDownload((PreDownloadViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangePreDownload(PreDownloadViewModel PreDownload, int fieldId) {
        // BR._all means the model reported that all its properties changed, so it gets the
        // whole-model bit 0x1 rather than one property bit. Returning true tells the caller that a
        // rebind is needed.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // recommendContentsCanDownload
        else if (fieldId == BR.recommendContentsCanDownload) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // downloading
        else if (fieldId == BR.downloading) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // allContentDownload
        else if (fieldId == BR.allContentDownload) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // downloadCompleted
        else if (fieldId == BR.downloadCompleted) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // progress
        else if (fieldId == BR.progress) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // progressLeftValue
        else if (fieldId == BR.progressLeftValue) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // downloadEnabled
        else if (fieldId == BR.downloadEnabled) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // Other properties of the model do not affect this layout, so no bit is set and false is
        // returned.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags in one locked step, so a change that lands while views are
        // being updated sets a fresh bit and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults stay in force when the model is null. A null model therefore shows the
        // idle, not-completed state: unchecked boxes, progress 0, a null remaining text and a
        // disabled download button.
        boolean isRecommendContentsCanDownload = false;
        int progress = 0;
        java.lang.String progressMessage = null;
        int downloadCompletedViewVISIBLEViewGONE = 0;
        int downloadCompletedViewGONEViewVISIBLE = 0;
        java.lang.String progressLeftValue = null;
        boolean isAllContentDownload = false;
        boolean downloadEnabled = false;
        boolean isDownloadCompleted = false;
        com.obvovan.diagnosis.gt.viewmodel.preload.PreDownloadViewModel preDownload = mPreDownload;
        int isDownloadingViewVISIBLEViewGONE = 0;
        boolean isDownloading = false;
        boolean notDownloading = false;
        int isDownloadingViewGONEViewVISIBLE = 0;
        int isDownloadingViewVISIBLEViewINVISIBLE = 0;

        // 0x1ff covers every property bit plus 0x100, so when nothing is dirty no getter is
        // called.
        if ((dirtyFlags & 0x1ffL) != 0) {

            // Each group pairs one property bit with 0x101. For example, a downloading change sets
            // only 0x4; 0x4 & 0x105 is non-zero while 0x4 & 0x103 is zero, so only isDownloading
            // is read and only the downloading views are updated.
            if ((dirtyFlags & 0x103L) != 0) {
                if (preDownload != null) {
                    // read preDownload.isRecommendContentsCanDownload
                    isRecommendContentsCanDownload = preDownload.isRecommendContentsCanDownload();
                }
            }
            if ((dirtyFlags & 0x109L) != 0) {
                if (preDownload != null) {
                    // read preDownload.isAllContentDownload
                    isAllContentDownload = preDownload.isAllContentDownload();
                }
            }
            if ((dirtyFlags & 0x121L) != 0) {
                if (preDownload != null) {
                    // read preDownload.progress
                    progress = preDownload.getProgress();
                }
            }
            if ((dirtyFlags & 0x181L) != 0) {
                if (preDownload != null) {
                    // read preDownload.downloadEnabled
                    downloadEnabled = preDownload.isDownloadEnabled();
                }
            }
            if ((dirtyFlags & 0x111L) != 0) {
                if (preDownload != null) {
                    // read preDownload.isDownloadCompleted
                    isDownloadCompleted = preDownload.isDownloadCompleted();
                }
                if (isDownloadCompleted) {
                        dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x10000L;
                        dirtyFlags |= 0x100000L;
                }
                else {
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x8000L;
                        dirtyFlags |= 0x80000L;
                }
                // Completion shows completedButton and hides stopButton. The status text in
                // mboundView7 switches between pre_load_downloaded_text and
                // progress_download_dialog_msg, both looked up through that view's resources.
                downloadCompletedViewVISIBLEViewGONE = ((isDownloadCompleted) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                downloadCompletedViewGONEViewVISIBLE = ((isDownloadCompleted) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                progressMessage = ((isDownloadCompleted) ? (mboundView7.getResources().getString(R.string.pre_load_downloaded_text)) : (mboundView7.getResources().getString(R.string.progress_download_dialog_msg)));
            }
            if ((dirtyFlags & 0x141L) != 0) {
                if (preDownload != null) {
                    // read preDownload.progressLeftValue
                    progressLeftValue = preDownload.getProgressLeftValue();
                }
            }
            if ((dirtyFlags & 0x105L) != 0) {
                if (preDownload != null) {
                    // read preDownload.isDownloading
                    isDownloading = preDownload.isDownloading();
                }
                if (isDownloading) {
                        dirtyFlags |= 0x1000L;
                        dirtyFlags |= 0x4000L;
                        dirtyFlags |= 0x40000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                        dirtyFlags |= 0x2000L;
                        dirtyFlags |= 0x20000L;
                }
                // Three visibilities come from one flag. The progress area becomes INVISIBLE
                // rather than GONE when idle, so it keeps its space in the layout, while the
                // button layouts switch between VISIBLE and GONE.
                isDownloadingViewVISIBLEViewINVISIBLE = ((isDownloading) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
                isDownloadingViewVISIBLEViewGONE = ((isDownloading) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // notDownloading drives setClickable and setEnabled below, locking both check
                // boxes, the all-contents layout and two text views while a download runs.
                notDownloading = !isDownloading;
                isDownloadingViewGONEViewVISIBLE = ((isDownloading) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
        }
        // Each write block uses the same mask as its read above, so the values it applies were
        // computed in this pass.
        if ((dirtyFlags & 0x105L) != 0) {

                // Either the download and cancel button layouts (idle) or the stop button layout
                // (downloading) is visible, never both at once.
                this.cancelButtonLayout.setVisibility(isDownloadingViewGONEViewVISIBLE);
            this.checkAllContentsDownload.setClickable(notDownloading);
            this.checkRecommendContentsDownload.setClickable(notDownloading);
            this.downloadAllContentsLayout.setClickable(notDownloading);
                this.downloadButtonLayout.setVisibility(isDownloadingViewGONEViewVISIBLE);
                this.downloadProgressLayout.setVisibility(isDownloadingViewVISIBLEViewINVISIBLE);
            this.mboundView2.setEnabled(notDownloading);
            this.mboundView5.setEnabled(notDownloading);
            this.mboundView9.setVisibility(isDownloadingViewVISIBLEViewINVISIBLE);
                this.stopButtonLayout.setVisibility(isDownloadingViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x109L) != 0) {

            CompoundButtonBindingAdapter.setChecked(this.checkAllContentsDownload, isAllContentDownload);
        }
        if ((dirtyFlags & 0x103L) != 0) {

            CompoundButtonBindingAdapter.setChecked(this.checkRecommendContentsDownload, isRecommendContentsCanDownload);
        }
        if ((dirtyFlags & 0x111L) != 0) {

                // stopButton itself is hidden once downloadCompleted is true, even while
                // downloading is still true; the visibility of its layout is set separately in the
                // downloading block.
                this.completedButton.setVisibility(downloadCompletedViewVISIBLEViewGONE);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView7, progressMessage);
                this.stopButton.setVisibility(downloadCompletedViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x181L) != 0) {

            this.downloadButton.setEnabled(downloadEnabled);
        }
        if ((dirtyFlags & 0x121L) != 0) {

            // The value is passed to the ProgressBar unchanged, and the ProgressBar clamps it to
            // its own range.
            this.preloadProgressBar.setProgress(progress);
        }
        if ((dirtyFlags & 0x141L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.progressLeftText, progressLeftValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

/*
 * Keeps the function-select screen in step with a TopViewModel: its title goes into the title text
 * view, and its selectDevice flag switches between the RecyclerView and a second LinearLayout.
 * Setting a model, or a property-change event from the observed model, sets bits in mDirtyFlags
 * and schedules a rebind. executeBindings then takes and clears those bits, calls only the getters
 * whose bits are set, and writes the results to the views. Every access to mDirtyFlags is
 * synchronized on this, so a change that arrives during a rebind waits for the next pass.
 */
package com.obvovan.diagnosis.gt.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.obvovan.diagnosis.gt.BR;
import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.viewmodel.top.TopViewModel;

public class ActivityFunctionSelectBindingImpl extends ActivityFunctionSelectBinding {

    /**
     * There are no included sub-layouts, so nothing extra is mapped.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps the ids of views that only need finding to their slots in the bindings array. Slots
        // 0 to 3 are filled from the tagged views whose tags the constructor later clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_layout, 4);
        sViewsWithIds.put(R.id.top_device_icon, 5);
        sViewsWithIds.put(R.id.choicedevice, 6);
        sViewsWithIds.put(R.id.top_scan_qr_code, 7);
        sViewsWithIds.put(R.id.top_information, 8);
    }
    /**
     * The LinearLayout in slot 2. It has no public field, and its visibility is driven by
     * selectDevice.
     */
    @NonNull
    private final LinearLayout mboundView2;

    public ActivityFunctionSelectBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the size of the bindings array: slots 0 to 8, which are the highest index in
        // sViewsWithIds plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityFunctionSelectBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast picks a slot: 0 is the root topActivity, 1 title, 3 the RecyclerView, and 4 to
        // 8 follow sViewsWithIds. One observed object is tracked.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[6]
            , (android.support.v7.widget.RecyclerView) bindings[3]
            , (com.obvovan.diagnosis.gt.ui.customview.CustomAdaptionTextView) bindings[1]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[0]
            , (com.obvovan.diagnosis.gt.ui.customview.CustomImageView) bindings[5]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[7]
            );
        // Clears the tags that mapBindings used to find these views, so the tags are free for
        // other use.
        this.functionRecyclerView.setTag(null);
        this.mboundView2 = (android.widget.LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.title.setTag(null);
        this.topActivity.setTag(null);
        // Stores this binding on the root view, so later lookups of the root return this instance
        // instead of building a new one.
        setRootTag(root);
        // Marks everything dirty and schedules the first executeBindings, so the views get their
        // initial values before any model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This replaces the flags rather than adding to them. Bit 0x8 falls inside both
                // masks used in executeBindings, 0xb and 0xd, so it refreshes the title as well as
                // both visibilities.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The field starts with every bit set, so this is true until the first executeBindings
            // runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other id returns false and changes nothing. A value under this id that is not a
        // TopViewModel throws ClassCastException.
        if (BR.functionSelect == variableId) {
            setFunctionSelect((TopViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setFunctionSelect(@Nullable TopViewModel FunctionSelect) {
        // Moves observation from the old model to the new one in local field 0, so events from a
        // replaced model no longer reach onFieldChange.
        updateRegistration(0, FunctionSelect);
        this.mFunctionSelect = FunctionSelect;
        synchronized(this) {
            // Bit 0x1 lies in both masks, 0xb and 0xd, so a new model refreshes every bound view.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.functionSelect);
        super.requestRebind();
    }

    /**
     * Local field 0 is the only one registered. A true result tells the base class that a rebind
     * is needed.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeFunctionSelect((TopViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Translates a property id into its bit: _all gives 0x1, title gives 0x2, selectDevice gives
     * 0x4. Any other property returns false, so no rebind follows.
     */
    private boolean onChangeFunctionSelect(TopViewModel FunctionSelect, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.title) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.selectDevice) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under one lock, so a change that lands after this point sets
        // a fresh bit and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String functionSelectTitle = null;
        boolean functionSelectSelectDevice = false;
        com.obvovan.diagnosis.gt.viewmodel.top.TopViewModel functionSelect = mFunctionSelect;
        int functionSelectSelectDeviceViewGONEViewVISIBLE = 0;
        int functionSelectSelectDeviceViewVISIBLEViewGONE = 0;

        if ((dirtyFlags & 0xfL) != 0) {



                // 0xb is 0x1, 0x2 and 0x8 together. For example, a lone selectDevice change gives
                // 0x4, and 0x4 & 0xb = 0, so the title is neither read nor rewritten.
                if ((dirtyFlags & 0xbL) != 0) {
                        if (functionSelect != null) {
                            // read functionSelect.title
                            functionSelectTitle = functionSelect.getTitle();
                        }
                }
                // 0xd is 0x1, 0x4 and 0x8 together, so this runs for a new model, a selectDevice
                // change or invalidateAll.
                if ((dirtyFlags & 0xdL) != 0) {
                        if (functionSelect != null) {
                            // read functionSelect.selectDevice
                            functionSelectSelectDevice = functionSelect.isSelectDevice();
                        }
                    if((dirtyFlags & 0xdL) != 0) {
                        if(functionSelectSelectDevice) {
                                dirtyFlags |= 0x20L;
                                dirtyFlags |= 0x80L;
                        }
                        else {
                                dirtyFlags |= 0x10L;
                                dirtyFlags |= 0x40L;
                        }
                    }
                        // The two results are always opposite: true shows the RecyclerView and
                        // hides mboundView2, false does the reverse. With a null model,
                        // selectDevice stays false, so the list is hidden.
                        functionSelectSelectDeviceViewGONEViewVISIBLE = functionSelectSelectDevice ? android.view.View.GONE : android.view.View.VISIBLE;
                        functionSelectSelectDeviceViewVISIBLEViewGONE = functionSelectSelectDevice ? android.view.View.VISIBLE : android.view.View.GONE;
                }
        }
        // All getters run before any view is written, so the views change in one batch after the
        // reads are done.
        if ((dirtyFlags & 0xdL) != 0) {

            this.functionRecyclerView.setVisibility(functionSelectSelectDeviceViewVISIBLEViewGONE);
            this.mboundView2.setVisibility(functionSelectSelectDeviceViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0xbL) != 0) {

            // With a null model, functionSelectTitle stays null, so the title is set to null.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.title, functionSelectTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): functionSelect
        flag 1 (0x2L): functionSelect.title
        flag 2 (0x4L): functionSelect.selectDevice
        flag 3 (0x8L): null
        flag 4 (0x10L): selectDeviceView == false
        flag 5 (0x20L): selectDeviceView == true
        flag 6 (0x40L): selectDeviceView == false
        flag 7 (0x80L): selectDeviceView == true
      flag mapping end*/
}

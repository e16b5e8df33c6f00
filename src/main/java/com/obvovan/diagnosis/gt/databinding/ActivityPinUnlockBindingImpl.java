/*
 * Keeps the PIN screen in step with a PINViewModel. typePIN switches between two LinearLayouts,
 * and two boolean properties enable the two OK buttons. setPinUnlock, or a property event from the
 * observed model, sets bits in mDirtyFlags and schedules a rebind. executeBindings takes and
 * clears the bits under the lock, calls only the getters whose bits are set, and then updates the
 * matching views. invalidateAll sets a bit that every mask covers, so one pass refreshes all of
 * them.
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
import com.obvovan.diagnosis.gt.viewmodel.pin.PINViewModel;

public class ActivityPinUnlockBindingImpl extends ActivityPinUnlockBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Ids of views that only need finding, mapped to slots 5 to 12. Slots 0 to 4 come from the
        // tagged views whose tags the constructor clears.
        sViewsWithIds.put(R.id.verification_pin_text, 5);
        sViewsWithIds.put(R.id.verification_pin_editText, 6);
        sViewsWithIds.put(R.id.verification_pin_cancel_button, 7);
        sViewsWithIds.put(R.id.set_pin_text, 8);
        sViewsWithIds.put(R.id.set_pin_editText, 9);
        sViewsWithIds.put(R.id.set_pin_again_text, 10);
        sViewsWithIds.put(R.id.set_pin_again_editText, 11);
        sViewsWithIds.put(R.id.set_pin_cancel_button, 12);
    }
    /**
     * The root LinearLayout in slot 0. The base class has no field for it, so it is kept here.
     */
    @NonNull
    private final LinearLayout mboundView0;
    /**
     * Slots 1 and 3 hold the two LinearLayouts whose visibility typePIN switches in opposite
     * directions.
     */
    @NonNull
    private final LinearLayout mboundView1;
    @NonNull
    private final LinearLayout mboundView3;

    public ActivityPinUnlockBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 sizes the bindings array for slots 0 to 12.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ActivityPinUnlockBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes the slots in the order the parent constructor declares its views. setPinOkButton
        // comes from slot 4 and verificationPinOkButton from slot 2, because both have their
        // enabled state bound.
        super(bindingComponent, root, 1
            , (android.widget.EditText) bindings[11]
            , (android.widget.TextView) bindings[10]
            , (android.widget.Button) bindings[12]
            , (android.widget.EditText) bindings[9]
            , (android.widget.Button) bindings[4]
            , (android.widget.TextView) bindings[8]
            , (android.widget.Button) bindings[7]
            , (android.widget.EditText) bindings[6]
            , (android.widget.Button) bindings[2]
            , (android.widget.TextView) bindings[5]
            );
        // Clearing these tags after lookup frees each view's tag for other use.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.setPinOkButton.setTag(null);
        this.verificationPinOkButton.setTag(null);
        setRootTag(root);
        // Schedules a first full pass, so the views start from the values a null model gives.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x10 rather than adding it. 0x10 lies in all three masks, 0x19, 0x13 and
                // 0x15, so each bound view is refreshed.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The field starts with every bit set, so this reports pending work until the first
            // executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Returns false and changes nothing for any id other than BR.pinUnlock. A wrongly typed
        // value under that id throws ClassCastException.
        if (BR.pinUnlock == variableId) {
            setPinUnlock((PINViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPinUnlock(@Nullable PINViewModel PinUnlock) {
        // Stops observing the previous model and observes the new one in local field 0.
        updateRegistration(0, PinUnlock);
        this.mPinUnlock = PinUnlock;
        synchronized(this) {
            // Bit 0x1 is in every mask, so a new or null model refreshes all of the views.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.pinUnlock);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 is registered. Returning true asks the base class to schedule a
        // rebind.
        switch (localFieldId) {
            case 0 :
                return onChangePinUnlock((PINViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Maps property ids to bits: _all to 0x1, typePIN to 0x2, verificationClickable to 0x4,
     * passwordClickable to 0x8. Any other property returns false and causes no rebind.
     */
    private boolean onChangePinUnlock(PINViewModel PinUnlock, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.typePIN) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.verificationClickable) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.passwordClickable) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copy-and-clear in a single lock: a change that arrives after this sets new bits and gets
        // its own pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.obvovan.diagnosis.gt.viewmodel.pin.PINViewModel pinUnlock = mPinUnlock;
        boolean isVerificationClickable = false;
        int typePINViewGONEViewVISIBLE = 0;
        boolean pinUnlockIsPasswordClickable = false;
        boolean pinUnlockIsVerificationClickable = false;
        boolean isPasswordClickable = false;
        int typePINViewVISIBLEViewGONE = 0;
        boolean typePIN = false;

        if ((dirtyFlags & 0x1fL) != 0) {



                // 0x19 is 0x1, 0x8 and 0x10 together. A lone verificationClickable event, 0x4,
                // gives 0x4 & 0x19 = 0, so this getter is skipped.
                if ((dirtyFlags & 0x19L) != 0) {
                        if (pinUnlock != null) {
                            // read pinUnlock.isPasswordClickable
                            isPasswordClickable = pinUnlock.isPasswordClickable();
                        }
                        pinUnlockIsPasswordClickable = isPasswordClickable;
                }
                // 0x13 is 0x1, 0x2 and 0x10 together, so this runs for a new model, a typePIN
                // event or invalidateAll.
                if ((dirtyFlags & 0x13L) != 0) {
                        if (pinUnlock != null) {
                            // read pinUnlock.typePIN
                            typePIN = pinUnlock.isTypePIN();
                        }
                    if((dirtyFlags & 0x13L) != 0) {
                        if(typePIN) {
                                dirtyFlags |= 0x40L;
                                dirtyFlags |= 0x100L;
                        }
                        else {
                                dirtyFlags |= 0x20L;
                                dirtyFlags |= 0x80L;
                        }
                    }
                        // The two values are opposites. When typePIN is true, mboundView1 is
                        // VISIBLE and mboundView3 is GONE. A null model leaves typePIN false,
                        // which shows mboundView3.
                        typePINViewGONEViewVISIBLE = typePIN ? android.view.View.GONE : android.view.View.VISIBLE;
                        typePINViewVISIBLEViewGONE = typePIN ? android.view.View.VISIBLE : android.view.View.GONE;
                }
                // 0x15 is 0x1, 0x4 and 0x10 together. With a null model, both clickable values
                // stay false, so both OK buttons are disabled.
                if ((dirtyFlags & 0x15L) != 0) {
                        if (pinUnlock != null) {
                            // read pinUnlock.isVerificationClickable
                            isVerificationClickable = pinUnlock.isVerificationClickable();
                        }
                        pinUnlockIsVerificationClickable = isVerificationClickable;
                }
        }
        // View writes come only after every getter has run, each guarded by the same mask used for
        // its read.
        if ((dirtyFlags & 0x13L) != 0) {

            this.mboundView1.setVisibility(typePINViewVISIBLEViewGONE);
            this.mboundView3.setVisibility(typePINViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            this.setPinOkButton.setEnabled(pinUnlockIsPasswordClickable);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            this.verificationPinOkButton.setEnabled(pinUnlockIsVerificationClickable);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): pinUnlock
        flag 1 (0x2L): pinUnlock.typePIN
        flag 2 (0x4L): pinUnlock.isVerificationClickable
        flag 3 (0x8L): pinUnlock.isPasswordClickable
        flag 4 (0x10L): null
        flag 5 (0x20L): typePINView == false
        flag 6 (0x40L): typePINView == true
        flag 7 (0x80L): typePINView == false
        flag 8 (0x100L): typePINView == true
      flag mapping end*/
}

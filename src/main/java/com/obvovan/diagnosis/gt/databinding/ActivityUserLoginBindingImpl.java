/*
 * Keeps the login screen in step with a UserLoginViewModel. The constructor finds the views with
 * mapBindings and asks for a full pass, setUserLogin attaches a model, and the model's change
 * notifications set bits in mDirtyFlags through onChangeUserLogin. executeBindings takes and
 * clears those bits under the lock, reads only the changed properties and applies them. click
 * enables btnLogin, logged switches between btnLogout with the userName text and three unnamed
 * layouts, and userName fills the text. Bit 0x1 (whole model) and bit 0x10 (invalidateAll) are in
 * every mask, so either one redraws everything.
 */
package com.obvovan.diagnosis.gt.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.obvovan.diagnosis.gt.BR;
import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.viewmodel.user.UserLoginViewModel;

public class ActivityUserLoginBindingImpl extends ActivityUserLoginBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The two edit fields and btnCancel are found by id at indices 7 to 9; no binding
        // expression uses them, and their tags are not cleared below.
        sViewsWithIds.put(R.id.edit_user_name, 7);
        sViewsWithIds.put(R.id.edit_user_password, 8);
        sViewsWithIds.put(R.id.btn_cancel, 9);
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.LinearLayout mboundView1;
    private final android.widget.LinearLayout mboundView2;
    private final android.widget.LinearLayout mboundView3;

    public ActivityUserLoginBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 10 is the size of the bindings array, covering indices 0 to 9.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ActivityUserLoginBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The one observed field is the model at slot 0; the views go to the parent in its
        // parameter order.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[9]
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[6]
            , (android.widget.EditText) bindings[7]
            , (android.widget.EditText) bindings[8]
            , (com.obvovan.diagnosis.gt.ui.customview.CustomAdaptionTextView) bindings[5]
            );
        this.btnLogin.setTag(null);
        this.btnLogout.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.userName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 replaces all other bits, and every mask includes it, so the next pass
                // rewrites every view.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Only BR.userLogin is accepted; the cast throws for a non-null value of another type.
        boolean variableSet = true;
        // Any other id returns false.
        if (BR.userLogin == variableId) {
            setUserLogin((UserLoginViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setUserLogin(UserLoginViewModel UserLogin) {
        // Registers the new model at slot 0, which matches case 0 in onFieldChange. Bit 0x1 then
        // makes every property be read again.
        updateRegistration(0, UserLogin);
        this.mUserLogin = UserLogin;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.userLogin);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeUserLogin((UserLoginViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeUserLogin(UserLoginViewModel UserLogin, int fieldId) {
        // Bits: 0x1 for the whole model (BR._all), 0x2 logged, 0x4 click, 0x8 userName; other
        // properties return false and cause no rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // logged
        else if (fieldId == BR.logged) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // click
        else if (fieldId == BR.click) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // userName
        else if (fieldId == BR.userName) {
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
        // Snapshot and clear under the lock, so a change made during the pass sets a new bit for a
        // later pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // With a null model these defaults apply: btnLogin disabled, the three layouts shown,
        // btnLogout and userName hidden, and the text null.
        boolean clickable = false;
        boolean isLogged = false;
        int isLoggedViewGONEViewVISIBLE = 0;
        com.obvovan.diagnosis.gt.viewmodel.user.UserLoginViewModel userLogin = mUserLogin;
        java.lang.String userName = null;
        int isLoggedViewVISIBLEViewGONE = 0;

        if ((dirtyFlags & 0x1fL) != 0) {

            // For example, a click change sets 0x4. 0x4 & 0x15 is non-zero, but 0x4 & 0x13 and 0x4
            // & 0x19 are zero, so only btnLogin's enabled state is touched.
            if ((dirtyFlags & 0x15L) != 0) {
                if (userLogin != null) {
                    // read userLogin.click
                    clickable = userLogin.isClick();
                }
            }
            if ((dirtyFlags & 0x13L) != 0) {
                if (userLogin != null) {
                    // read userLogin.logged
                    isLogged = userLogin.isLogged();
                }
                if (isLogged) {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                }
                // Logged in shows btnLogout and the userName view and hides mboundView1 to
                // mboundView3; logged out does the reverse. Hiding uses GONE, so hidden views take
                // no space.
                isLoggedViewVISIBLEViewGONE = ((isLogged) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                isLoggedViewGONEViewVISIBLE = ((isLogged) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            if ((dirtyFlags & 0x19L) != 0) {

                    if (userLogin != null) {
                        // read userLogin.userName
                        userName = userLogin.getUserName();
                    }
            }
        }
        if ((dirtyFlags & 0x15L) != 0) {

            this.btnLogin.setEnabled(clickable);
        }
        if ((dirtyFlags & 0x13L) != 0) {

            this.btnLogout.setVisibility(isLoggedViewVISIBLEViewGONE);
            this.mboundView1.setVisibility(isLoggedViewGONEViewVISIBLE);
            this.mboundView2.setVisibility(isLoggedViewGONEViewVISIBLE);
            this.mboundView3.setVisibility(isLoggedViewGONEViewVISIBLE);
            this.userName.setVisibility(isLoggedViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // this.userName is the CustomAdaptionTextView field, while the plain userName is the
            // local String read from the model.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.userName, userName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

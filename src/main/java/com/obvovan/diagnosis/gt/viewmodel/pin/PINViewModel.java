/*
 * Holds the PIN screen's bindable flags: whether it is in login mode, and whether the verification
 * and password controls are clickable. Each setter stores its value and then raises the matching
 * property id so bound views re-read the getter; assigning a field directly would not refresh the
 * view.
 */
package com.obvovan.diagnosis.gt.viewmodel.pin;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.Bindable;

import com.obvovan.diagnosis.gt.BR;

/**
 * Binding view model for the PIN screen; each setter raises its own BR property id.
 */
public class PINViewModel extends BaseObservable {

    public static final int PIN_TYPE_LOGIN = 1;
    public static final int PIN_TYPE_SET_PASSWORD = 2;
    public static final int PIN_TYPE_LOGOUT = 4;

    private Context context;
    private boolean isLogin = false;
    private boolean verificationClickable = false;
    private boolean passwordClickable = false;

    public PINViewModel() {
    }

    public PINViewModel(Context context) {

        this.context = context;
    }

    public void setPINType(int type) {
        switch (type) {
            case PIN_TYPE_LOGIN:
                isLogin = true;
                break;
            case PIN_TYPE_SET_PASSWORD:
                isLogin = false;
                break;
            // Any other value, including PIN_TYPE_LOGOUT (4), leaves isLogin as it was, yet the
            // change is still announced below.
            default:
                break;
        }
        notifyPropertyChanged(BR.typePIN);
    }
    /**
     * Bound as property typePIN; reports the login flag last set by setPINType.
     */
    @Bindable
    public boolean isTypePIN() {
        return isLogin;
    }

    public void setVerificationState(boolean clickable) {
        this.verificationClickable = clickable;
        notifyPropertyChanged(BR.verificationClickable);
    }
    @Bindable
    public boolean isVerificationClickable() {
        return verificationClickable;
    }

    @Bindable
    public boolean isPasswordClickable() {
        return passwordClickable;
    }

    /**
     * false: disabled. true: enabled
     * @param state
     */
    public void setPasswordState(boolean state) {
        this.passwordClickable = state;
        notifyPropertyChanged(BR.passwordClickable);
    }
}

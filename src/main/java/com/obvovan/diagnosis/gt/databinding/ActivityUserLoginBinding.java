/*
 * Declares the binding for the user login layout. It exposes the layout's views as public final
 * fields and keeps the @Bindable UserLoginViewModel in mUserLogin, with setUserLogin left to a
 * subclass that reacts to changes in the model. The static inflate and bind methods create or
 * attach a binding for R.layout.activity_user_login and cast the result to this type.
 */
package com.obvovan.diagnosis.gt.databinding;

import android.databinding.Bindable;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.obvovan.diagnosis.gt.ui.customview.CustomAdaptionTextView;
import com.obvovan.diagnosis.gt.viewmodel.user.UserLoginViewModel;

public abstract class ActivityUserLoginBinding extends ViewDataBinding {
    public final Button btnCancel;
    public final Button btnLogin;
    public final Button btnLogout;
    public final EditText editUserName;
    public final EditText editUserPassword;
    public final CustomAdaptionTextView userName;
    @Bindable
    protected UserLoginViewModel mUserLogin;

    /**
     * _localFieldCount is the number of observable fields the subclass watches; the views arrive
     * already found in the layout and are stored here once.
     */
    protected ActivityUserLoginBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button btnCancel, Button btnLogin, Button btnLogout, EditText editUserName
        , EditText editUserPassword, CustomAdaptionTextView userName
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnCancel = btnCancel;
        this.btnLogin = btnLogin;
        this.btnLogout = btnLogout;
        this.editUserName = editUserName;
        this.editUserPassword = editUserPassword;
        this.userName = userName;
    }
    /**
     * Implemented by ActivityUserLoginBindingImpl, which also registers for the model's changes;
     * getUserLogin returns whatever was last stored.
     */
    public abstract void setUserLogin(UserLoginViewModel UserLogin);
    public UserLoginViewModel getUserLogin() {
        return mUserLogin;
    }

    /**
     * The overloads without a component use DataBindingUtil's default component; the deprecated
     * overloads take the component as an Object and pass it through.
     */
    public static ActivityUserLoginBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityUserLoginBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (ActivityUserLoginBinding)ViewDataBinding.inflateInternal(inflater, com.obvovan.diagnosis.gt.R.layout.activity_user_login, root, attachToRoot, bindingComponent);
    }
    /**
     * Without a parent the layout is inflated unattached, with a null root and attachToRoot false.
     */
    public static ActivityUserLoginBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityUserLoginBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        return (ActivityUserLoginBinding)ViewDataBinding.inflateInternal(inflater, com.obvovan.diagnosis.gt.R.layout.activity_user_login, null, false, bindingComponent);
    }
    /**
     * Wraps a view that is already inflated from activity_user_login instead of inflating a new
     * one.
     */
    public static ActivityUserLoginBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityUserLoginBinding bind(View view, Object bindingComponent) {
        return (ActivityUserLoginBinding)bind(bindingComponent, view, com.obvovan.diagnosis.gt.R.layout.activity_user_login);
    }
}

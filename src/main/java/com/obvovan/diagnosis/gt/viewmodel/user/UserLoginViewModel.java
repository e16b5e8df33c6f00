/*
 * Exposes login and click flags and the current user's display name for data binding; the setters
 * raise their property ids so bound views refresh.
 */
package com.obvovan.diagnosis.gt.viewmodel.user;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.Bindable;

import com.obvovan.diagnosis.gt.BR;
import com.obvovan.diagnosis.gt.R;
import com.support.brother.sqlite.analysis.infomation.UserInfo;
import com.support.brother.sqlite.operation.DBManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UserLoginViewModel extends BaseObservable {
	private static final String ENCODE_UTF_8 = "UTF-8";

	private boolean loginState = false;
	private boolean clickState = false;
	private Context context;

	public UserLoginViewModel(Context context){
		this.context = context;
	}

	@Bindable
	public boolean isClick() {
		return clickState;
	}

	@Bindable
	public boolean isLogged() {
		return loginState;
	}

	@Bindable
	public String getUserName() {
		// Reads the current user from the database on every call.
		UserInfo userInfo = new DBManager(context).userReadCurrentUserInfo();
		String userName = "";
		try {
			// URL-decodes the stored name, so "a%20b" or "a+b" both give "a b"; if UTF-8 is
			// unsupported the raw name is kept.
			userName = URLDecoder.decode(userInfo.getUserName(), ENCODE_UTF_8);
		} catch (UnsupportedEncodingException e) {
			userName = userInfo.getUserName();
		}
		// The result is the label string followed by the name.
		return context.getResources().getString(R.string.user_name_label) + userName;
	}

	public void setLoginState(boolean logged) {
		this.loginState = logged;
		notifyPropertyChanged(BR.logged);
	}

	public void setClickState(boolean click) {
		this.clickState = click;
		notifyPropertyChanged(BR.click);
	}
}

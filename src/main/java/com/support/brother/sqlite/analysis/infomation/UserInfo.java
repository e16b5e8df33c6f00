/*
 * Holds a user's stored account values, with name and password kept encoded and decoded on read.
 * getUserName and getUserPassword strip the first and last character of the stored text and
 * Base64-decode the rest as UTF-8. getUserInfoList exposes the raw stored values in a fixed order.
 * Only userId is checked for null by its setter.
 */
package com.support.brother.sqlite.analysis.infomation;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Setter
@Getter
public class UserInfo extends InfoBase {

    @NonNull
    private String userId;
    private String userName;
    private String userPassword;
    private String isCurrent;
    private String isLocked;
    private String hotKeyWord;
    private String userLockPassword;
    @Setter(AccessLevel.NONE)
    private ArrayList<String> userInfoList;

    private static final String STR_EMPTY = "";
    private static final String STR_UTF8 = "UTF-8";

    public UserInfo() {
        this.userId = STR_EMPTY;
        this.userName = STR_EMPTY;
        this.userPassword = STR_EMPTY;
        this.isCurrent = "1";
        this.isLocked = "0";
        this.hotKeyWord = STR_EMPTY;
        this.userLockPassword = STR_EMPTY;
        this.userInfoList = new ArrayList<String>();
    }


    /**
     * An empty name is returned as is. Otherwise a stored value such as "[YWJj]" loses its outer
     * two characters and decodes from YWJj to abc. Malformed Base64 makes Base64.decode throw
     * IllegalArgumentException, which this method does not catch.
     */
    public String getUserName() {
        if (userName.equals(STR_EMPTY)) return userName;
        try {
            return new String(
                    Base64.decode(
                            removeHeadAndEnd(userName),
                            Base64.DEFAULT),
                    STR_UTF8);
        } catch (UnsupportedEncodingException ignore) {}
        return userName;
    }

    /**
     * Works like getUserName on the password field, so the same wrapping and Base64 rules apply.
     */
    public String getUserPassword() {
        if (userPassword.equals(STR_EMPTY)) return userPassword;
        try {
            return new String(
                    Base64.decode(
                            removeHeadAndEnd(userPassword),
                            Base64.DEFAULT
                    ),
                    STR_UTF8);
        } catch (UnsupportedEncodingException ignore) {}
        return userPassword;
    }

    // Drops the first and last character; too short strings are returned unchanged.
    private String removeHeadAndEnd(String str) {
        try {
            return str.substring(1, str.length() - 1);
        } catch (IndexOutOfBoundsException ignore){}
        return str;
    }

    /**
     * The list holds the raw stored name and password rather than the decoded getter results, with
     * null at index 0 and seven entries in all. userId is not part of the list. The same list is
     * cleared and refilled on each call.
     */
    public ArrayList<String> getUserInfoList() {
        userInfoList.clear();
        userInfoList.add(null);
        userInfoList.add(userName);
        userInfoList.add(userPassword);
        userInfoList.add(userLockPassword);
        userInfoList.add(isCurrent);
        userInfoList.add(isLocked);
        userInfoList.add(hotKeyWord);
        return userInfoList;
    }
}

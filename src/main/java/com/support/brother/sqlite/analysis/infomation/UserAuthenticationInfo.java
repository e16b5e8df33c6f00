/*
 * Wraps a single result string from user authentication, empty until set and never null through
 * its setter.
 */
package com.support.brother.sqlite.analysis.infomation;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Setter
@Getter
public class UserAuthenticationInfo extends InfoBase{
    @NonNull private String result;

    private static final String STR_EMP = "";

    public static final String KEY_RESULT = "result";

    public UserAuthenticationInfo() {
        result = STR_EMP;
    }

}

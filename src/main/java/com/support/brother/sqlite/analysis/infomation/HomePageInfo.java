package com.support.brother.sqlite.analysis.infomation;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

/**
 * One home page link of the HOME_PAGE_LINK reply: the region shown in the chooser and the link
 * opened for it.
 */
@Getter
@Setter
public class HomePageInfo extends InfoBase {

    /**
     * Member names of a HOME_PAGE_LINK entry; they fill region and link below.
     */
    public static final String KEY_REGION = "region";
    public static final String KEY_LINK = "link";

    private static final String STR_EMP = "";

    // 地域名
    @NonNull
    private String region = STR_EMP;

    // ホームページのURL
    @NonNull
    private String link = STR_EMP;
}

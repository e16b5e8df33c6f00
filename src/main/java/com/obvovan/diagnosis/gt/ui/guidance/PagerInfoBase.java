/*
 * Serializable base for a guidance page that subclasses turn into a view, with a default interval
 * before the next page.
 */
package com.obvovan.diagnosis.gt.ui.guidance;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

/**
 * Base class of PagerInfo.
 *
 */
public abstract class PagerInfoBase implements Serializable {

    /**
     * 5000 ms, which is 5 seconds.
     */
    public static final int NEXT_PAGE_INTERVAL_MS = 5000;

    /**
     * Package-private, so only subclasses in this package can implement it.
     */
    abstract View createView(LayoutInflater inflater,ViewGroup container,int position);

    public int getNextPageInterval() {
        return NEXT_PAGE_INTERVAL_MS;
    }
}

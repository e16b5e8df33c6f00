/*
 * Pager adapter whose pages are views built by the PagerInfoBase entries of a list, using each
 * page's view itself as its key object.
 */
package com.obvovan.diagnosis.gt.ui.guidance;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MyPagerAdapter extends PagerAdapter {

    private final LayoutInflater inflater;
    private final List<PagerInfoBase> viewInfoList;

    public MyPagerAdapter( LayoutInflater  inflater
            , List<PagerInfoBase> viewInfoList) {
        this.inflater = inflater;
        this.viewInfoList = viewInfoList;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return (viewInfoList == null) ? 0 : viewInfoList.size();
    }

    public PagerInfoBase getItem(int position) {
        // Returns null for a null list or a position past the end.
        if ((viewInfoList == null) || (position >= viewInfoList.size())) {
            return null;
        }
        return viewInfoList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fresh view is built each time a page is instantiated and added at child index 0;
        // destroyItem removes that same view.
        View view = viewInfoList.get(position).createView(inflater, container,
                position);
        ((ViewPager) container).addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Identity check works because instantiateItem returns the page view itself as its key.
        return arg0 == (View) arg1;
    }

}

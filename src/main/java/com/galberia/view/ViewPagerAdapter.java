/*
 * Supplies a ViewPager with a fixed list of ready-made views, adding and removing them as pages
 * are shown or dropped.
 */
package com.galberia.view;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {  
    private List<View> myViewList;
    public ViewPagerAdapter(List<View> myViewList) {
		this.myViewList=myViewList;
	}
    public int getCount() {
        // A null list is treated as zero pages.
        if(myViewList != null){
            return myViewList.size();
        }
        return 0;
    }
    /**
     * The view itself is returned as the page key, which is why isViewFromObject compares by
     * identity.
     */
    public Object instantiateItem(View container, int position) {				//添加一个viewpager页面
    	((ViewPager) container).addView(myViewList.get(position), 0);
    	return myViewList.get(position);
	}
    public void destroyItem(View container, int position, Object object) { 	//移除一个viewpager页面
    	((ViewPager) container).removeView(myViewList.get(position));
    }
    public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}
}

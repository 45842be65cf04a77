/*
 * Feeds exactly two pages to a ViewPager: page 0 is the child with id palette and page 1 the child
 * with id rgb. Neither page is inflated; instantiateItem only finds views already in the
 * container, and isViewFromObject matches by identity, so the object it returns must be that same
 * child view.
 */
package com.beldenia.pixelclockwidget.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.beldenia.pixelclockwidget.R;

public class ColorPagerAdapter extends PagerAdapter {

    private Context context;


    public ColorPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return 2;
    }



    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Positions other than 0 and 1 leave id at 0; getCount returning 2 keeps the pager within
        // those two.
        int id = 0;
        switch(position){
            case 0:
                id = R.id.palette;
                break;
            case 1:
                id = R.id.rgb;
                break;
        }

        // Pages are already part of the layout; just return the matching child
        return container.findViewById(id);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}

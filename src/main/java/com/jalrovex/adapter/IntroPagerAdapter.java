/*
 * Supplies three fixed intro pages, each inflated from intro_page with a drawable and background
 * color picked by position. Each page is given its position as view id when created. destroyItem
 * finds pages by that id rather than by the object it is passed.
 */
package com.jalrovex.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telnolix.openaccount.R;

public final class IntroPagerAdapter extends PagerAdapter {

    int[] images = new int[]{R.drawable.bg_intro_p1, R.drawable.bg_intro_p2, R.drawable.bg_intro_p3};
    /**
     * Indexed by the same position as images, so it must be at least as long; getCount uses
     * images.length.
     */
    int[] backgroundColors = new int[]{0xffffff, 0xffffff, 0xffffff};
    private LayoutInflater inflater;

    public IntroPagerAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // each page carries its position as view id
        for (int i = 0; i < container.getChildCount(); i++) {
            // Only the first child with a matching id is removed; if none matches, the container
            // is left unchanged.
            if (container.getChildAt(i).getId() == position) {
                container.removeViewAt(i);
                break;
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.intro_page, container, false);
        view.setBackgroundColor(backgroundColors[position]);

        ImageView imageView = (ImageView) view.findViewById(R.id.intro_img);
        imageView.setImageResource(images[position]);
        // Set before addView so destroyItem can locate this page later.
        view.setId(position);
        container.addView(view);
        return view;
    }
}

/*
 * Backs a banner ViewPager with one ImageView per BannerInfo, inflating it on demand and removing
 * it when it is paged out. Each image gets a BannerClickListener holding this adapter and the page
 * position. That listener reads items, preferences and inflater directly, so those fields stay
 * package-private. The preferences file is opened once, in the constructor.
 */
package com.jalrovex.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnolix.openaccount.R;
import com.jalrovex.data.BannerInfo;

import java.util.ArrayList;
import java.util.List;

public final class BannerPagerAdapter extends PagerAdapter {
    /**
     * Read by BannerClickListener at click time through the stored position.
     */
    ArrayList<BannerInfo> items = new ArrayList<BannerInfo>() ;
    SharedPreferences preferences;
    DisplayImageOptions imageOptions ;
    LayoutInflater inflater;

    public BannerPagerAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        // Images are cached in memory only.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();
        preferences = this.inflater.getContext().getSharedPreferences("AppStartInfo",
                Context.MODE_PRIVATE);
    }

    /**
     * A null list leaves the current banners in place, and notifyDataSetChanged is not called
     * here.
     */
    public void setBanners(List<BannerInfo> banners) {
        if (banners != null) {
            items.clear();
            items.addAll(banners);
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false so the view can be added explicitly below and returned as the page
        // key.
        ImageView imageView = (ImageView) inflater.inflate(R.layout.banner_image, container, false);

        BannerInfo info = items.get(position);
        // A banner's own drawable wins; otherwise the image is bound through ImageLoader by its cache key.
        if(info.getBannerDrawable() != null){
        	imageView.setImageDrawable(info.getBannerDrawable());
        }else{
        	ImageLoader.getInstance().displayImage(info.getCacheKey(),
                    imageView, imageOptions);
        }

        imageView.setOnClickListener(new BannerClickListener(this, position));
        container.addView(imageView);

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself, so an identity check is the match.
        return object == view;
    }
}

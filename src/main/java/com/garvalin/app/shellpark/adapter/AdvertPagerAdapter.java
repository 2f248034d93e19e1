/*
 * Pager adapter for advert banners: each page is an image loaded from an advert's URL, and a tap
 * opens that advert's link. With two or more adverts it reports an effectively endless page count
 * so the pager can scroll round, mapping each position back to an advert and to one of a fixed set
 * of reused image views.
 */
package com.garvalin.app.shellpark.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvalin.app.libcommon.util.ActivityUtils;
import com.garvalin.app.libimage.ImageLoaderHelper;
import com.garvalin.app.shellpark.vo.AdvertCover;

import java.util.ArrayList;
import java.util.List;

/**
 * 停车场广告页面适配器
 */
public class AdvertPagerAdapter extends PagerAdapter implements View.OnClickListener {

    private static final String TAG = AdvertPagerAdapter.class.getSimpleName();
    private Context context;
    private AdvertCover[] adverts;
    private final int count;
    private List<ImageView> imageViews;

    /**
     * One ImageView is built per advert and reused on every lap through the pages; a null array is
     * treated as empty. Two adverts get four views (two per advert), since the pager keeps a page
     * on each side of the shown one and both sides show the same advert.
     */
    public AdvertPagerAdapter(Context context, final AdvertCover[] adverts) {
        this.context = context;
        this.adverts = adverts;
        imageViews = new ArrayList<>();
        this.count = adverts == null ? 0 : adverts.length;
        if (count != 0) {
            for (int i = 0, len = count == 2 ? 4 : count; i < len; ++i) {
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                        , ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setOnClickListener(this);
                imageViews.add(imageView);
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // Zero or one advert gives that many pages, so a single advert does not scroll. Two or
        // more report Integer.MAX_VALUE pages for looping.
        switch (count) {
            case 0:
            case 1:
                return count;
            default:
                return Integer.MAX_VALUE;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // count is nonzero here, because getCount returns 0 when it is. Example with two adverts
        // and four views: position 6 gives advert 0 and view 2, and position 5 gives advert 1 and
        // view 1.
        final int index = position % count;
        ImageView view = imageViews.get(position % imageViews.size());
        // The advert index is kept on the view's tag so onClick can find which link to open.
        view.setTag(index);
        ImageLoaderHelper.getInstance().displayImage(view, adverts[index].imgUrl);
        // destroyItem never removes views, so a reused view may still be attached and is detached
        // before being added again.
        if (view.getParent() != null) {
            container.removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public void onClick(View view) {
        int index = (int) view.getTag();
        ActivityUtils.openUrl(context, adverts[index].linkUrl);
    }
}

// Stand-in for the vendor UI library's carousel: a ViewPager whose pages an adapter makes from
// banner items; it turns to the next page every interval while it rotates, and tells a listener
// which page is selected.
package com.alipay.mobile.antui.basic.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class BannerView extends ViewPager {

    private final int interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean rotating;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (rotating && adapter != null && adapter.getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
                handler.postDelayed(this, interval);
            }
        }
    };

    /** intervalMs: how long each page stays while the banner rotates. */
    public BannerView(Context context, int intervalMs) {
        super(context);
        interval = intervalMs > 0 ? intervalMs : 3000;
    }

    public void setBannerPageSelectedListener(final BannerPageSelectedListener listener) {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }
        });
    }

    public void startRotation() {
        stopRotation();
        rotating = true;
        handler.postDelayed(next, interval);
    }

    public void stopRotation() {
        rotating = false;
        handler.removeCallbacks(next);
    }

    public static class BannerItem {
        public String id;
        public String imageUrl;
        public String actionUrl;
        public String contentDesc;
        public Object param;
    }

    public interface BannerItemClickListener {
        void onBannerAdClick(View view, int position);
    }

    public interface BannerPageSelectedListener {
        void onPageSelected(int position);
    }

    /** Makes a page for each item; a tap on a page goes to the item click listener. */
    public abstract static class BaseBannerPagerAdapter extends PagerAdapter {

        protected final List<BannerItem> items;
        private BannerItemClickListener itemClickListener;

        /** bannerView: the carousel the pages are for. */
        public BaseBannerPagerAdapter(BannerView bannerView, List<BannerItem> items) {
            this.items = items;
        }

        public void setItemClickListener(BannerItemClickListener listener) {
            itemClickListener = listener;
        }

        /** Makes the page of the position and adds it to the container. */
        public abstract View getView(ViewGroup container, int position);

        @Override
        public int getCount() {
            return items.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            View view = getView(container, position);
            view.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onBannerAdClick(v, position);
                }
            });
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}

// Stands in for com.synnapps:carouselview's CarouselView (the library is not served by the Maven repositories).
package com.synnapps.carouselview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * One image view that pages through pageCount images, moving to the next one every slide
 * interval; the listener fills the view for each page.
 */
public class CarouselView extends FrameLayout {
    /**
     * A single image view with no ViewPager or page indicator, so pages cannot be swiped as they
     * can in the library.
     */
    private final ImageView imageView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageListener imageListener;
    private int slideInterval;
    private int pageCount;
    private int position;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            showPage((position + 1) % pageCount);
            handler.postDelayed(this, slideInterval);
        }
    };

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
    }

    /**
     * Milliseconds between pages.
     */
    public void setSlideInterval(int slideInterval) {
        this.slideInterval = slideInterval;
        restart();
    }

    /**
     * Shows the first page and starts paging.
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        if (pageCount > 0) showPage(0);
        restart();
    }

    private void showPage(int page) {
        position = page;
        if (imageListener != null) imageListener.setImageForPosition(page, imageView);
    }

    private void restart() {
        handler.removeCallbacks(nextPage);
        if (pageCount > 1 && slideInterval > 0) handler.postDelayed(nextPage, slideInterval);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }
}

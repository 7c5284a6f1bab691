// Stands in for com.synnapps:carouselview's ImageListener (the library is not served by the Maven repositories).
package com.synnapps.carouselview;

import android.widget.ImageView;

/**
 * Fills the carousel's image view for the page shown.
 */
public interface ImageListener {
    void setImageForPosition(int position, ImageView imageView);
}

/*
 * Stand-in for PhotoView (no registry reachable here serves it): only the tap listener that
 * PhotoView reports to.
 */
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}

/*
 * Shares the pager's photo: a click writes the picture shown in the page tagged "mv" to a file in
 * the intent's category folder and shares it under the intent's title.
 */
package com.peltania.schooldash;

import android.view.View;

class FabClickListener implements View.OnClickListener {
    final PagerActivity activity;

    FabClickListener(PagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PhotoView photoView = (PhotoView) activity.findPageView("mv");
        // No page view is found, or no bitmap is shown yet, so nothing is shared.
        if (photoView != null) {
            AppHelper.shareImage(activity, photoView.getImage(activity, activity.getIntentExtra("Data-Category")), activity.getIntentExtra("Data-Title"));
        }
    }
}

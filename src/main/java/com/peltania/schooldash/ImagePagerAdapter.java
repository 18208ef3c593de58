/*
 * Builds one pager page per element of a JSON array string, each a vertical right-to-left layout
 * with an optional bold caption above a PhotoView. A page's image is either the placeholder bitmap
 * or is fetched by a ServerTask sent a get-img-url message, with the activity as its listener, so
 * the activity must implement ResultListener. Pages are built once in instantiateItem and kept by
 * position in cachedViews, so a later request re-adds the same layout and image instead of loading
 * again.
 */
package com.peltania.schooldash;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ImagePagerAdapter extends PagerAdapter {

    Activity activity;
    String baseUrl;
    JSONArray pages;
    /**
     * One slot per page, null until that page is first built; destroyItem never clears a slot, so
     * a page's views and loaded image outlive being swiped away.
     */
    ArrayList cachedViews;
    Bitmap placeholder;

    public ImagePagerAdapter(Activity activity, String url, String baseUrl, Bitmap placeholder) {

        try {

            this.activity = activity;
            this.baseUrl = baseUrl;
            this.placeholder = placeholder;
            this.cachedViews = new ArrayList();

            // The url argument is parsed as JSON array text, not fetched:
            // "[{\"desc\":\"A\",\"url\":\"a.png\"}]" gives one page. On a parse error pages stays
            // null, getCount returns 0 and a dialog shows the message.
            pages = new JSONArray(url);

            // Filling with nulls makes every index valid for the later get and set calls.
            for (int i = 0; i < pages.length(); i++)
                this.cachedViews.add(null);
        }
        catch (JSONException ex) {
            ex.printStackTrace();
            AppHelper.showDialogOnMain("Error", ex.getMessage(), null);
        }
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.length();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View v = (View) cachedViews.get(position);

        if (v != null) {

            Log.d("app-page", "Get From List: " + position);
            // destroyItem has already detached this layout, so it can be re-added without a parent
            // clash.
            container.addView(v, 0);
        }

        else {

            Log.d("app-page", "NEW" + position);

            JSONObject j = pages.optJSONObject(position);
            String desc, url;

            // A missing or non-object element still yields a page, with this text and an empty url
            // that is then resolved and fetched like any relative path.
            if (j == null) {
                desc = "No object at this position";
                url = "";
            }
            else {
                desc = j.optString("desc", "desc not found");
                url = j.optString("url", "url not found");
            }

            TextView t = new TextView(container.getContext());
            t.setTag("t1");
            t.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            t.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            t.setTextSize(16);
            t.setTypeface(t.getTypeface(), Typeface.BOLD);

            t.setText(desc);

            LinearLayout l1 = new LinearLayout(container.getContext());
            l1.setTag("linLayout");
            l1.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            l1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            l1.setOrientation(LinearLayout.VERTICAL);

            // Only an empty desc hides the caption; the "desc not found" default is non-empty and
            // shown.
            if (!desc.equals(""))
                l1.addView(t);

            PhotoView iv = new PhotoView(container.getContext());
            iv.setTag("mv");

            // "url-bmp" means the bitmap passed to the adapter is shown
            if (url.equals("url-bmp")) {

                iv.setImageBitmap(placeholder);
            }
            else {

                if (!url.startsWith("http")) {

                    if (baseUrl.equals(""))
                        url = AppSettings.getSdUrl(false) + "/" + url;

                    else
                        url = baseUrl + url;
                }

                Log.d("app-page", position + ", " + desc + ", " + url);

                // The PhotoView travels in the payload so ServerTask can set the loaded bitmap on
                // it; the activity also gets the reply through onResult.
                TaskMessage msg = new TaskMessage("get-img-url", new Object[] {iv, url});
                new ServerTask((ResultListener) activity).execute(msg);
            }

            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            l1.addView(iv);

            iv.invalidate();

            container.addView(l1, 0);

            // Cached only after the layout is in the container, so the next request for this
            // position takes the reuse branch.
            this.cachedViews.set(position, l1);
            v = l1;
        }

        return v;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {

        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }

    @Override
    public Parcelable saveState() {
        // No adapter state is saved, so pages are rebuilt from pages after a restore.
        return null;
    }
}

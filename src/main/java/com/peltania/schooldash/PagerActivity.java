/*
 * Shows a swipeable gallery of images described by the intent extras, with previous and next
 * arrows and an optional share action. onCreate builds ImagePagerAdapter from the JSON URL list, a
 * base domain that falls back to the configured site URL, and an optional bitmap, then selects the
 * starting page. Each page selection and each arrow click calls updateNavButtons so the arrows
 * match the position. Sharing, from the menu item or from a task result, finds the PhotoView
 * tagged "mv" in the current page's cached view and hands its image to AppHelper.shareImage.
 */
package com.peltania.schooldash;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

public class PagerActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, ResultListener{
    ImagePagerAdapter adapter;
    ViewPager viewPager;
    ImageView nextButton;
    ImageView prevButton;

    /**
     * The result is not clamped here; ViewPager.setCurrentItem bounds it to the valid page range.
     */
    private int offsetIndex(int offset){
        return viewPager.getCurrentItem() + offset;
    }

    /**
     * Takes the current page's root view from the adapter's cache and, when a tag is given, the
     * descendant with that tag; returns null when the page is not cached or no view carries the
     * tag.
     */
    View findPageView(String type){
        View pageView = (View) adapter.cachedViews.get(viewPager.getCurrentItem());
        if(pageView == null) return null;

        if(type != "")
            pageView = pageView.findViewWithTag(type);

        return pageView;
    }

    @Override public void onPageScrollStateChanged(int state) {}
    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    @Override public void onPageSelected(int position) {
        updateNavButtons();
    }

    /**
     * Acts only on a "get-img-url" result with a non-null payload, and then only when the
     * Data-Action extra is "share".
     */
    @Override
    public void onResult(TaskMessage msg) {
        if(msg == null || msg.payload == null) return;
        Log.d("mhd-get-img", "0: " + msg.type);
        Object[] payload = (Object[]) msg.payload;
        switch (msg.type) {
            case "get-img-url":
                Log.d("mhd-get-img", "1");
                String action = getIntentExtra("Data-Action");
                String title = getIntentExtra("Data-Title");
                Log.d("mhd-get-img", "2:" + title + " - " + action + " - " + payload[1]);
                String category = "";
                switch(action){
                    case "share":
                        PhotoView photoView = (PhotoView) findPageView("mv");
                        if(photoView != null){
                            category = getIntentExtra("Data-Category");

                            AppHelper.shareImage(this, photoView.getImage(this, category), title);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Turns a missing extra into "" so callers can use equals without null checks.
     */
    String getIntentExtra(String name){
        String ext = getIntent().getExtras().getString(name);
        return ext == null ? "" : ext;
    }

    /**
     * Both arrows start visible, then prev is hidden on the first page and next on the last; e.g.
     * with 3 pages at index 2 only prev shows, and with a single page both are hidden.
     */
    void updateNavButtons(){
        nextButton.setVisibility(View.VISIBLE);
        prevButton.setVisibility(View.VISIBLE);
        if(viewPager.getCurrentItem() == 0) 
            prevButton.setVisibility(View.GONE);
        if(viewPager.getCurrentItem() >= viewPager.getAdapter().getCount() - 1) {
            nextButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.img_next:
                viewPager.setCurrentItem(offsetIndex(1), true);
                break;
            case R.id.img_prev:
                viewPager.setCurrentItem(offsetIndex(-1), true);
                break;
        }
        // Called here as well because ViewPager fires onPageSelected only when the index actually
        // changes.
        updateNavButtons();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new FabClickListener(this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The custom up arrow is set only on API 17 and above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back3_rtl);

        nextButton = findViewById(R.id.img_next);
        nextButton.setOnClickListener(this);
        prevButton = findViewById(R.id.img_prev);
        prevButton.setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        String jsonUrls = extras.getString("Data-JsonUrls");
        int ix = extras.getInt("Data-ix");
        String title = extras.getString("Data-Title");
        getSupportActionBar().setTitle(title);
        String domainStr = extras.getString("Data-DomainStr");
        // A missing or empty domain falls back to the configured site URL plus a trailing slash.
        if(domainStr == null || domainStr.equals("")) domainStr = AppSettings.getSdUrl(true) + "/";
        // Optional preloaded bitmap for the adapter; null when the extra is absent.
        Bitmap bmp = extras.getParcelable("Data-bmpImage");

        adapter = new ImagePagerAdapter(this, jsonUrls, domainStr, bmp);
        viewPager = findViewById(R.id.vPager);
        viewPager.setAdapter(adapter);
        // The start index is applied only when below the page count; otherwise the pager stays on
        // page 0.
        if(ix < adapter.getCount())
            viewPager.setCurrentItem(ix);
        // The listener is added after the initial jump, so that jump does not reach
        // onPageSelected; the updateNavButtons call below covers it.
        viewPager.addOnPageChangeListener(this);

        updateNavButtons();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        Log.d("mhd-CreateOptMenu", "Data-Option1: " + getIntentExtra("Data-Option1"));
        // The share item, with id 0, is added only when Data-Option1 equals "itm_share".
        if(getIntentExtra("Data-Option1").equals("itm_share")) {
            menu.add(0, 0, 0, "share").setIcon(R.drawable.ic_share03)
                    .setTitle("مشاركة")
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // Id 0 is the share item added in onCreateOptionsMenu.
            case 0:
                PhotoView photoView = (PhotoView) findPageView("mv");
                if(photoView != null) {
                    AppHelper.shareImage(this, photoView.getImage(this, getIntentExtra("Data-Category")), getIntentExtra("Data-Title"));
                }
            default:
        }
        return super.onOptionsItemSelected(item);
    }
}

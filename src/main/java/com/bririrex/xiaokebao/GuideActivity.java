/*
 * Runs a three-page swipeable intro screen with a dot indicator that follows the current page;
 * tapping the last page closes it. Its static hasShownGuidePage reads a persisted flag and sets it
 * in a single call, so callers find out whether the guide was already shown. It also holds a
 * URL-detecting helper that only logs the URLs it finds.
 */
package com.bririrex.xiaokebao;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bririrex.views.SlideDotView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GuideActivity extends BaseActivity {
    /**
     * The key includes MyApplication.appVersion, so a different value of that field reads a
     * separate flag.
     */
    public static final String KEY_SHOW_GUIDE_PAGE = MyApplication.appVersion + "_show_guide";

    SlideDotView slideDotView;
    ViewPager viewPager;
    View[] pages;

    @Override
    protected void onInitView() {
        pages = new View[3];

        viewPager = (ViewPager)findViewById(R.id.viewPager);
        slideDotView = (SlideDotView)findViewById(R.id.slideDotView);

        LayoutInflater inflater = LayoutInflater.from(this);
        pages[0] = inflater.inflate(R.layout.guide_page, viewPager, false);
        pages[1] = inflater.inflate(R.layout.guide_page, viewPager, false);
        pages[2] = inflater.inflate(R.layout.guide_page, viewPager, false);
        ((ImageView)pages[0].findViewById(R.id.page_img)).setImageResource(R.drawable.guide1);
        ((ImageView)pages[1].findViewById(R.id.page_img)).setImageResource(R.drawable.guide2);
        ((ImageView)pages[2].findViewById(R.id.page_img)).setImageResource(R.drawable.guide3);
        // Only the last page responds to taps, and start just finishes the activity.
        pages[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });

        slideDotView.init(3);
        slideDotView.setSelected(0);
        // Keeps the three indicator dots in sync with the swiped page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                slideDotView.setSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(new PageAdapter());
    }

    void detectUrl(String text) {
        // The trailing space gives a URL at the very end of the text a terminator for the second
        // pattern.
        StringBuffer sb = new StringBuffer(text + " ");
        Pattern pattern2 = Pattern.compile("(https?)");
        Matcher m2 = pattern2.matcher(text);
        int spaces = 0;
        while(m2.find()) {
            // Each earlier insertion shifts later offsets by one, so the running space count is
            // added to the match start.
            sb.insert(m2.start() + spaces, ' ');
            spaces++;
        }
        Log.d("qinmi", "sb=" + sb);

        Matcher m3 = Pattern.compile("(https?://[^\\s]*?)([\\u4e00-\\u9fa5]|\\s)").matcher(sb);
        while(m3.find()) {
            Log.d("qinmi", "url=" + m3.group(1));
        }
    }

    void start() {
        finish();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_guide;
    }

    class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page View itself is the adapter's key object, so identity comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages[position]);
            return pages[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page from the pager but keeps it in the array, so instantiateItem can
            // add the same View again.
            container.removeView(pages[position]);
        }
    }

    /**
     * Returns the stored flag and then sets it to true, so the first call returns false and every
     * later call returns true.
     */
    public static boolean hasShownGuidePage() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance);
        boolean show = sp.getBoolean(KEY_SHOW_GUIDE_PAGE, false);
        // The flag is written before the value is returned, so a single check counts as showing
        // the guide.
        sp.edit().putBoolean(KEY_SHOW_GUIDE_PAGE, true).commit();

        return show;
    }
}

/*
 * Shows a titled series of HTML pages from raw resources in a swipeable pager, with a page
 * indicator under it. onCreate reads the page names and title from the launching intent and gives
 * the names to HtmlPagerAdapter. The adapter builds one WebView fragment per name and loads each
 * page by its raw-resource URL. When there is more than one page, a page-change listener keeps the
 * 1-based indicator in step with the 0-based pager index. The menu's home item navigates up to
 * MainActivity, and its done item finishes the activity.
 */
package com.raltenia.smartsetup.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lib4.screenindicatortypeanimation.IndicatorView;
import com.raltenia.smartsetup.Constants;
import com.raltenia.smartsetup.SmartSetupFragmentActivity;
import com.raltenia.smartsetup.helper.TrackerHelper;
import com.raltenia.smartsetuplibrary.R;

public class HtmlPagerActivity extends SmartSetupFragmentActivity {

    HtmlPagerAdapter htmlPagerAdapter;
    ViewPager mViewPager;
    String[] htmlPageNames;

    IndicatorView indicatorView;
    /**
     * 1-based indicator screen that matches the pager's selected index plus one. It starts at 1
     * for pager index 0.
     */
    int currentPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.html_pager);
        // Both extras are required: getExtras() and the array are used without a null check, and a
        // missing array fails later in getCount.
        htmlPageNames = (String[]) getIntent().getExtras().get(Constants.HTML_PAGE_NAME_ARRAY);
        htmlPagerAdapter = new HtmlPagerAdapter(getSupportFragmentManager());
        // The names must be set before setAdapter below, because getCount reads them as soon as
        // the pager binds.
        htmlPagerAdapter.setHtmlPageNames(htmlPageNames);
        setTitle((String)getIntent().getExtras().get(Constants.HTML_PAGER_TITLE));

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        mViewPager = (ViewPager) findViewById(R.id.html_pager);
        mViewPager.setAdapter(htmlPagerAdapter);
        // Must run after mViewPager is assigned, because the listener is registered on it.
        setupIndicatorView();
        TrackerHelper.trackPage(this,getTitle().toString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.html_pager, menu);
        return true;
    }

    private void setupIndicatorView(){
        indicatorView = (IndicatorView)findViewById(R.id.html_pager_indicator_view);
        if (indicatorView != null){

            // With zero or one page the indicator is hidden and no page listener is registered.
            if (htmlPageNames.length<=1) {
                indicatorView.setVisibility(View.GONE);
            } else{
                indicatorView.setDrawables(R.drawable.pager_indicator_active,R.drawable.pager_indicator_bg,R.drawable.pager_indicator_inactive);
                indicatorView.setNumberofScreens(htmlPageNames.length);
                // Arguments are the previous and new screen, as in onPageSelected; here both are
                // 1, so the first page is shown as selected.
                indicatorView.switchToScreen(currentPage, currentPage);
                mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i2) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        // Order matters: currentPage still holds the old screen when it is passed.
                        // Selecting pager index 2 from screen 1 calls switchToScreen(1, 3) and
                        // then stores 3.
                        indicatorView.switchToScreen(currentPage, i + 1);
                        currentPage = i + 1;
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
            }
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean r;
        int id = item.getItemId();
        // If shouldUpRecreateTask says MainActivity belongs in a different task, a fresh back
        // stack is started with it and this activity finishes. Otherwise navigateUpTo returns to
        // the existing MainActivity in this task.
        if (id == android.R.id.home) {
            Intent upIntent = new Intent(this, MainActivity.class);
            if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                TaskStackBuilder.from(this)
                        .addNextIntent(upIntent)
                        .startActivities();
                finish();
            } else {
                NavUtils.navigateUpTo(this, upIntent);
            }
            r = true;
        } else if (id == R.id.action_done) {
            // The activity finishes first; the superclass still supplies the return value.
            finish();
            r = super.onOptionsItemSelected(item);
        } else {
            r = super.onOptionsItemSelected(item);
        }
        return r;
    }

    public static class HtmlPageFragment extends Fragment {

        public static final String HTML_PAGE_NAME = "htmlPageName";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // Uses the container's context, so the fragment must be attached to a parent view, as
            // the pager does.
            WebView webView = new WebView(container.getContext());
            Bundle args = getArguments();
            String urlName = "file:///android_res/raw/" + args.getCharSequence(HTML_PAGE_NAME);
            webView.loadUrl(urlName);
            return webView;
        }
    }

    /**
     * Creates page fragments on demand and saves their state as pages leave the window. The page
     * count is the length of the names array, so indices run from 0 to length - 1.
     */
    public static class HtmlPagerAdapter extends FragmentStatePagerAdapter {
        public HtmlPagerAdapter(FragmentManager fm) {
          super(fm);
        }

        @Override
        public Fragment getItem(int itemIndex) {
            Fragment fragment = new HtmlPageFragment();
            if (itemIndex < htmlPageNames.length){
                Bundle args = new Bundle();
                args.putCharSequence(HtmlPageFragment.HTML_PAGE_NAME, htmlPageNames[itemIndex]);
                fragment.setArguments(args);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return htmlPageNames.length;
        }

        public void setHtmlPageNames(String[] htmlPageNames) {
            this.htmlPageNames = htmlPageNames;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page gets an empty title.
            return "";
        }

        private String[] htmlPageNames;
    }

}

/*
 * Checks the help pages that HtmlPagerActivity shows in a ViewPager of WebViews: the quick guide
 * that the launch opens, the one-page compatible models list and the support mail link. The
 * helpers read the page indicator's image names and the URL of the page that is on screen, so the
 * tests see what a user sees rather than the adapter's state. Tests that need another screen first
 * consume the guide intent that the launch started.
 */
package com.raltenia.smartsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.raltenia.smartsetuplibrary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InformationTest {

    private Activity main;

    @Before
    public void setUp() throws Exception {
        App.restartProcess();
        main = App.launch();
    }

    /**
     * Each indicator dot is an ImageView; stripping the prefix from its drawable name leaves
     * "active" or "inactive", one per page in order.
     */
    private static List<String> marks(Activity pager) {
        ViewGroup indicator = (ViewGroup) pager.findViewById(R.id.html_pager_indicator_view);
        List<String> marks = new ArrayList<String>();
        for (int i = 0; i < indicator.getChildCount(); i++) {
            marks.add(App.drawableName((ImageView) indicator.getChildAt(i)).replace("pager_indicator_", ""));
        }
        return marks;
    }

    /**
     * Only the page whose left edge equals the pager's scroll offset is on screen; its first child
     * is the WebView whose last loaded URL names the page, and null means no page lines up.
     */
    private static String shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return shadowOf((WebView) ((ViewGroup) page).getChildAt(0)).getLastLoadedUrl();
            }
        }
        return null;
    }

    @Test
    public void theQuickGuideShowsSevenPagesWithTheIndicatorAndDoneCloses() throws Exception {
        // No intent is consumed here, so the next started screen is the quick guide that the
        // launch opened.
        Activity guide = App.startNext(main);
        assertEquals("Quick guide", guide.getTitle().toString());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.html_pager);
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals("file:///android_res/raw/quick_guide_page_1.html", shownPage(pager));
        assertEquals("[active, inactive, inactive, inactive, inactive, inactive, inactive]", marks(guide).toString());

        pager.setCurrentItem(2);
        App.idle();
        assertEquals("[inactive, inactive, active, inactive, inactive, inactive, inactive]", marks(guide).toString());
        // Without smooth scrolling the pager lands on the last page at once, so the scroll offset
        // already matches that page when it is read.
        pager.setCurrentItem(6, false);
        App.idle();
        assertEquals("file:///android_res/raw/quick_guide_page_7.html", shownPage(pager));
        assertEquals("active", marks(guide).get(6));

        shadowOf(guide).clickMenuItem(R.id.action_done);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void compatibleModelsIsOnePageWithoutTheIndicator() throws Exception {
        // Consumes the guide started by the launch, so that startNext returns the screen the tap
        // starts.
        shadowOf(main).getNextStartedActivity();
        App.tap(main, "Compatible models");
        Activity models = App.startNext(main);
        assertEquals("Compatible models", models.getTitle().toString());
        ViewPager pager = (ViewPager) models.findViewById(R.id.html_pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("file:///android_res/raw/compatible_models.html", shownPage(pager));
        assertEquals(View.GONE, models.findViewById(R.id.html_pager_indicator_view).getVisibility());
    }

    @Test
    public void theHtmlPagesAndTheirImagesAreResources() throws Exception {
        String[] names = {"compatible_models", "quick_guide_page_1", "quick_guide_page_7", "step6_update", "tick"};
        for (String name : names) {
            int id = main.getResources().getIdentifier(name, "raw", main.getPackageName());
            // read() returns -1 on an empty stream, so this shows that each raw resource holds at
            // least one byte.
            assertTrue(name, main.getResources().openRawResource(id).read() >= 0);
        }
    }

    @Test
    public void supportOpensAMailWithTheEncodedSubject() throws Exception {
        shadowOf(main).getNextStartedActivity();
        App.tap(main, "Feedback and support");
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        // The space in the subject is percent-encoded as %20 in the mailto URI.
        assertEquals("mailto:support@mail.example?subject=SmartSetup%20support", mail.getData().toString());
    }
}

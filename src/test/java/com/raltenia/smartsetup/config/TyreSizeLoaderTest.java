/*
 * Tests how TyreSizeLoader reads a CSV table of group, spec, width, bsd and circumference into
 * groups, and how it builds the popular sizes from usage counts.
 */
package com.raltenia.smartsetup.config;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.raltenia.smartsetup.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TyreSizeLoaderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Flattens each group to its name followed by its specs, so a whole result compares as one
     * string.
     */
    private static List<String> groups(TyreSizeLoader loader) {
        List<String> groups = new ArrayList<String>();
        for (TyreGroup group : loader.getTyreGroupList()) {
            List<String> specs = new ArrayList<String>();
            for (TyreSpecification spec : group.getTyreSpecificationList()) {
                specs.add(spec.getSpec());
            }
            groups.add(group.getGroup() + " " + specs);
        }
        return groups;
    }

    @Test
    public void badRowsAreSkippedAndAChangedGroupNameStartsANewGroup() {
        // Rejected rows: a width that is not a number, four fields, width 10, bsd 200, the blank
        // line, 3000 mm, and width 23 with bsd 0. The "Popular Sizes" group comes first, empty
        // here. "700C" returning after "26 inch" starts a second group.
        String csv = "group,spec,width,bsd,circumference\n"
                + "700C,700 x 23C,23,622,2096\n"
                + "700C,bad width,x,622,2096\n"
                + "700C,too few fields,23,622\n"
                + "700C,too narrow,10,622,2000\n"
                + "700C,too small a rim,23,200,2000\n"
                + "\n"
                + "26 inch,26 x 1.95,50,559,2050\n"
                + "700C,700 x 25C,25,622,2105\n"
                + "Custom,2000 mm,0,0,2000\n"
                + "Custom,3000 mm,0,0,3000\n"
                + "Custom,half a size,23,0,2000\n";
        // Width and bsd both 0 show the spec alone, as "2000 mm"; others get "  (width-bsd)".
        assertEquals("[Popular Sizes [], 700C [700 x 23C  (23-622)], 26 inch [26 x 1.95  (50-559)], "
                + "700C [700 x 25C  (25-622)], Custom [2000 mm]]", groups(new TyreSizeLoader(App.withTyres(csv))).toString());
    }

    @Test
    public void popularSizesAreTheFiveMostUsedKnownSizesMostUsedFirst() throws Exception {
        App.restartProcess();
        Config config = Config.restoreConfig(app);
        TyreSizeLoader loader = new TyreSizeLoader(app);
        // Spec i gets i + 1 uses, so 700 x 23C has 7 and 16 x 1.75 has 1.
        String[] specs = {"16 x 1.75  (47-305)", "20 x 1.75  (47-406)", "24 x 1.75  (47-507)", "26 x 1.50  (40-559)",
                "27 x 1-1/4  (32-630)", "29 x 2.1  (54-622)", "700 x 23C  (23-622)"};
        for (int i = 0; i < specs.length; i++) {
            for (int count = 0; count <= i; count++) {
                config.addUsageCount("any", specs[i]);
            }
        }
        // The unknown spec and the custom circumference get 9 uses each, more than any table size.
        for (int count = 0; count < 9; count++) {
            config.addUsageCount("any", "no such size");
            config.addUsageCount("circumference", "2000 mm");
        }
        loader.refreshPopularWheelSizes();
        // Listed by count: 7, 6, 5, 4. Sizes with three uses or fewer do not appear, nor do the
        // two entries used nine times.
        assertEquals("Popular Sizes [700 x 23C  (23-622), 29 x 2.1  (54-622), 27 x 1-1/4  (32-630), "
                + "26 x 1.50  (40-559)]", groups(loader).get(0));
    }
}

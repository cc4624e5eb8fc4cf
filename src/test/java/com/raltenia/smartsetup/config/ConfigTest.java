/*
 * Robolectric tests of how Config is kept. When no file exists, the defaults follow the locale.
 * Settings survive a JSON save and a process restart. A file that cannot be read, or lacks the
 * settings, falls back to the defaults. Values entered on the screens are still there after the
 * app starts again.
 */
package com.raltenia.smartsetup.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.raltenia.smartsetup.App;
import com.raltenia.smartsetup.helper.FileUtil;
import com.raltenia.smartsetuplibrary.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    /**
     * The locale is saved because defaultsFor changes the JVM default; tearDown puts it back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        App.restartProcess();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * Deleting the file before the restart makes restoreConfig build its defaults from the given
     * locale.
     */
    private Config defaultsFor(Locale locale) throws Exception {
        Locale.setDefault(locale);
        app.deleteFile(ConfigUtil.CONFIG_FILE_NAME);
        App.restartProcess();
        return Config.restoreConfig(app);
    }

    @Test
    public void theDefaultsFollowTheLocale() throws Exception {
        // The unit is imperial only for en_US; es_US gets metric and Spanish, while pt_BR falls
        // back to English.
        assertEquals(Unit.IMPERIAL, defaultsFor(Locale.US).getCcs().getUnit());
        assertEquals(Unit.METRIC, defaultsFor(Locale.UK).getCcs().getUnit());
        Config german = defaultsFor(new Locale("de", "AT"));
        assertEquals(Unit.METRIC, german.getCcs().getUnit());
        assertEquals(Language.GERMAN, german.getCcs().getLanguage());
        Config spanish = defaultsFor(new Locale("es", "US"));
        assertEquals(Unit.METRIC, spanish.getCcs().getUnit());
        assertEquals(Language.SPANISH, spanish.getCcs().getLanguage());
        assertEquals(Language.ENGLISH, defaultsFor(new Locale("pt", "BR")).getCcs().getLanguage());
        assertFalse(defaultsFor(Locale.US).isShopkeeperMode());
    }

    @Test
    public void theConfigComesBackFromItsJsonFile() throws Exception {
        Config config = Config.restoreConfig(app);
        config.setShopkeeperMode(true);
        config.setPairedSetupBoxUuid("00:11:22:33:44:55");
        config.addUsageCount("700C", "700 x 23C  (23-622)");
        config.getCcs().setLanguage(Language.RUSSIAN);
        config.getCcs().setBike2Enabled(true);
        // Index 1 is bike 2.
        config.getCcs().getBikeSettings(1).setCircumferenceMm(2050);
        config.saveConfig();

        App.restartProcess();
        Config restored = Config.restoreConfig(app);
        assertTrue(restored.isShopkeeperMode());
        assertEquals("00:11:22:33:44:55", restored.getPairedSetupBoxUuid());
        // A single addUsageCount call leaves one entry with a count of 1.
        assertEquals(1, restored.getWheelSizeUsageStatArray().get(0).getUseCount());
        assertEquals(Language.RUSSIAN, restored.getCcs().getLanguage());
        assertTrue(restored.getCcs().isBike2Enabled());
        assertEquals(2050, restored.getCcs().getBikeSettings(1).getCircumferenceMm());
        // The restored file carries the current JSON version.
        assertEquals(Config.CURRENT_JSON_VERSION, restored.getJsonVersion());
    }

    @Test
    public void anUnreadableOrIncompleteFileGivesTheDefaults() throws Exception {
        // The first text is malformed JSON. The second is valid but has no "ccs". Both give the
        // defaults, so shopkeeper mode is false despite the true in the file, and the file is
        // rewritten with a "ccs" key.
        for (String json : new String[] {"{not json", "{\"shopkeeperMode\":true}"}) {
            FileUtil.writeTextToFile(app, ConfigUtil.CONFIG_FILE_NAME, json);
            App.restartProcess();
            Config config = Config.restoreConfig(app);
            assertFalse(json, config.isShopkeeperMode());
            assertTrue(json, FileUtil.readTextFromFile(app, ConfigUtil.CONFIG_FILE_NAME).contains("\"ccs\""));
        }
    }

    @Test
    public void whatTheScreensSaveIsThereAfterTheAppStartsAgain() throws Exception {
        Activity main = App.launch();
        // Discards the activity that launching started, so startNext returns the settings screen.
        shadowOf(main).getNextStartedActivity();
        // The unit is fixed before the screen opens, so the test's locale does not decide it.
        Config.getInstance().getCcs().setUnit(Unit.METRIC);
        App.tap(main, "2. Cycle computer settings");
        Activity ccs = App.startNext(main);
        ((EditText) ccs.findViewById(R.id.bike1DistanceEditText)).setText("4321");
        // Bike 1 has no size yet, so its row reads "-"; tapping it opens the wheel sizes screen.
        App.tap(ccs, "-");
        Activity wheelSizes = App.startNext(ccs);
        App.tap(wheelSizes, "700 x 28C  (28-622)");
        wheelSizes.onBackPressed();
        App.finishInto(wheelSizes, ccs);

        // Restarting and launching again makes the screen read what was stored, not what is in
        // memory.
        App.restartProcess();
        main = App.launch();
        App.tap(main, "2. Cycle computer settings");
        ccs = App.startNext(main);
        assertEquals("4321", ((TextView) ccs.findViewById(R.id.bike1DistanceEditText)).getText().toString());
        assertEquals("700 x 28C  (28-622)", ((TextView) ccs.findViewById(R.id.bike1WheelSize)).getText().toString());
    }
}

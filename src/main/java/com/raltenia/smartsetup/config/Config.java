/*
 * Holds the app's single configuration, stored as JSON through ConfigUtil. restoreConfig must run
 * first. It loads the file once per process, replaces a missing or invalid one with saved
 * defaults, and stores the Context that later saveConfig calls use. getInstance returns null until
 * then. The config also counts how often each wheel size spec is chosen, and derives default unit
 * and language from the device locale.
 */
package com.raltenia.smartsetup.config;

import android.content.Context;
import android.os.Build;

import com.raltenia.smartsetup.Constants;
import com.raltenia.smartsetup.helper.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Config {

    /**
     * Version of the saved JSON format.
     */
    public static final int CURRENT_JSON_VERSION = 1;
    /**
     * Static, so Gson neither writes nor reads it; it only supplies the default language in
     * initDefaultConfig.
     */
    private static final HashMap<String, Language> defaultLanguageMap;
    private static Config instance = null;

    static {
        defaultLanguageMap = new HashMap<String, Language>();
        defaultLanguageMap.put("en", Language.ENGLISH);
        defaultLanguageMap.put("de", Language.GERMAN);
        defaultLanguageMap.put("fr", Language.FRENCH);
        defaultLanguageMap.put("nl", Language.DUTCH);
        defaultLanguageMap.put("es", Language.SPANISH);
        defaultLanguageMap.put("it", Language.ITALIAN);
        defaultLanguageMap.put("ru", Language.RUSSIAN);
    }

    /**
     * Static and therefore not serialized; saveConfig relies on it, so a save before restoreConfig
     * passes a null Context to ConfigUtil.
     */
    private static Context ctx = null;
    /**
     * transient keeps Gson from writing this field to the JSON file.
     */
    private final transient String TAG = getClass().getSimpleName();
    /**
     * OS platform name.
     */
    private String osPlatform;
    /**
     * Represents the Android release version (such as 4.1.1, 4.2 and so on).
     */
    private String osVersion;
    /**
     * JSON version.
     */
    private int jsonVersion;
    /**
     * Has shown quick guide.
     */
    private boolean hasShownQuickGuide;
    /**
     * Shopkeeper mode.
     */
    private boolean shopkeeperMode;
    /**
     * Paired Setup Box UUID.
     */
    private String pairedSetupBoxUuid;
    /**
     * Paired Setup Box name.
     */
    private String pairedSetupBoxName;
    /**
     * A list of WheelSizeUsageStat objects.
     */
    private List<WheelSizeUsageStat> wheelSizeUsageStatArray = new ArrayList<WheelSizeUsageStat>();

    /**
     * Cycle computer settings.
     */
    private CycleComputerSettings ccs;

    private Config() {

    }

    public static Config getInstance() {
        return instance;
    }

    /**
     * Restore the configuration of the application:
     * <p>
     * 1) Restore the configuration from the JSON file if not restored yet;
     * <p>
     * 2) If none could be restored or it is invalid, create and save a default configuration.
     */
    public static Config restoreConfig(Context ctx) {
        Config.ctx = ctx;
        // The file is read only on the first call; later calls reuse the loaded instance but still
        // replace the stored Context.
        if (instance == null) {
            instance = ConfigUtil.readConfig(ctx);
        }

        // A missing file, a parse failure, or JSON lacking ccs or the usage list gives a fresh
        // default that is saved at once, overwriting the old file.
        if (instance == null || !instance.isValidConfig()) {
            instance = new Config();
            instance.initDefaultConfig();
            instance.saveConfig();
        }
        return instance;
    }

    public boolean isValidConfig() {
        return ccs != null && wheelSizeUsageStatArray != null;
    }

    public void saveConfig() {
        // Platform and OS version are refreshed on every save, so the stored values reflect the
        // last writer.
        osPlatform = "Android";
        osVersion = Build.VERSION.RELEASE;
        ConfigUtil.saveConfig(ctx, this);
    }

    /**
     * Get the sorted list of WheelSizeUsageStat objects.
     */
    public List<WheelSizeUsageStat> getSortedPopularWheelSizes() {
        // Sorts the stored list in place by WheelSizeUsageStat's natural order and returns that
        // same list, so its order persists into the next save.
        Collections.sort(wheelSizeUsageStatArray);
        return wheelSizeUsageStatArray;
    }

    /**
     * Add usage count to the wheel size specification.
     */
    public void addUsageCount(String wheelSizeGroup, String wheelSizeSpec) {

        // If circumference is used, don't add to popular wheel sizes
        if (Constants.TYRE_SIZE_GROUP_CUSTOM_CIRCUMFERENCE.equals(wheelSizeGroup)) {
            return;
        }

        if (StringUtil.isEmpty(wheelSizeSpec)) {
            return;
        }

        // Find the corresponding wheel size specification
        WheelSizeUsageStat target = null;
        // Exact, case-sensitive match on the spec string, stopping at the first hit, so this
        // method never adds a second entry for the same spec.
        for (WheelSizeUsageStat wss : wheelSizeUsageStatArray) {
            if (wss.getWheelSizeSpec().equals(wheelSizeSpec)) {
                target = wss;
                break;
            }
        }

        // Create and add a WheelSizeUsageStat object to our list
        if (target == null) {
            target = new WheelSizeUsageStat();
            target.setWheelSizeSpec(wheelSizeSpec);
            wheelSizeUsageStatArray.add(target);
        }

        // Only changes memory; the count is persisted when saveConfig is next called.
        target.incrementUseCount();
    }

    // region GETTERS & SETTERS
    public int getJsonVersion() {
        return jsonVersion;
    }

    public void setJsonVersion(int jsonVersion) {
        this.jsonVersion = jsonVersion;
    }

    public boolean getHasShownQuickGuide() {
        return hasShownQuickGuide;
    }

    public void setHasShownQuickGuide(boolean hasShownQuickGuide) {
        this.hasShownQuickGuide = hasShownQuickGuide;
    }

    public boolean isShopkeeperMode() {
        return shopkeeperMode;
    }

    public void setShopkeeperMode(boolean shopkeeperMode) {
        this.shopkeeperMode = shopkeeperMode;
    }

    public String getPairedSetupBoxUuid() {
        return pairedSetupBoxUuid;
    }

    public void setPairedSetupBoxUuid(String pairedSetupBoxUuid) {
        this.pairedSetupBoxUuid = pairedSetupBoxUuid;
    }

    public String getPairedSetupBoxName() {
        return pairedSetupBoxName;
    }

    public void setPairedSetupBoxName(String pairedSetupBoxName) {
        this.pairedSetupBoxName = pairedSetupBoxName;
    }

    public List<WheelSizeUsageStat> getWheelSizeUsageStatArray() {
        return wheelSizeUsageStatArray;
    }

    public void setWheelSizeUsageStatArray(
            List<WheelSizeUsageStat> wheelSizeUsageStatArray) {
        // Stores the caller's list reference, so later changes to that list show up here and in
        // saves.
        this.wheelSizeUsageStatArray = wheelSizeUsageStatArray;
    }

    public CycleComputerSettings getCcs() {
        return ccs;
    }

    public boolean isSetupBoxPaired() {
        // A null or empty UUID means not paired, which is why initDefaultConfig sets it to null.
        return !StringUtil.isEmpty(pairedSetupBoxUuid);

    }

    /**
     * Init the default set of configuration.
     */
    private void initDefaultConfig() {

        setShopkeeperMode(false);
        setPairedSetupBoxUuid(null);

        setWheelSizeUsageStatArray(new ArrayList<WheelSizeUsageStat>());

        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        String language = locale.getLanguage();

        // Example: a locale with language "en" and country "US" or "us" gives IMPERIAL; "en" with
        // "GB" or "es" with "US" gives METRIC.
        Unit unit = "us".equalsIgnoreCase(country) && "en".equals(language) ? Unit.IMPERIAL : Unit.METRIC;

        ccs = new CycleComputerSettings();
        ccs.setUnit(unit);

        // Languages missing from the map, such as "pt", fall back to English.
        Language lng = defaultLanguageMap.get(language);

        if (lng == null) {
            lng = Language.ENGLISH;
        }

        ccs.setLanguage(lng);
    }

    public void logConfig() {
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("\nshopkeeperMode=%s", (shopkeeperMode) ? "true" : "false"));
        sb.append(String.format("\npairedSetupBoxUuid=%s", pairedSetupBoxUuid));

        for (int i = 0; i < wheelSizeUsageStatArray.size(); i++) {
            sb.append(String.format("\nwheelSizeUsageStatArray[%d]=%s", i, wheelSizeUsageStatArray.get(i).toString()));
        }

        // Requires ccs to be non-null, which isValidConfig guarantees for instances kept by
        // restoreConfig.
        sb.append(String.format("\nccs=%s", ccs.toString()));

        return sb.toString();
    }

    /**
     * Get the current mode of operation.
     */
    public String getCurrentMode() {
        // Three results: "Customer Mode" whenever shopkeeper mode is off, otherwise one of the two
        // shopkeeper strings depending on whether a UUID is stored.
        return isShopkeeperMode() ? (isSetupBoxPaired() ? "Shopkeeper Mode Paired" : "Shopkeeper Mode Not Paired") : "Customer Mode";
    }
}

/*
 * Runs the main screen: it connects to a setup box over Bluetooth, sends settings to the cycle
 * computer, and shows connection and update status icons. onCreate restores the config and creates
 * BTService first. On the first launch it opens the quick guide; on later launches it starts a
 * connection. Connecting and updating run in CommunicateActivity, and settings run in
 * SettingsActivity. Their results come back through onActivityResult, which sets updateStatus,
 * restarts the idle-disconnect timer and redraws. A Timer drops the box after an idle period;
 * updates, destruction and disconnect callbacks cancel it, and isUpdatingCycleComputer stops
 * onStop from restarting it mid-update.
 */
package com.raltenia.smartsetup.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltenia.smartsetup.AppConfig;
import com.raltenia.smartsetup.Constants;
import com.raltenia.smartsetup.SmartSetupActivity;
import com.raltenia.smartsetup.bluetooth.BTService;
import com.raltenia.smartsetup.bluetooth.DisconnectDelegate;
import com.raltenia.smartsetup.config.BikeSettings;
import com.raltenia.smartsetup.config.Config;
import com.raltenia.smartsetup.config.CycleComputerSettings;
import com.raltenia.smartsetup.config.TyreSizeLoader;
import com.raltenia.smartsetup.helper.FileUtil;
import com.raltenia.smartsetup.helper.Logger;
import com.raltenia.smartsetup.helper.TrackerHelper;
import com.raltenia.smartsetup.helper.Util;
import com.raltenia.smartsetuplibrary.R;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends SmartSetupActivity implements DisconnectDelegate {

    /**
     * Created in initModel with this activity as its disconnect delegate. Connection state is read
     * through BTService.getInstance() instead.
     */
    private BTService btService;
    private TyreSizeLoader tyreSizeLoader;
    private Config config;
    /**
     * Set by refreshViews the first time the box is seen connected and never cleared here.
     * Afterwards a paired box reconnects with REQUEST_CONNECT instead of a search.
     */
    private boolean hasConnectedAtLeastOnceAfterAppLaunch;

    /**
     * Drives the update icon. Every activity result first resets it to NO_UPDATE_STATUS, and only
     * the REQUEST_UPDATE_CC result sets success or failure.
     */
    private UpdateCycleComputerStatus updateStatus;
    private ImageView connectStatusImageView;
    private ImageView updateStatusImageView;
    private TextView setupBoxName;

    /**
     * Null when no countdown is pending. Its task runs on the Timer's own thread, not the UI
     * thread.
     */
    private Timer autoDisconnectTimer;
    /** Set from the start of an update until its result; the idle timer stays cancelled. */
    private boolean isUpdatingCycleComputer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.i(TAG,"\n\n\n\n--------------------------------------------------------------------------");
        super.onCreate(savedInstanceState);

        // Started before the version and config logging below; onDestroy stops it.
        FileUtil.redirectLogToFile(this);
        logAppAndOsVersion();

        setContentView(R.layout.main_screen);
        connectStatusImageView = (ImageView) findViewById(R.id.connectStatusImage);
        updateStatusImageView = (ImageView) findViewById(R.id.updateStatusImage);
        setupBoxName = (TextView) findViewById(R.id.setupBoxName);

        // Must come before the connect and refresh calls, which use btService and config.
        initModel();
        initBtle();
        Config config = Config.getInstance();
        // The flag is saved before the guide opens, so the guide appears on one launch only, and
        // that launch skips auto-connect.
        if (!config.getHasShownQuickGuide()) {
            config.setHasShownQuickGuide(true);
            config.saveConfig();
            onSelectQuickGuide(null);
        } else {
            connectToSetupBox();
        }
        logLocale();
        TrackerHelper.trackLaunchApp(this);
    }

    private void logAppAndOsVersion(){
        String appVersion = Util.getAppVersion(this);
            Logger.i(TAG, String.format("starting app '%s' version %s in Android OS %s (API Level %d)",
                getResources().getString(R.string.APP_NAME), appVersion,
                Build.VERSION.RELEASE, Build.VERSION.SDK_INT));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen starts the idle countdown, so a connected box is dropped if the user
        // does not return. During an update the update's result starts it.
        if (!isUpdatingCycleComputer)
            createOrRestartTimerToAutoDisconnect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshViews();
    }

    @Override
    protected void onDestroy() {
        // The idle timer and the connection are cancelled and file logging stopped before the
        // superclass tears down.
        cancelAutoDisconnectTimer();
        btService.cancelConnect();
        FileUtil.stopRedirectLogToFile();
        super.onDestroy();
    }

    private void initModel() {
        tyreSizeLoader = new TyreSizeLoader(this);
        config = Config.restoreConfig(this);
        config.logConfig();
        btService = new BTService(this);
        btService.setDisconnectDelegate(this);
        updateStatus = UpdateCycleComputerStatus.NO_UPDATE_STATUS;
    }

    private void initBtle() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * UPDATE_SUCCESSFUL shows a tick, UPDATE_FAILED an exclamation mark, and NO_UPDATE_STATUS
     * hides the update icon.
     */
    static enum UpdateCycleComputerStatus {UPDATE_SUCCESSFUL, UPDATE_FAILED, NO_UPDATE_STATUS};

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than an update result clears an earlier update icon.
        updateStatus = UpdateCycleComputerStatus.NO_UPDATE_STATUS;
        switch (requestCode){
            case Constants.REQUEST_ENABLE_BT: // enable Bluetooth
                // If the user enables Bluetooth, the connection is retried; a refusal only shows a
                // toast.
                if (resultCode == Activity.RESULT_OK)
                    connectToSetupBox();
                else
                    Toast.makeText(this, R.string.BT_NOT_ENABLED, Toast.LENGTH_SHORT).show();
                break;
            case Constants.REQUEST_CONNECT: // connect / reconnect setup box
            case Constants.REQUEST_SEARCH_CONNECT:
                // A timer is started only if the connect activity left the box connected, because
                // createOrRestartTimerToAutoDisconnect checks this.
                createOrRestartTimerToAutoDisconnect();
                break;
            case Constants.REQUEST_UPDATE_CC: // update cycle computer
                // Clearing the flag lets later onStop calls restart the idle timer again.
                isUpdatingCycleComputer = false;
                if (resultCode == Activity.RESULT_OK){
                    updateStatus = UpdateCycleComputerStatus.UPDATE_SUCCESSFUL;
                    // Only a successful update counts the wheel sizes used.
                    updateWheelSizeUsageStats();
                } else {
                    updateStatus = UpdateCycleComputerStatus.UPDATE_FAILED;
                }
                createOrRestartTimerToAutoDisconnect();
                break;
            case Constants.REQUEST_CHANGE_SETTINGS: // settings
                // Other settings result codes leave the connection alone.
                if (resultCode == Constants.RESULT_SHOULD_AUTO_CONNECT){
                    connectToSetupBox();
                }
                break;
        }
        // Runs for every request code, including ones not handled above.
        refreshViews();
    }

    /**
     * Adds a usage count for bike 1's wheel-size group and spec, and bike 2's too when it is
     * enabled, then saves the config.
     */
    private void updateWheelSizeUsageStats(){
        CycleComputerSettings ccs = config.getCcs();
        BikeSettings bike1Settings = ccs.getBikeSettings(0);
        config.addUsageCount(bike1Settings.getWheelSizeGroup(), bike1Settings.getWheelSizeSpec());
        if (ccs.isBike2Enabled()) {
            BikeSettings bike2Settings = ccs.getBikeSettings(1);
            config.addUsageCount(bike2Settings.getWheelSizeGroup(), bike2Settings.getWheelSizeSpec());
        }
        config.saveConfig();
    }

    private void createOrRestartTimerToAutoDisconnect(){
        // Cancelling first keeps at most one countdown pending.
        cancelAutoDisconnectTimer();
        if (isSetupBoxConnected()){
            Logger.d(TAG,"setup box connected");
            // In shopkeeper mode there is no countdown unless AppConfig enables it. Seconds become
            // milliseconds, so a value of 60 schedules 60000 ms.
            if (!config.isShopkeeperMode() || AppConfig.AUTO_DISCONNECT_SHOPKEEPR_MODE_IF_IDLE) {
                autoDisconnectTimer = new Timer();
                autoDisconnectTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        disconnectSetupBox();
                    }
                }, AppConfig.AUTO_DISCONNECT_AFTER_IDLE_SECONDS * 1000);
            }
        }
    }

    private void disconnectSetupBox(){
        // The connection is cancelled on the calling thread, which may be the Timer thread; the
        // view refresh is posted to the UI thread.
        btService.cancelConnect();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshViews();
            }
        });
    }

    private void cancelAutoDisconnectTimer(){
        if (autoDisconnectTimer != null){
            autoDisconnectTimer.cancel();
            // Nulling the field makes repeated calls harmless and lets the next restart create a
            // new Timer.
            autoDisconnectTimer = null;
        }
    }

    public void onSelectCycleComputerSettings(View v) {
        Intent intent = new Intent(this, CcsActivity.class);
        startActivity(intent);
        // CcsActivity is not started for a result, so the update icon is cleared here and hidden
        // when onResume refreshes on return.
        updateStatus = UpdateCycleComputerStatus.NO_UPDATE_STATUS;
    }

    public void onSelectCompatibleModels(View v) {
        // HtmlPagerActivity turns each name into a file in the app's raw resources.
        startHtmlPager(R.string.COMPATIBLE_MODELS, new String[] {"compatible_models.html"});
    }

    public void onSelectQuickGuide(View v){
        startHtmlPager(R.string.QUICK_GUIDE ,
            new String[] {"quick_guide_page_1.html",
                          "quick_guide_page_2.html",
                          "quick_guide_page_3.html",
                          "quick_guide_page_4.html",
                          "quick_guide_page_5.html",
                          "quick_guide_page_6.html",
                          "quick_guide_page_7.html"
            });
    }

    private void startHtmlPager(int titleId, String[] htmlPageNameArray){
        Intent intent = new Intent(this, HtmlPagerActivity.class);
        // The title is resolved to a String here because HtmlPagerActivity reads the extra as a
        // String.
        intent.putExtra(Constants.HTML_PAGER_TITLE, getResources().getString(titleId));
        intent.putExtra(Constants.HTML_PAGE_NAME_ARRAY, htmlPageNameArray);
        startActivity(intent);
    }

    private void startBTSettings(){
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intent);
    }

    public void onSelectConnectSetupBox(View v) {
        connectToSetupBox();
    }

    public void onSelectUpdateCycleComputer(View v) {
        updateCycleComputer();
    }

    public void onSelectDisconnectSetupBox(View v) {
        getConfirmationToDisconnect();
    }

    private void updateCycleComputer() {
        CycleComputerSettings ccs = Config.getInstance().getCcs();
        // validate returns 0 when the settings are valid; otherwise it returns the string id of
        // the alert to show.
        int errorId = ccs.validate();
        if (errorId != 0) {
            Util.popupAlertWithCancel(this, errorId);
        } else {
            // If Bluetooth is off, nothing happens and no message is shown.
            if (!isDeviceReadyToConnectBtleSensors())
                return;
            if (!isSetupBoxConnected()) {
                Util.popupAlertWithCancel(this, R.string.MSG_SETUP_BOX_NOT_CONNECTED);
            } else {
                // Stopped so the idle timer cannot disconnect in the middle of an update.
                // onActivityResult restarts it for request 5, and onStop leaves it until then.
                cancelAutoDisconnectTimer();
                isUpdatingCycleComputer = true;
                Intent intent = new Intent(this, CommunicateActivity.class);
                intent.putExtra(Constants.EXTRA_COMMUNICATE_REQUEST, Constants.REQUEST_UPDATE_CC);
                startActivityForResult(intent, Constants.REQUEST_UPDATE_CC);
            }
        }
    }

    private  void getConfirmationToDisconnect(){
        // Without a connection no dialog appears.
        if (isSetupBoxConnected()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(null);
            Util.setAndLogAlert(TAG, this, alert, R.string.PROMPT_DISCONNECT_SETUP_BOX);
            alert.setCancelable(true);
            alert.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // OK disconnects. Cancel, or dismissing the cancelable dialog, leaves the
                    // connection up.
                    disconnectSetupBox();
                }
            });
            alert.setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    }
            );
            alert.show();
        }
    }

    private boolean isSetupBoxConnected() {
        // Reads the BTService singleton, not the btService field.
        return BTService.getInstance().isSetupBoxConnected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivityForResult(intent, Constants.REQUEST_CHANGE_SETTINGS);
        }

        // Returns true for every item, so none reaches the superclass handler.
        return true;
    }

    private void connectToSetupBox() {
        // Only runs when Bluetooth is enabled and no box is connected; otherwise the call does
        // nothing.
        if (isDeviceReadyToConnectBtleSensors() && !isSetupBoxConnected()) {
            // The connection icon stays hidden until refreshViews runs after the result.
            connectStatusImageView.setVisibility(View.GONE);
            Intent intent = new Intent(this, CommunicateActivity.class);
            Config config = Config.getInstance();
            // REQUEST_CONNECT when the box is paired and either shopkeeper mode is on or a
            // connection was seen this launch; otherwise REQUEST_SEARCH_CONNECT.
            int requestCode = (config.isSetupBoxPaired() && (config.isShopkeeperMode() || hasConnectedAtLeastOnceAfterAppLaunch))?
                    Constants.REQUEST_CONNECT : Constants.REQUEST_SEARCH_CONNECT;
            intent.putExtra(Constants.EXTRA_COMMUNICATE_REQUEST, requestCode);
            // The same code is passed as the extra and as the request code, so onActivityResult
            // sees the kind of connect that was started.
            startActivityForResult(intent, requestCode);
        }
    }

    private boolean isDeviceReadyToConnectBtleSensors(){
        // Readiness means only that Bluetooth is enabled.
        return btService.isBtEnabled();
    }

    private void refreshViews() {
        // The box-name label ends up hidden in both branches; when disconnected, its text is also
        // cleared.
        if (isSetupBoxConnected()) {
            connectStatusImageView.setImageResource(R.drawable.ic_tick);
            hasConnectedAtLeastOnceAfterAppLaunch = true;
            setupBoxName.setVisibility(View.GONE);
        } else {
            connectStatusImageView.setImageResource(R.drawable.ic_exclamation);
            setupBoxName.setText("");
            setupBoxName.setVisibility(View.GONE);
        }
        // The connection icon is made visible again after connectToSetupBox hid it.
        connectStatusImageView.setVisibility(View.VISIBLE);
        switch (updateStatus){
            case UPDATE_SUCCESSFUL:
                updateStatusImageView.setImageResource(R.drawable.ic_tick);
                updateStatusImageView.setVisibility(View.VISIBLE);
                break;
            case UPDATE_FAILED:
                updateStatusImageView.setImageResource(R.drawable.ic_exclamation);
                updateStatusImageView.setVisibility(View.VISIBLE);
                break;
            default:
                updateStatusImageView.setVisibility(View.GONE);
                break;
        }
    }

    private void logLocale(){
        Locale configLocale = getResources().getConfiguration().locale;
        Locale defaultLocale = Locale.getDefault();
        // The configuration locale is passed first, then the JVM default.
        logLocale(configLocale);
        logLocale(defaultLocale);
    }

    private void logLocale(Locale locale){
    }

    @Override
    public void didDisconnect() {
        // Once the box is gone there is nothing left for the timer to drop. The refresh is posted
        // so views are touched only on the UI thread, whichever thread reports the disconnect.
        cancelAutoDisconnectTimer();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshViews();
            }
        });
    }

    public void onSelectSupport(View v){
        try {
            String emailSubject = getResources().getString(R.string.SUPPORT_EMAIL_SUBJECT);
            // The app name is inserted into the subject, which is then URL-encoded as UTF-8.
            // URLEncoder encodes spaces as "+", which mailto does not decode, so they become %20:
            // "Help for App" turns into Help%20for%20App.
            emailSubject = URLEncoder.encode(String.format(emailSubject, getResources().getString(R.string.APP_NAME)), "utf-8").replaceAll("\\+", "%20");
            String urlString = String.format("mailto:support@mail.example?subject=%s", emailSubject);
            Uri uri = Uri.parse(urlString);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e){
            Logger.e(TAG, "error opening support page", e);
        }
    }

}

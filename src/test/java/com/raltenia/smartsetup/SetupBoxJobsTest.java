/*
 * Exercises the setup box jobs end to end against SetupBox instances that the tests switch on and
 * off: pairing, connecting, unpairing, updating the cycle computer and disconnecting. Each job
 * runs as a CommunicateActivity that a screen starts with a communicateRequest number; the helpers
 * run it to its end or to a given status text and hand its result back, after which the main
 * screen's status images show the outcome. The BTService singleton and Config hold the connection
 * and pairing state that the tests assert. The idle disconnect time is a static AppConfig field,
 * saved before each test and restored after, because two tests shorten it to one second.
 */
package com.raltenia.smartsetup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltenia.smartsetup.activity.CommunicateActivity;
import com.raltenia.smartsetup.activity.SettingsActivity;
import com.raltenia.smartsetup.bluetooth.BTService;
import com.raltenia.smartsetup.config.BikeSettings;
import com.raltenia.smartsetup.config.Config;
import com.raltenia.smartsetuplibrary.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import setupbox.SetupBox;

@RunWith(RobolectricTestRunner.class)
public class SetupBoxJobsTest {

    private static final String ADDRESS = "00:11:22:33:44:55";

    private SetupBox box;
    private int idleSeconds;

    @Before
    public void setUp() throws Exception {
        App.restartProcess();
        App.bluetoothOn(true);
        // One box is on by default; tests that need none or two switch it off or add another.
        box = new SetupBox(ADDRESS, SetupBox.NAME).switchOn();
        idleSeconds = AppConfig.AUTO_DISCONNECT_AFTER_IDLE_SECONDS;
    }

    @After
    public void tearDown() {
        AppConfig.AUTO_DISCONNECT_AFTER_IDLE_SECONDS = idleSeconds;
    }

    /** A later launch of the app with the box paired; shopkeeper mode connects without a search. */
    private Activity launchPaired(String address, boolean shopkeeperMode) throws Exception {
        // Uses up the first launch and the guide it starts, so the later launch is not a first
        // one.
        shadowOf(App.launch()).getNextStartedActivity();
        Config config = Config.getInstance();
        config.setPairedSetupBoxUuid(address);
        config.setShopkeeperMode(shopkeeperMode);
        // Saved to file and then the process restarted, so the second launch reads the pairing and
        // the mode back as a real restart would.
        config.saveConfig();
        App.restartProcess();
        return App.launch();
    }

    /** Runs the CommunicateActivity that the screen asked for, to its end. */
    private CommunicateActivity communicate(Activity from, int request) throws Exception {
        CommunicateActivity communicate = App.startNext(from);
        // The started screen must carry the expected request number before it is run to its
        // finish.
        assertEquals(request, communicate.getIntent().getIntExtra("communicateRequest", 0));
        App.finishInto(communicate, from);
        return communicate;
    }

    /** Runs the CommunicateActivity until it shows the message, then closes it with its button. */
    private CommunicateActivity communicateUntil(Activity from, final int messageId) throws Exception {
        final CommunicateActivity communicate = App.startNext(from);
        final TextView status = (TextView) communicate.findViewById(R.id.communicateStatusText);
        // Waits up to 30 s for the status text to match the string resource, then closes the
        // screen with its cancel button; the activity is returned so that its result code can be
        // checked.
        App.await(new Callable<Boolean>() {
            public Boolean call() {
                return status.getText().toString().equals(communicate.getString(messageId));
            }
        }, 30000);
        communicate.findViewById(R.id.cancelButton).performClick();
        App.finishInto(communicate, from);
        return communicate;
    }

    private static String status(Activity main, int imageId) {
        ImageView image = (ImageView) main.findViewById(imageId);
        // Returns the drawable name, such as ic_tick, or "hidden" when the image is not visible.
        return image.getVisibility() == View.VISIBLE ? App.drawableName(image) : "hidden";
    }

    /**
     * Gives bike 1 a wheel size and counters so that the update passes its check for a tyre size,
     * and saves them so the screens read them back.
     */
    private static void validSettings() {
        BikeSettings bike1 = Config.getInstance().getCcs().getBikeSettings(0);
        bike1.setWheelSizeGroup("700C");
        bike1.setWheelSizeSpec("700 x 25C  (25-622)");
        bike1.setCircumferenceMm(2105);
        bike1.setDistanceKm(70000);
        bike1.setTimeMinute(125);
        Config.getInstance().saveConfig();
    }

    @Test
    public void pairsFromSettingsInShopkeeperModeAndTheMainScreenThenConnects() throws Exception {
        Activity main = App.launch();
        shadowOf(main).getNextStartedActivity();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = App.startNext(main);
        // The pairing section shows only with shopkeeper mode on, so the password is entered
        // first.
        App.enterPassword(settings, AppConfig.ACTIVATION_PASSWORD_LIST.get(0));

        settings.findViewById(R.id.pairActionCell).performClick();
        // Request 2 is the one the pair cell sends; the single box found is stored by address and
        // name, and the settings screen sets result 601.
        communicate(settings, 2);

        assertEquals(ADDRESS, Config.getInstance().getPairedSetupBoxUuid());
        assertEquals(SetupBox.NAME, Config.getInstance().getPairedSetupBoxName());
        assertEquals("Paired", ((TextView) settings.findViewById(R.id.pairedDeviceName)).getText().toString());
        assertEquals(601, shadowOf(settings).getResultCode());

        settings.onBackPressed();
        // Going back hands 601 to the main screen, which then starts a request 3 job that connects
        // to the new pairing.
        App.finishInto(settings, main);
        communicate(main, 3);
        assertEquals("ic_tick", status(main, R.id.connectStatusImage));
    }

    @Test
    public void pairingNeedsExactlyOneBox() throws Exception {
        box.switchOff();
        Activity main = App.launch();
        shadowOf(main).getNextStartedActivity();
        // The same intent is started twice: with no box on, the job shows the none-found message,
        // and with two boxes of the same name on, it shows the more-than-one message, ends
        // cancelled and pairs neither.
        Intent pair = new Intent(main, CommunicateActivity.class).putExtra("communicateRequest", 2);
        main.startActivityForResult(pair, 2);
        communicateUntil(main, R.string.MSG_NO_SETUP_BOX_FOUND);

        box.switchOn();
        new SetupBox("66:77:88:99:AA:BB", SetupBox.NAME).switchOn();
        main.startActivityForResult(pair, 2);
        CommunicateActivity communicate = communicateUntil(main, R.string.MSG_MORE_THAN_1_SETUP_BOX_FOUND);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(communicate).getResultCode());
        assertFalse(Config.getInstance().isSetupBoxPaired());
    }

    @Test
    public void searchAndConnectPairsThenConnects() throws Exception {
        // Launched with no paired address and without shopkeeper mode, the launch asks for request
        // 4, which finds the single box, stores its address and connects.
        Activity main = launchPaired("", false);
        communicate(main, 4);
        assertEquals(ADDRESS, Config.getInstance().getPairedSetupBoxUuid());
        assertTrue(BTService.getInstance().isSetupBoxConnected());
        assertEquals("ic_tick", status(main, R.id.connectStatusImage));
    }

    @Test
    public void unpairAsksThenClearsThePairingAndTheConnection() throws Exception {
        // Connects first, so the unpair can be checked to drop the connection as well as the
        // pairing.
        Activity main = launchPaired(ADDRESS, true);
        communicate(main, 3);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = App.startNext(main);
        assertEquals("Unpair setup box", ((TextView) settings.findViewById(R.id.pairActionText)).getText().toString());

        settings.findViewById(R.id.pairActionCell).performClick();
        assertEquals(settings.getString(R.string.PROMPT_UNPAIR_SETUP_BOX), App.latestDialogMessage());
        App.answerDialog(AlertDialog.BUTTON_POSITIVE);

        assertFalse(Config.getInstance().isSetupBoxPaired());
        assertFalse(BTService.getInstance().isSetupBoxConnected());
        assertEquals("Not paired", ((TextView) settings.findViewById(R.id.pairedDeviceName)).getText().toString());
    }

    @Test
    public void aFailedConnectShowsItsMessage() throws Exception {
        // With the box off, the connect job that the launch starts fails; the screen ends
        // cancelled and the connect image shows the exclamation.
        box.switchOff();
        Activity main = launchPaired(ADDRESS, true);
        CommunicateActivity communicate = communicateUntil(main, R.string.MSG_UNABLE_TO_CONNECT_TO_SETUP_BOX);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(communicate).getResultCode());
        assertFalse(BTService.getInstance().isSetupBoxConnected());
        assertEquals("ic_exclamation", status(main, R.id.connectStatusImage));
    }

    @Test
    public void bluetoothOffAsksTheSystemToEnableItAndARefusalShowsAToast() throws Exception {
        App.bluetoothOn(false);
        Activity main = launchPaired(ADDRESS, true);
        // With the adapter off, the launch asks the system to enable Bluetooth instead of starting
        // a job; refusing shows a toast.
        Intent enable = shadowOf(main).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());

        shadowOf(main).receiveResult(enable, Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.BT_NOT_ENABLED), ShadowToast.getTextOfLatestToast());

        App.tap(main, "1. Connect setup box");
        enable = shadowOf(main).getNextStartedActivity();
        // The adapter is turned on before the OK result arrives, so the main screen goes on to a
        // request 3 connect.
        App.bluetoothOn(true);
        shadowOf(main).receiveResult(enable, Activity.RESULT_OK, null);
        communicate(main, 3);
        assertTrue(BTService.getInstance().isSetupBoxConnected());
    }

    @Test
    public void updateSendsTheSettingsAndShowsTheResultAndCountsTheWheelSize() throws Exception {
        Activity main = launchPaired(ADDRESS, true);
        communicate(main, 3);
        validSettings();
        // Taken before the update so it can be compared with the bytes the box received; bytes
        // from index 21 on, the clock, are left out of the comparison.
        byte[] expected = Config.getInstance().getCcs().getBinaryData();

        App.tap(main, "3. Update cycle computer");
        CommunicateActivity communicate = App.startNext(main);
        final TextView status = (TextView) communicate.findViewById(R.id.communicateStatusText);
        App.await(new Callable<Boolean>() {
            public Boolean call() {
                return status.getText().toString().equals("The cycle computer has been updated.");
            }
        }, 15000);
        Button ok = (Button) communicate.findViewById(R.id.cancelButton);
        // On success the cancel button reads OK.
        assertEquals("OK", ok.getText().toString());
        byte[] request = box.lastRequest();
        assertArrayEquals("all but the clock", Arrays.copyOf(expected, 21), Arrays.copyOf(request, 21));

        ok.performClick();
        App.finishInto(communicate, main);
        assertEquals("ic_tick", status(main, R.id.updateStatusImage));
        // A successful update counts one use of bike 1's wheel size, and the wheel size list then
        // shows that size first under its popular sizes heading.
        assertEquals(1, Config.getInstance().getWheelSizeUsageStatArray().get(0).getUseCount());

        App.tap(main, "2. Cycle computer settings");
        Activity settings = App.startNext(main);
        App.tap(settings, "700 x 25C  (25-622)");
        Activity wheelSizes = App.startNext(settings);
        List<String> shown = App.texts(wheelSizes.getWindow().getDecorView());
        assertEquals("700 x 25C  (25-622)", shown.get(shown.indexOf("Popular sizes") + 1));
    }

    @Test
    public void updateNeedsValidSettingsAndAConnectedBox() throws Exception {
        Activity main = launchPaired(ADDRESS, true);
        App.tap(main, "3. Update cycle computer");
        // Without a tyre size, the update tap only shows a dialog.
        assertEquals(main.getString(R.string.MSG_NO_TYRE_SIZE), App.latestDialogMessage());

        validSettings();
        box.switchOff();
        // The connect job that the launch started fails because the box is off, so the later
        // update tap shows the not-connected dialog and starts no screen.
        communicateUntil(main, R.string.MSG_UNABLE_TO_CONNECT_TO_SETUP_BOX);
        App.tap(main, "3. Update cycle computer");
        assertEquals(main.getString(R.string.MSG_SETUP_BOX_NOT_CONNECTED), App.latestDialogMessage());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void updateFailuresShowTheirMessageAndTheExclamation() throws Exception {
        Activity main = launchPaired(ADDRESS, true);
        communicate(main, 3);
        validSettings();

        // A box without a cycle computer leads to the no-cycle-computer message; the update ends
        // cancelled with the exclamation and counts no wheel size use.
        box.setCycleComputerAttached(false);
        App.tap(main, "3. Update cycle computer");
        CommunicateActivity communicate = communicateUntil(main, R.string.MSG_NO_CYCLE_COMPUTER_ATTACHED_TO_SETUP_BOX);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(communicate).getResultCode());
        assertEquals("ic_exclamation", status(main, R.id.updateStatusImage));
        assertTrue(Config.getInstance().getWheelSizeUsageStatArray().isEmpty());

        // the box stops answering and the user leaves the app during the update
        AppConfig.AUTO_DISCONNECT_AFTER_IDLE_SECONDS = 1;
        box.setAnswering(false);
        App.tap(main, "3. Update cycle computer");
        App.stop(main);
        // Waits two seconds, longer than the one-second idle limit, with the main screen stopped;
        // the link must still be up because an update is running, and only the failed receive
        // afterwards closes it.
        Thread.sleep(2000);
        assertTrue("no idle disconnect during the update", BTService.getInstance().isSetupBoxConnected());
        communicateUntil(main, R.string.MSG_RECEIVE_FAIL);
        assertEquals("ic_exclamation", status(main, R.id.updateStatusImage));
        assertFalse("the link that timed out is closed", BTService.getInstance().isSetupBoxConnected());
    }

    @Test
    public void aBoxThatEmulatesTheSetupBoxIsSentHexText() throws Exception {
        // A box under another name is sent the request as hex text, 25 bytes once read back, and
        // the update still succeeds.
        SetupBox emulator = new SetupBox("12:34:56:78:9A:BC", "MACBOOK").switchOn();
        Activity main = launchPaired("12:34:56:78:9A:BC", true);
        communicate(main, 3);
        validSettings();
        App.tap(main, "3. Update cycle computer");
        communicateUntil(main, R.string.MSG_UPDATE_SUCCESSFUL);
        assertTrue(emulator.lastRequestCameAsHexText());
        assertEquals(25, emulator.lastRequest().length);
        assertEquals("ic_tick", status(main, R.id.updateStatusImage));
    }

    @Test
    public void disconnectsOnConfirmationWhenTheBoxDropsTheLinkAndWhenIdle() throws Exception {
        Activity main = launchPaired(ADDRESS, true);
        communicate(main, 3);
        App.tap(main, "4. Disconnect setup box");
        assertEquals(main.getString(R.string.PROMPT_DISCONNECT_SETUP_BOX), App.latestDialogMessage());
        App.answerDialog(AlertDialog.BUTTON_POSITIVE);
        // The confirmed disconnect, a link dropped by the box and the one-second idle limit must
        // each end in the not-connected state within 5 s.
        App.await(notConnected(main), 5000);

        App.tap(main, "1. Connect setup box");
        communicate(main, 3);
        box.dropLink();
        App.await(notConnected(main), 5000);

        AppConfig.AUTO_DISCONNECT_AFTER_IDLE_SECONDS = 1;
        App.tap(main, "1. Connect setup box");
        communicate(main, 3);
        // Right after connecting the tick shows; the idle limit then disconnects with no user
        // action.
        assertEquals("ic_tick", status(main, R.id.connectStatusImage));
        App.await(notConnected(main), 5000);
    }

    /**
     * Holds only when the service reports no connection and the main screen's connect image has
     * switched to the exclamation.
     */
    private static Callable<Boolean> notConnected(final Activity main) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return !BTService.getInstance().isSetupBoxConnected()
                        && status(main, R.id.connectStatusImage).equals("ic_exclamation");
            }
        };
    }
}

package com.raltenia.smartsetup.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.raltenia.smartsetup.AppConfig;
import com.raltenia.smartsetup.Constants;
import com.raltenia.smartsetup.TrackedSmartSetupActivity;
import com.raltenia.smartsetup.bluetooth.BTService;
import com.raltenia.smartsetup.config.Config;
import com.raltenia.smartsetup.helper.FileUtil;
import com.raltenia.smartsetup.helper.Util;
import com.raltenia.smartsetuplibrary.R;

import java.io.File;
import java.util.Date;

public class SettingsActivity extends TrackedSmartSetupActivity {

    private TextView pairedDeviceName;
    private ImageView pairStatusImage;
    private TextView pairActionText;
    private LinearLayout pairingViewGroup;
    private LinearLayout pairActionCell;
    private LinearLayout emailLogFileCell;
    private Switch shopkeeperModeSwitch;
    private LinearLayout shopkeeperSwitchViewGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        getFieldsInView();
        initFieldsInView();

        refreshView();
        // The listener is attached only after refreshView has set the switch from Config, so the
        // initial setChecked cannot open a password prompt. The activity's result is
        // RESULT_SHOULD_NOT_AUTO_CONNECT from here on unless a later step sets another code, such as
        // RESULT_SHOULD_AUTO_CONNECT after a successful pairing.
        addSwitchListeners();
        //assume changes have been made:
        setResult(Constants.RESULT_SHOULD_NOT_AUTO_CONNECT);
    }

    //**************************************************************************************************
    private void getFieldsInView() {
        //switch:
        shopkeeperModeSwitch = (Switch)findViewById(R.id.shopkeeperModeSwitch);

        //other controls:
        shopkeeperSwitchViewGroup = (LinearLayout)findViewById(R.id.shopkeeperSwitchViewGroup);
        pairingViewGroup = (LinearLayout)findViewById(R.id.pairingViewGroup);
        pairActionCell = (LinearLayout)findViewById(R.id.pairActionCell);
        emailLogFileCell = (LinearLayout)findViewById(R.id.emailLogFileCell);
        pairedDeviceName = (TextView)findViewById(R.id.pairedDeviceName);
        pairStatusImage = (ImageView)findViewById(R.id.pairStatusImage);
        pairActionText = (TextView)findViewById(R.id.pairActionText);
    }

    //**************************************************************************************************
    private void initFieldsInView() {
        //copyright notice
        TextView copyrightTextView = (TextView)findViewById(R.id.copyright_notice_textView);
        copyrightTextView.setText("\u00a9 2014 Example Company");

        // The log-file cell is hidden for every configuration, regardless of shopkeeper mode.
        emailLogFileCell.setVisibility(LinearLayout.GONE);

        //about section
        TextView aboutSectionTextView = (TextView)findViewById(R.id.aboutSectionTextView);
        // The heading is the ABOUT string and the APP_NAME string joined by a single space.
        aboutSectionTextView.setText(String.format("%s %s", getResources().getString(R.string.ABOUT),
                getResources().getString(R.string.APP_NAME)));

        TextView appVersionTextView = (TextView)findViewById(R.id.appVersionTextView);
        appVersionTextView.setText(Util.getAppVersion(this));
    }

    //**************************************************************************************************
    private void addSwitchListeners() {
        shopkeeperModeSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // setChecked fires this listener synchronously, so refreshView raises
                        // disableSwitchListener around its own setChecked call. Without that,
                        // every refresh would re-trigger the prompt or confirmation below.
                        if (!disableSwitchListener) {
                            // Read the switch's new state; by now it already shows what the user
                            // asked for, not what Config holds.
                            if (shopkeeperModeSwitch.isChecked()) {
                                //user is switching on shopkeeper mode
                                if (AppConfig.NEED_PASSWORD_TO_ACTIVATE_SHOPKEEPER_MODE) {
                                    //user enters password to activate shopkeeper mode
                                    promptForPassword();
                                } else {
                                    //enable shopkeeper mode w/o password
                                    enableShopkeeperMode(true);
                                }
                            } else {
                                //user is switching off shopkeeper mode
                                if (AppConfig.NEED_PASSWORD_TO_ACTIVATE_SHOPKEEPER_MODE) {
                                    //get user to confirm that mode would be disabled
                                    getConfirmationToDisableShopkeeperMode();
                                } else {
                                    //disable shopkeeper mode w/o confirmation
                                    enableShopkeeperMode(false);
                                }
                            }
                        }
                    }
                }
        );

        pairActionCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Config config = Config.getInstance();
                // A paired box turns this cell into an unpair action. Pairing only starts from the
                // unpaired state.
                if (config.isSetupBoxPaired()) {
                    //user is unpairing, so get confirmation
                    getConfirmationToUnpair();
                    return;
                }

                //otherwise do the pairing...
                //but only if BT is enabled:
                if (BTService.getInstance().isBtEnabled()) {
                    // With Bluetooth disabled the tap does nothing and shows no message.
                    startPairing();
                }
            }
        });

        emailLogFileCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailLogFile();
            }
        });
    }

    //**************************************************************************************************
    private boolean disableSwitchListener;

    //**************************************************************************************************
    private void startPairing() {
        Intent intent = new Intent(this, CommunicateActivity.class);
        // REQUEST_PAIR must match the check in onActivityResult, or the pairing outcome is never
        // applied to the view or the result.
        intent.putExtra(Constants.EXTRA_COMMUNICATE_REQUEST, Constants.REQUEST_PAIR);
        startActivityForResult(intent, Constants.REQUEST_PAIR);

        setResult(Constants.RESULT_SHOULD_NOT_AUTO_CONNECT);
    }

    //**************************************************************************************************
    private void refreshView() {
        //display the view according to the shopkeeper mode and pairing state:
        Config config = Config.getInstance();
        // Config is the source of truth here. The switch and the pairing section are always
        // rebuilt from it, which is how cancelled dialogs put the switch back.
        if (config.isShopkeeperMode()) {
            // The flag keeps this programmatic change from running the listener's password or
            // confirmation logic.
            changeShopkeeperModeWithoutFiringChangeListener(true);

            // Once the mode is on, the switch may be hidden, and then the user has no way to turn
            // the mode off from this screen.
            if(AppConfig.HIDE_ON_OFF_SWITCH_AFTER_ENABLE_SHOPKEEPER_MODE){
                //don't show shopkeeper switch:
                shopkeeperSwitchViewGroup.setVisibility(LinearLayout.GONE);
            } else {
                //ok to show shopkeeper switch:
                shopkeeperSwitchViewGroup.setVisibility(LinearLayout.VISIBLE);
            }

            //pairing:
            pairingViewGroup.setVisibility(LinearLayout.VISIBLE);
            if (config.isSetupBoxPaired()) {
                //paired:
                pairedDeviceName.setText(getResources().getString(R.string.PAIRED));
                pairStatusImage.setImageResource(R.drawable.ic_tick);
                pairActionText.setText(getResources().getString(R.string.UNPAIR_SETUP_BOX));
            } else {
                //not paired:
                pairedDeviceName.setText(getResources().getString(R.string.NOT_PAIRED));
                pairStatusImage.setImageResource(R.drawable.ic_exclamation);
                pairActionText.setText(getResources().getString(R.string.PAIR_SETUP_BOX));
            }

        } else {
            changeShopkeeperModeWithoutFiringChangeListener(false);
            // The pairing controls exist only in shopkeeper mode.
            pairingViewGroup.setVisibility(LinearLayout.GONE);
        }
    }

    //**************************************************************************************************
    private void changeShopkeeperModeWithoutFiringChangeListener(boolean newMode) {
        //switch on the flag to disable processing in the listener method:
        disableSwitchListener = true;

        //call the method which may fire the listener, but it won't do anything:
        shopkeeperModeSwitch.setChecked(newMode);

        //switch off the flag to enable processing in the listener method:
        disableSwitchListener = false;
    }

    //**************************************************************************************************
    private void promptForPassword() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getResources().getString(R.string.ACTIVATE_SHOPKEEPER_MODE));
        Util.setAndLogAlert(TAG, this, alert, R.string.PROMPT_ENTER_ACTIVATION_PASSWORD);
        // Not cancelable, so the dialog closes only through OK, Cancel or the Done key. Each of
        // those either verifies the password or calls refreshView, which keeps the switch in step
        // with Config.
        alert.setCancelable(false);

        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        // TYPE_CLASS_TEXT must be combined with the password variation for the characters to be
        // masked.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        alert.setView(input);
        alert.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                verifyPasswordAndChangeMode(value);
            }
        });

        alert.setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                refreshView();
            }
        });

        //the "done" key on the keyboard closes the dialog and checks the password as well:
        final AlertDialog dialog = alert.show();
        // The listener is attached after show() because it needs the dialog instance to dismiss
        // it.
        input.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //indicate whether the event has been consumed i.e. handled already:
                boolean rv = false;
                // Only the Done action is consumed. Returning false for other actions leaves them
                // to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    dialog.dismiss();
                    verifyPasswordAndChangeMode(input.getText().toString());
                    rv = true;
                }
                return rv;
            }
        });
    }

    //**************************************************************************************************
    private void getConfirmationToUnpair() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(null);
        Util.setAndLogAlert(TAG, this, alert, R.string.PROMPT_UNPAIR_SETUP_BOX);
        // Not cancelable, so one of the two buttons always runs and calls refreshView.
        alert.setCancelable(false);
        alert.setPositiveButton(getResources().getString(R.string.UNPAIR_DEVICE), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //remove the paired device UUID from the system configuration:
                Config config = Config.getInstance();
                // Config is updated before refreshView, which reads the pairing state back from
                // Config.
                config.setPairedSetupBoxUuid("");
                config.saveConfig();

                //stop the bluetooth connection if it happens to be running:
                BTService.getInstance().cancelConnect();

                // Once the unpaired state is saved, the view switches the cell to "pair".
                refreshView();

                setResult(Constants.RESULT_SHOULD_NOT_AUTO_CONNECT);
            }
        });

        alert.setNegativeButton(getResources().getString(R.string.KEEP_DEVICE), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                refreshView();
            }
        });
        alert.show();
    }

    //**************************************************************************************************
    private void getConfirmationToDisableShopkeeperMode() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(null);
        Util.setAndLogAlert(TAG, this, alert, R.string.PROMPT_DISABLE_SHOPKEEPER_MODE);

        // Not cancelable, so the switch is always either applied or restored by one of the
        // buttons.
        alert.setCancelable(false);

        alert.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //the view is refreshed inside this method:
                enableShopkeeperMode(false);
            }
        });

        alert.setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //put the switch back as per the un-changed config:
                refreshView();
            }
        });
        alert.show();
    }

    //**************************************************************************************************
    private void emailLogFile() {
        File logFile = FileUtil.getLogFile(this);

        // When the log file does not exist, nothing happens and no message is shown.
        if (logFile.exists()) {
            String to = AppConfig.EMAIL_TO;
            String subject = "SmartSetup android app log file";
            String message = String.format("app log file as at %s\nfile size %s\n%s",
                    Util.formatDateTime(new Date()),Util.formatFileSize(logFile.length()),
                    logFile.getAbsolutePath());
            Intent email = new Intent(Intent.ACTION_SEND);
            // EXTRA_EMAIL takes an array of addresses, even for a single recipient.
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{ to});
            email.putExtra(Intent.EXTRA_SUBJECT, subject);
            email.putExtra(Intent.EXTRA_TEXT, message);
            email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logFile));

            //need this to prompt email clients only
            email.setType("text/plain");
            email.setType("message/rfc822");

            startActivity(Intent.createChooser(email, "Choose an app to send email"));
        }

    }

    //**************************************************************************************************
    private void verifyPasswordAndChangeMode(String userEnteredPassword) {
        // A wrong password leaves the switch showing "on" until refreshView resets it from the
        // unchanged config.
        if (userEnteredPassword != null &&
                AppConfig.ACTIVATION_PASSWORD_LIST.contains(userEnteredPassword)) {
            //all ok... change mode as requested:
            enableShopkeeperMode(true);

        } else {
            //show message and take no action:
            Util.popupAlertWithCancel(this, R.string.MSG_INCORRECT_ACTIVATION_PASSWORD);

            //then set the field as per the un-changed config:
            refreshView();
        }
    }

    private void enableShopkeeperMode(boolean mode) {
        Config config = Config.getInstance();
        // Config is changed and saved before refreshView, so the redrawn switch and pairing
        // section show the new mode.
        config.setShopkeeperMode(mode);
        config.saveConfig();

        refreshView();

        // Only disabling sets the result here. Enabling keeps whatever result code was already
        // set.
        if (!mode) {
            setResult(Constants.RESULT_SHOULD_NOT_AUTO_CONNECT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both outcomes refresh the view, because the pairing state may have changed either way.
        // Only RESULT_OK upgrades the result to RESULT_SHOULD_AUTO_CONNECT.
        if (requestCode == Constants.REQUEST_PAIR) {
            if (resultCode == Activity.RESULT_OK) {
                refreshView();
                setResult(Constants.RESULT_SHOULD_AUTO_CONNECT);
            } else {
                refreshView();
            }
        }
    }
}

/*
 * Drives the quick-charge screen: it inflates the layout, restores each option checkbox from
 * PreferenceStore and writes every later toggle back under its PrefKeys key. A battery broadcast
 * receiver is registered in onResume and removed in onPause and onDestroy. From the plug type and
 * the active flag it picks one of three UI states (active, inactive or not charging), then
 * refreshes the battery gauge and the remaining-time text. The start button flips the active flag.
 * Starting needs overlay permission on Android M and above, then starts FilterOverlayService and
 * applies each checked option; stopping restores master sync and stops that service. The
 * ultra-fast option is confirmed by a background root check whose result sets the checkbox again.
 */
package com.bridavel.quickcharge.tab;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridavel.quickcharge.BackgroundTaskKiller;
import com.bridavel.quickcharge.R;
import com.bridavel.quickcharge.core.ChargeMonitorService;
import com.bridavel.quickcharge.core.FilterOverlayService;
import com.bridavel.quickcharge.core.ModeController;
import com.bridavel.quickcharge.core.PrefKeys;
import com.bridavel.quickcharge.core.PreferenceStore;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ldoublem.loadingviewlib.view.LVBattery;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Views are looked up once in onCreateView, and every receiver callback and listener reads these
 * fields, so they are set before the receiver is registered in onResume.
 */
public class QuickChargeFragment  extends Fragment   {
    /**
     * Seconds left until full, as last computed by updateRemainingTime; only that method reads or
     * writes it.
     */
    private double remainingSeconds;
    private ModeController modeController;
    private PreferenceStore prefs;
    private LVBattery batteryView;
    private AdView adView;
    /**
     * True while a quick-charge session runs. It is loaded from chargerStatusKey in onCreateView,
     * set by the start button, and cleared by showNotCharging when no AC or USB plug is reported.
     */
    private boolean active = false;
    private TextView remainingTimeText;
    private TextView remainingText;
    private TextView statusText;
    private Button startButton;
    private Button boosterButton;
    private CardView boostCard;
    private CheckBox ultraFastCheck;
    private CheckBox ultraDarkCheck;
    private CheckBox gpsCheck;
    private CheckBox bluetoothCheck;
    private CheckBox syncCheck;
    private CheckBox sensorCheck;
    private CheckBox smartChargeCheck;
    private FrameLayout bannerFrame;

    /**
     * Most recent root check started by the ultra-fast checkbox, kept so onDestroy can cancel it
     * while it is still running.
     */
    RootCheckTask rootTask;

    /**
     * Estimates time to full as if charging were linear over maxTime: mode 1 allows 2 hours, any
     * other mode 4 hours. Example with mode 1, charged 80 and maxLoad 100: (1 - 0.8) * 7200 = 1440
     * s, giving hour 0 and min 24. The receiver passes the raw battery level and scale, so maxLoad
     * is the battery scale.
     */
    private void updateRemainingTime(double charged, double maxLoad, int mode) {
        int maxTime;
        switch (mode) {
            case 1:
                maxTime = 60 * 60 * 2;
                break;
            default:
                maxTime = 60 * 60 * 4;
                break;
        }
        remainingSeconds = (1.0 - charged * 1.0 / maxLoad) * maxTime;
        // Whole hours are truncated, then the seconds left within the hour become whole minutes;
        // anything under a minute is dropped. For 3700 s: hour 1, hourPart 100, min 1.
        int hour = (int) (remainingSeconds / (60.0 * 60));
        int hourPart = (int) (remainingSeconds % (60 * 60));
        int min = hourPart / 60;
        Log.d("wwq", "hour: " + hour + "    \nmin: " + min);
        // Only the two numbers are wrapped in green font tags; Html.fromHtml turns the markup into
        // styled text for the TextView.
        String text = "<font color='#03aa5a'>" + hour + "</font> H <font color='#03aa5a'>" + min + "</font> M";
        remainingTimeText.setText(Html.fromHtml(text));
    }

    /**
     * Handles ACTION_BATTERY_CHANGED. It updates the remaining time, chooses the UI state from the
     * plug type and the active flag, and finally sets the gauge value.
     */
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // level is read as a float so level / scale is a fractional division: level 45 with
            // scale 100 gives 0.45 * 100 = 45.
            float level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int percentage = (int) (level / scale * 100.0F);
            int mSystemLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int maxLevel = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // The log only runs when both extras are present and the scale is positive.
            if (mSystemLevel >= 0 && maxLevel > 0)
                Log.e("%", "" + mSystemLevel * 100 / maxLevel);
            // Mode 1 is always passed here, so the estimate uses the 2-hour full-charge time.
            updateRemainingTime(mSystemLevel, maxLevel, 1);
            String chargerType = "UNKNOWN";
            // EXTRA_PLUGGED is 0 when unplugged; only AC and USB are matched, so any other value,
            // wireless included, leaves chargerType as UNKNOWN.
            switch (intent.getIntExtra(android.os.BatteryManager.EXTRA_PLUGGED, 0)) {
                case BatteryManager.BATTERY_PLUGGED_AC:
                    chargerType = "AC";
                    // On a charger the numeric label on the gauge is hidden; showNotCharging turns
                    // it back on.
                    batteryView.setShowNum(false);
                    if (active) {
                        showActiveState();
                    } else {
                        showInactiveState();
                    }
                    break;

                case BatteryManager.BATTERY_PLUGGED_USB:
                    chargerType = "USB";
                    batteryView.setShowNum(false);

                    if (active){
                        showActiveState();//充电
                    }else {
                        showInactiveState();
                    }

                    break;
            }
            // Not charging overrides the other states: the start button is disabled and any
            // running session flag is cleared.
            if (chargerType.equals("UNKNOWN")){
                showNotCharging();
            }

            /*
            * 电量存在变化则及时更新电量
            * */
                batteryView.setValue(percentage);


        }

    };


    /**
     * Puts the screen in running mode: animates the gauge, locks every option checkbox so settings
     * cannot change mid-session, turns the start button into a red stop button and shows the
     * remaining-time texts.
     */
    private void showActiveState() {
        batteryView.startAnim();
        statusText.setText(getString(R.string.active_status));
        ultraDarkCheck.setEnabled(false);
        ultraFastCheck.setEnabled(false);
        gpsCheck.setEnabled(false);
        bluetoothCheck.setEnabled(false);
        smartChargeCheck.setEnabled( false);
        syncCheck.setEnabled(false);
        sensorCheck.setEnabled(false);
        startButton.setBackgroundColor(Color.parseColor("#D50000"));
        startButton.setText(getString(R.string.stop));
        startButton.setTextColor(Color.parseColor("#ffffff"));
        startButton.setEnabled(true);
        remainingText.setVisibility(View.VISIBLE);
        remainingTimeText.setVisibility(View.VISIBLE);
    }

    /**
     * Counterpart of showActiveState for a plugged-in but idle phone: options become editable
     * again, the button reads start on green, and the remaining-time texts are removed from layout
     * with GONE.
     */
    private void showInactiveState() {
        batteryView.stopAnim();
        statusText.setText(getString(R.string.not_active_status));
        ultraDarkCheck.setEnabled(true);
        ultraFastCheck.setEnabled(true);
        gpsCheck.setEnabled(true);
        bluetoothCheck.setEnabled(true);
        syncCheck.setEnabled(true);
        smartChargeCheck.setEnabled( true);
        sensorCheck.setEnabled(true);
        startButton.setBackgroundColor(Color.parseColor("#00E676"));
        startButton.setText(getString(R.string.start_quick_charge));
        startButton.setTextColor(Color.parseColor("#000000"));
        startButton.setEnabled(true);
        remainingTimeText.setVisibility(View.GONE);
        remainingText.setVisibility(View.GONE);
    }
    /**
     * Used when no AC or USB plug is reported. Only the in-memory active flag is cleared here; the
     * stored charger-status flag is not written. The start button is disabled so a session cannot
     * start without a charger.
     */
    private void showNotCharging(){
        if (active){
            active = false;
        }
        ultraDarkCheck.setEnabled(true);
        ultraFastCheck.setEnabled(true);
        gpsCheck.setEnabled(true);
        bluetoothCheck.setEnabled(true);
        syncCheck.setEnabled(true);
        smartChargeCheck.setEnabled( true);
        sensorCheck.setEnabled(true);
        batteryView.setShowNum(true);
        batteryView.stopAnim();
        statusText.setText(getString(R.string.not_charging));
        startButton.setBackgroundColor(Color.parseColor("#D50000"));
        startButton.setText(getString(R.string.not_charg));
        startButton.setTextColor(Color.parseColor("#ffffff"));
        startButton.setEnabled(false);
        remainingTimeText.setVisibility(View.GONE);
        remainingText.setVisibility(View.GONE);
    }

    /**
     * Looks for a file named su in each directory of the process PATH, split on ':', and returns
     * true on the first hit.
     */
    public static boolean isSuAvailable() {
        String processPath = System.getenv("PATH");
        for (String pathElement : processPath.split(":")) {
            if (new File(pathElement, "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs 'su -c id' and reads only the first line of its output; the result is true only when
     * that line contains uid=0, meaning the command ran as root. No su on PATH, no output, an
     * exception or any other uid all give false. It blocks on readLine, so it is called from
     * RootCheckTask rather than the main thread.
     */
    public static boolean isRootGranted() {
        if (isSuAvailable()) {
            Process process = null;
            try {
                process = Runtime.getRuntime().exec(new String[]{"su", "-c", "id"});
                String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
                if (null == line) {
                    return false;
                }
                if (line.toLowerCase().contains("uid=0")) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            } finally {
                if (null != process) {
                    // Runs in every path, the early returns included, so the su process is not
                    // left behind.
                    process.destroy();
                }
            }
        }
        return false;
    }

    /**
     * Works in this order: find views, set the click and help listeners, restore checkbox states
     * from prefs, then attach change listeners. Because the checked states are restored before the
     * change listeners exist, the restore neither writes prefs back nor starts a root check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_qcharge, container, false);
        modeController = new ModeController();
        prefs = new PreferenceStore(getContext());
        batteryView = (LVBattery) view.findViewById(R.id.lv_battery);
        ultraFastCheck = (CheckBox) view.findViewById(R.id.ultra_fast_check);
        ultraDarkCheck = (CheckBox) view.findViewById(R.id.ultra_dark_check);
        gpsCheck = (CheckBox) view.findViewById(R.id.gps_check);
        bluetoothCheck = (CheckBox) view.findViewById(R.id.bluetooth_check);
        syncCheck = (CheckBox) view.findViewById(R.id.sync_check);
        sensorCheck = (CheckBox) view.findViewById(R.id.sensor_check);
        CheckBox notifyModeCheckbox = (CheckBox) view.findViewById(R.id.notification_check);
        remainingTimeText = (TextView) view.findViewById(R.id.tv_remaining_time);
        remainingText = (TextView) view.findViewById(R.id.tv_remaining);




        statusText = (TextView) view.findViewById(R.id.status_text);
        boostCard = (CardView) view.findViewById(R.id.boost_cv);
        startButton = (Button) view.findViewById(R.id.start_quick_charge_button);
        boosterButton = (Button) view.findViewById(R.id.button_booster);
        smartChargeCheck = (CheckBox) view.findViewById(R.id.smart_charge_check);
        bannerFrame = ( FrameLayout) view.findViewById(R.id.frame_banner);

        // The card and the booster button share one behaviour: open the booster package's launcher
        // intent if it is installed, otherwise open its market details page.
        boostCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager manager = getActivity().getPackageManager();
                try {
                    Intent i = manager.getLaunchIntentForPackage("com.bridavel.booster");
                    if (i == null)
                        throw new PackageManager.NameNotFoundException();
                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                    startActivity(i);
                } catch (PackageManager.NameNotFoundException e) {
                    // Starting the market: URI throws when no app can handle it, which falls
                    // through to the toast.
                    try {   // play store installed?
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("market://details?id=" + "com.bridavel.booster"));
                        startActivity(i);
                    } catch (Exception e2) {
                        Toast.makeText(getActivity(), "Play Store not installed :(", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // Same behaviour as the boost card above; a change to one handler needs the same change in
        // the other.
        boosterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager manager = getActivity().getPackageManager();
                try {
                    Intent i = manager.getLaunchIntentForPackage("com.bridavel.booster");
                    if (i == null)
                        throw new PackageManager.NameNotFoundException();
                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                    startActivity(i);
                } catch (PackageManager.NameNotFoundException e) {
                    try {   // play store installed?
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("market://details?id=" + "com.bridavel.booster"));
                        startActivity(i);
                    } catch (Exception e2) {
                        Toast.makeText(getActivity(), "Play Store not installed :(", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        final ImageView ultraDarkHelpImageView = (ImageView) view.findViewById(R.id.filter_help);
        ImageView ultraFastHelpImageView = (ImageView) view.findViewById(R.id.ultra_fast_help);
        ImageView gpsHelpImageView = (ImageView) view.findViewById(R.id.gps_help);
        ImageView bluetoothHelpImageView = (ImageView) view.findViewById(R.id.bluetooth_help);
        final ImageView syncHelpImageView = (ImageView) view.findViewById(R.id.sync_help);
        final ImageView autoRotateHelpView = (ImageView) view.findViewById(R.id.rotate_help);
        ImageView notifyHelpImageView = (ImageView) view.findViewById(R.id.notification_help);
        ImageView smartChargeHelpImageView = (ImageView) view.findViewById(R.id.smart_charge_help);
        // Each help icon opens the shared help dialog with its own title string, body string and
        // icon.
        autoRotateHelpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog(getString(R.string.rotation_text), getString(R.string.rotate_helptext), R.drawable.ic_screen_rotation);
            }
        });
        syncHelpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog(getString(R.string.sync_label), getString(R.string.sync_texthelp), R.drawable.ic_sync);
            }
        });
        bluetoothHelpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog(getString(R.string.bluetooth_label), getString(R.string.bluetooth_helptext), R.drawable.ic_bluetooth);
            }
        });
        gpsHelpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog(getString(R.string.gps_label), getString(R.string.gps_helptext), R.drawable.ic_apps);
            }
        });
        ultraFastHelpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              showHelpDialog(getString(R.string.ultra_fast_label), getString(R.string.ultra_mode_help), R.drawable.ic_power_settings_new);
            }
        });
        ultraDarkHelpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog(getString(R.string.dark_filter), getString(R.string.dark_filter_helptext), R.drawable.ic_filter_tilt_shift);
            }
        });
        notifyHelpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog(getString(R.string.motification_n), getString(R.string.notify_helptext), R.drawable.ic_power);
            }
        });
        smartChargeHelpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             showHelpDialog(getString(R.string.smart_charge_title), getString(R.string.smart_charge_content_text), R.drawable.ic_screen_lock_portrait);
            }
        });

        //读取设置
        notifyModeCheckbox.setChecked(prefs.getFlag(PrefKeys.notifyModeKey, false));
        // Defaults differ per option when nothing is stored: GPS, sync, Bluetooth and sensor start
        // checked, the others unchecked.
        ultraDarkCheck.setChecked(prefs.getFlag(PrefKeys.ultraDarkFilterKey, false));
        ultraFastCheck.setChecked(prefs.getFlag(PrefKeys.ultraFastModeKey, false));
        // Restores whether a session was running; the first battery broadcast then draws the
        // matching state.
        active = prefs.getFlag(PrefKeys.chargerStatusKey, false);
        gpsCheck.setChecked(prefs.getFlag(PrefKeys.gpsCheckKey, true));
        syncCheck.setChecked(prefs.getFlag(PrefKeys.syncCheckKey, true));
        bluetoothCheck.setChecked(prefs.getFlag(PrefKeys.btCheckKey, true));
        sensorCheck.setChecked(prefs.getFlag(PrefKeys.sensorCheckKey, true));
        smartChargeCheck.setChecked(prefs.getFlag(PrefKeys.smartChargeCheckKey, false));
        // 智能充电
        smartChargeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Persists the new state under its own key; no other action is taken on toggle.
                prefs.putFlag(PrefKeys.smartChargeCheckKey, b);
            }
        });
        // a. 通知
        notifyModeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                prefs.putFlag(PrefKeys.notifyModeKey, b);
            }
        });
        // d. gps功能
        gpsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                prefs.putFlag(PrefKeys.gpsCheckKey, b);
            }
        });
        //sync
        syncCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    prefs.putFlag(PrefKeys.syncCheckKey, b);
            }
        });

        //bluetooth
        bluetoothCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    prefs.putFlag(PrefKeys.btCheckKey, b);
            }
        });
        sensorCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // On Android M and above, writing the auto-rotate setting needs the write-settings
                // permission, so a tick is kept only when canWrite is true.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                   if(b) {
                       if (Settings.System.canWrite(getActivity())) {
                           prefs.putFlag(PrefKeys.sensorCheckKey, true);
                           // The box is already checked, so this call changes nothing and does not
                           // fire the listener again.
                           sensorCheck.setChecked(true);
                       } else {
                           // Unchecking fires this listener again with false, which stores false;
                           // the system screen for granting the permission is then opened.
                           sensorCheck.setChecked(false);

                           Intent goToSettings = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                           goToSettings.setData(Uri.parse("package:" + getContext().getPackageName()));
                           goToSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                           startActivity(goToSettings);
                       }
                   }else{
                      prefs.putFlag(PrefKeys.sensorCheckKey, false);
                   }
                } else {
                    // Before M no runtime permission is checked, so the value is stored as given.
                    prefs.putFlag(PrefKeys.sensorCheckKey, b);
                }
            }
         });
        // b. 超快模式，需要root
        ultraFastCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The flag is stored as true at once while the root check runs in the background.
                // If root is missing, onPostExecute unchecks the box, which re-enters here with
                // false and stores false.
                if(b) {
                    try {
                        rootTask = new RootCheckTask();
                        rootTask.execute();
                        prefs.putFlag(PrefKeys.ultraFastModeKey, true);
                    } catch (Exception e) {
                        // If starting the task throws, the option is turned off both on screen and
                        // in prefs.
                        ultraFastCheck.setChecked(false);
                        prefs.putFlag(PrefKeys.ultraFastModeKey, false);
                    }
                }else {
                    ultraFastCheck.setChecked(false);
                    prefs.putFlag(PrefKeys.ultraFastModeKey, false);
                }
            }
        }) ;
        // c. 超级变暗
        ultraDarkCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                prefs.putFlag(PrefKeys.ultraDarkFilterKey, b);
            }
        });
        // 开始充电按钮
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not active means start a session; active means stop it and reach
                // showInactiveState at the end.
                if (!active) {
                    // For Android M and above
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        // The overlay service needs draw-over-apps permission on M and above;
                        // without it no session starts.
                        if (Settings.canDrawOverlays(getContext())) {
                            // The UI and the stored flag are updated before any service starts, so
                            // the next battery broadcast keeps the running state.
                            showActiveState();
                            active = true;

                            prefs.putFlag(PrefKeys.chargerStatusKey, true);
                            getContext().startService(new Intent(getContext(), FilterOverlayService.class));

                            // Ultra-fast mode passes mode 2 to both the controller and the stored
                            // current mode, starts ChargeMonitorService and deducts 3 credits
                            // through the store.
                            if (ultraFastCheck.isChecked()) {
                                modeController.applyMode(2);
                                prefs.setCurrentMode(2);
                                getContext().startService(new Intent(getContext(), ChargeMonitorService.class));
                                prefs.deductCredits(3);
                            }
                            if (bluetoothCheck.isChecked()) {
                                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                // Errors from the adapter are printed and ignored so the remaining
                                // options still run.
                                try {
                                    if (mBluetoothAdapter.isEnabled()) {
                                        mBluetoothAdapter.disable();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            //sync
                            if (syncCheck.isChecked()) {
                                // Turns off global auto-sync; the stop branch below turns it back
                                // on whether or not this box was checked.
                                ContentResolver.setMasterSyncAutomatically(false);
                            }
                            //gps;
                            if (gpsCheck.isChecked()) {
                                try {
                                    // The gps option runs BackgroundTaskKiller with the activity
                                    // manager; a failure is printed and the session carries on.
                                    BackgroundTaskKiller.killBackgroundTasks((ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            //sensor
                            if (sensorCheck.isChecked()) {
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (Settings.System.canWrite(getActivity())) {
                                        // Writing 0 turns off auto-rotation; it is skipped without
                                        // notice if the write permission was revoked after the box
                                        // was ticked.
                                        Settings.System.putInt(getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                                    }
                                }
                            }
                            // Returning skips the showInactiveState call at the end, which would
                            // undo the running UI.
                            return;
                        }
                        else {// other
                            // Without permission the session stays off, and the system
                            // overlay-permission screen is opened with request code 1234.
                            active = false;
                            // ask for setting
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
                            startActivityForResult(intent, 1234);
                        }
                    }
                    // Below Android M
                    else {
                        // Before M, overlays need no runtime grant, so the same start steps run
                        // directly.
                        showActiveState();
                        active = true;

                        prefs.putFlag(PrefKeys.chargerStatusKey, true);
                        getContext().startService(new Intent(getContext(), FilterOverlayService.class));

                        if (ultraFastCheck.isChecked()) {
                            modeController.applyMode(2);
                            prefs.setCurrentMode(2);
                            getContext().startService(new Intent(getContext(), ChargeMonitorService.class));
                            prefs.deductCredits(3);
                        }
                        if (bluetoothCheck.isChecked()) {
                            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            try {
                                if (mBluetoothAdapter.isEnabled()) {
                                    mBluetoothAdapter.disable();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        //sync
                        if (syncCheck.isChecked()) {
                            ContentResolver.setMasterSyncAutomatically(false);
                        }
                        // gps
                        if (gpsCheck.isChecked()) {
                            try {
                                BackgroundTaskKiller.killBackgroundTasks((ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        //sensor
                        if (sensorCheck.isChecked()) {
                            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (Settings.System.canWrite(getActivity())) {
                                    Settings.System.putInt(getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                                }
                            }
                        }
                        return;
                    }
                } else {
                    // Stopping clears the flag in memory and in prefs, turns master sync back on
                    // and stops the overlay service.
                    active = false;
                    prefs.putFlag(PrefKeys.chargerStatusKey, false);// stop
                    ContentResolver.setMasterSyncAutomatically(true);
                    getContext().stopService(new Intent(getContext(), FilterOverlayService.class));
                }
                // Reached when a session stops or when overlay permission was missing.
                showInactiveState();
            }
        });

        // check for no-ads version
        if (!(prefs.getFlag(PrefKeys.disabledAdsKey, false))) {
            // Banner ads load only while the disabled-ads flag is false; otherwise the frame
            // holding them is hidden and adView stays null.
            adView = (AdView)view. findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            // hide ad views for ad-free user
            bannerFrame.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Shows a titleless dialog from the shared help layout, filled with the given title, text and
     * icon; its close button dismisses it.
     */
    public void showHelpDialog(String mode, String text, int drawableId) {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ultra_fast_mode);

        TextView modeName = (TextView)dialog.findViewById(R.id.mode_name);
        TextView modeText = (TextView)dialog.findViewById(R.id.mode_text);
        ImageView modeIc = (ImageView)dialog.findViewById(R.id.mode_ic);
        modeName.setText(mode);
        modeText.setText(text);
        modeIc.setImageResource(drawableId);

        Button dialogButton = (Button) dialog.findViewById(R.id.close_button);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // batteryReceiver is also unregistered in onPause(), so one of the two calls can find it
            // already removed. unregisterReceiver throws in that case, hence the empty catch.
            if(batteryReceiver!=null){
                getActivity().unregisterReceiver(batteryReceiver);
            }
        } catch (Exception e) {
            // receiver was not registered
        }
        // cancel(true) keeps onPostExecute from running, so a late root result cannot touch the
        // views of a destroyed fragment.
        if (rootTask != null && rootTask.getStatus() == android.os.AsyncTask.Status.RUNNING) {
            rootTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state
            // at once and the screen is drawn without waiting for a change.
            getActivity().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e) {

        }
        // If write-settings permission was revoked while the user was away, the stored sensor flag
        // is cleared; the checkbox itself is not updated here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getActivity())) {
            prefs.putFlag(PrefKeys.sensorCheckKey, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try{
            // Pairs with the registration in onResume so no battery updates arrive while the
            // fragment is paused.
            if(batteryReceiver!=null){
                getActivity().unregisterReceiver(batteryReceiver);
            }
        } catch (Exception e) {
            // receiver was not registered
        }
    }

    /**
     * Runs isRootGranted on a background thread and applies the result on the main thread. As a
     * non-static inner class it reaches the fragment's ultra-fast checkbox directly.
     */
    @SuppressLint("StaticFieldLeak")
    private class RootCheckTask extends android.os.AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {

            return isRootGranted();

        }

        @Override
        protected void onPostExecute(Boolean rootGranted) {
            super.onPostExecute(rootGranted);
            // On success the box is already checked, so setChecked(true) changes nothing. On
            // failure, a toast is shown and unchecking triggers the checkbox listener, which
            // stores false.
            if (rootGranted == true) {
                // root granted
                ultraFastCheck.setChecked(true);

            } else {
                Toast.makeText(getActivity(), getString(R.string.no_root), Toast.LENGTH_SHORT).show();
                ultraFastCheck.setChecked(false);
            }
        }

        /**
         * Only forwards to the superclass; doInBackground never publishes progress.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

}

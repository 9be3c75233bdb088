/*
 * Shows the battery's technology, charging status, power source, health, temperature and voltage
 * in six text views, refreshed from the sticky ACTION_BATTERY_CHANGED broadcast. onCreateView
 * binds the views and either loads a banner ad or hides its frame when the disabled-ads flag is
 * stored. The receiver is registered in onResume and removed in onPause or onDestroy, so the views
 * change only while the fragment is resumed. Because the receiver writes into the views bound by
 * onCreateView, registration has to come after view creation, which the fragment lifecycle order
 * gives.
 */
package com.bridavel.quickcharge.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridavel.quickcharge.R;
import com.bridavel.quickcharge.core.PrefKeys;
import com.bridavel.quickcharge.core.PreferenceStore;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Battery details fragment for showing additional details about the battery
 */
public class BatteryDetailsFragment extends Fragment {

    private TextView techText;
    private TextView statusText;
    private TextView pluggedText;
    private TextView healthText;
    private TextView tempText;
    private TextView voltageText;

    private PreferenceStore ps;
    private FrameLayout batteryDetailBanner;

    private AdView adView;

    /**
     * Reads every value from one battery intent and turns the integer codes into localized strings
     * through getActivity(). Extras that are absent fall back to 0, and 0 matches none of the
     * switch cases below, so such values end up blank or as the unknown label.
     */
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            //health
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);

            //plugged
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

            //status
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);

            //technology
            String technology = intent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);

            //temperature
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

            //voltage
            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);

            // The voltage extra is already in millivolts and is printed unchanged.
            voltageText.setText("" + voltage + " mV");
            // The temperature extra is in tenths of a degree Celsius and integer division drops
            // the fraction, so 287 shows as 28 followed by the degree sign (U+00B0) and C.
            tempText.setText("" + (temperature / 10) + " " + (char) 0x00B0 + "C");

            // Health codes not listed below, such as cold or unknown, leave this string empty, so
            // the health view is blank for them.
            String healthString = "";
            switch (health) {

                case BatteryManager.BATTERY_HEALTH_DEAD:
                    healthString = getActivity().getString(R.string.dead);
                    break;
                case BatteryManager.BATTERY_HEALTH_GOOD:
                    healthString = getActivity().getString(R.string.good);
                    break;
                case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    healthString = getActivity().getString(R.string.over_heat);
                    break;
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    healthString = getActivity().getString(R.string.over_voltage);
                    break;
                case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                    healthString = getActivity().getString(R.string.fail);
                    break;
            }

            healthText.setText("" + healthString);

            // Starts as the unknown label, so any source other than AC or USB, including wireless
            // charging or no power source at all, shows unknown.
            String pluggedString = getActivity().getString(R.string.unknown);
            switch (plugged) {
                case BatteryManager.BATTERY_PLUGGED_AC:
                    pluggedString = getActivity().getString(R.string.ac);
                    break;
                case BatteryManager.BATTERY_PLUGGED_USB:
                    pluggedString = getActivity().getString(R.string.usb);
                    break;
            }

            pluggedText.setText("" + pluggedString);

            // BATTERY_STATUS_UNKNOWN and any code not matched below keep the unknown label.
            String statusString = getActivity().getString(R.string.unknown);
            switch (status) {

                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    statusString = "" + getActivity().getString(R.string.n_charging);
                    break;
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    statusString = "" + getActivity().getString(R.string.charging);
                    break;

                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    statusString = "" + getActivity().getString(R.string.dis_char);
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    statusString = "" + getActivity().getString(R.string.full);
                    break;
            }


            statusText.setText(statusString);
            // The technology string is taken straight from the extras bundle and shown without
            // translation.
            techText.setText(technology);

        }
    };

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_battery_details, container, false);

        techText = (TextView) v.findViewById(R.id.tech);
        healthText = (TextView) v.findViewById(R.id.health);
        statusText = (TextView) v.findViewById(R.id.status);
        pluggedText = (TextView) v.findViewById(R.id.plugged);
        tempText = (TextView) v.findViewById(R.id.temp);
        voltageText = (TextView) v.findViewById(R.id.voltage);

        ps = new PreferenceStore(getContext());

        // With the disabled-ads flag set, the whole banner frame is hidden and no ad request is
        // made; otherwise the banner inside the frame loads a fresh request.
        batteryDetailBanner = (FrameLayout) v.findViewById(R.id.frame_banner_battery_detail);
        if (ps.getFlag(PrefKeys.disabledAdsKey, false)) {
            batteryDetailBanner.setVisibility(View.GONE);
        } else {
            adView = (AdView) v.findViewById(R.id.banner_detail);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        return v;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDetach() {

        super.onDetach();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Both this and onPause() unregister the same receiver. Unregistering a receiver that is not
            // registered throws IllegalArgumentException, which is ignored here.
            if (batteryReceiver != null) {
                getActivity().unregisterReceiver(batteryReceiver);

            }
        } catch (Exception ignored) {

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // A new registration is made every time this runs; onPause() and onDestroy() remove it.
        getActivity().registerReceiver(this.batteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (batteryReceiver != null) {
                // Ignores the exception from a receiver already unregistered in onDestroy().
                getActivity().unregisterReceiver(batteryReceiver);

            }
        } catch (Exception ignored) {
        }
    }
}

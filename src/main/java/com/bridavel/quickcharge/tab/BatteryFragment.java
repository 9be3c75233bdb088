/*
 * Shows the battery's charge as a percentage, a circular progress ring, a charge band label and an
 * estimated time, and on each resume a memory warning. onCreateView looks up the views, and the
 * battery receiver writes into them, so the layout must be inflated before the receiver is
 * registered. The receiver is registered in onResume and unregistered in onPause and onDestroy,
 * with failures swallowed in each case. The optimize button and the power-save card each start a
 * separate activity.
 */
package com.bridavel.quickcharge.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bridavel.quickcharge.R;
import com.bridavel.quickcharge.tab.more.powersave.PowerSave;
import com.bridavel.quickcharge.util.MemoryUtils;
import com.eralp.circleprogressview.CircleProgressView;

/**
 * Shows battery percentage, a charge band and an estimated time, plus a memory warning; the
 * receiver writes into views set up in onCreateView(LayoutInflater, ...).
 */
public class BatteryFragment extends Fragment {
    CircleProgressView circleProgress;
    TextView batteryLevelText, warningText, energyTypeText, timeText;
    Button optimizeButton;
    private String firstParam;
    private String secondParam;
    private OnFragmentInteractionListener listener;

    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Float division keeps the fraction before scaling, and the cast truncates it, so
            // level 45 at scale 100 gives 45, and level 2 at scale 3 gives 66.
            final int battery = (int) (((float) intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) / (float) scale) * 100);
            int percent;
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            // The guarded percent feeds only the log line; the text and the ring both use battery
            // from above.
            if (level >= 0 && scale > 0) {
                percent = (level * 100);
                percent = percent / scale;
                Log.e("%", "" + percent);
            }
            updateTimeText(level, scale, 1);
            batteryLevelText.setText("%" + battery);
            circleProgress.setProgress(battery);

            // Bands are below 30 low, 30 to 69 normal, 70 to 99 enough, and exactly 100 full, so
            // 29 is low and 70 is enough.
            if (battery<30){
                energyTypeText.setText(R.string.type_low);
            }
            else if (battery<70 && battery >29){
                energyTypeText.setText(R.string.type_normal);
            }
            else if (battery>69 && battery<100){
                energyTypeText.setText(R.string.type_enough);
            }
            else if (battery==100){
                energyTypeText.setText(R.string.type_full);
            }


        }
    };

    private void updateTimeText(double level ,double scale, int checkedId) {
        final int battery = (int) (((float) level / (float) scale) * 100);
        // Estimated time in minutes, about 3.43 minutes per percent of charge
        int time = (int) (battery * 3.43434342);
        int hours = time/60;
        int minutes = time%60;
        // Only the numbers are wrapped in font tags, so Html.fromHtml colours them and leaves the
        // hour and minute labels plain.
        String text = "<font color='#03aa5a'>"+hours+"</font>"+ getString(R.string.hour)+" "+
                "<font color='#03aa5a'>"+minutes+"</font>"+getString(R.string.minute);
        timeText.setText(Html.fromHtml(text));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is not attached to the container here; the fields found below are shared with
        // the receiver and onResume.
        View view = inflater.inflate(R.layout.fragment_power_save, container, false);
        circleProgress = view.findViewById(R.id.circle_progress_view);
        optimizeButton = view.findViewById(R.id.optimize_powersave);
        batteryLevelText = view.findViewById(R.id.powersave_batterylevel_text);
        warningText = view.findViewById(R.id.energy_warning);
        energyTypeText = view.findViewById(R.id.energy_type);
        timeText = view.findViewById(R.id.time_type);
        optimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), BoostActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            }
        });
        CardView powerSaveCard = view.findViewById(R.id.powersave_card);
        powerSaveCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), PowerSave.class));
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is kept only when the host implements the interface; otherwise it stays
        // null.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional, so both parameters stay null when none were supplied.
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered here and in onPause(); a second unregister throws, and the catch
        // absorbs it.
        try {
            if (batteryReceiver != null)
                getActivity().unregisterReceiver(batteryReceiver);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Used memory in MB compared with one percent of total memory
        int memUsed = (int) (((MemoryUtils.getTotalMemory(getActivity()) / 1048576) - (MemoryUtils.getAvailableMemory(getActivity()))));
        int divisor = (int) (MemoryUtils.getTotalMemory(getActivity()) / 1048576 / 100);
        // A total under 100 MB gives a divisor of 0, so it is raised to 1 to keep the division
        // below valid.
        if (divisor == 0) {
            divisor = 1;
        }
        // With a 4096 MB total the divisor is 40, so 2500 MB used gives 62 and shows the problem
        // message.
        int memPercentage = memUsed / divisor;
        if (memPercentage > 50)
            warningText.setText(R.string.power_problem_detected);
        else
            warningText.setText(R.string.does_not_problem);
        try {
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
            // state at once and fills the views right after resume.
            getActivity().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception ex) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // This undoes the registration from onResume; if the receiver is not registered, the
            // exception is swallowed.
            if (batteryReceiver != null)
                getActivity().unregisterReceiver(batteryReceiver);
        } catch (Exception ex) {
        }
    }

    public interface OnFragmentInteractionListener {

    }
}

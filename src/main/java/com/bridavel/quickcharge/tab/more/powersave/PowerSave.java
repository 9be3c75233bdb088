/*
 * Shows the power save layout and hands battery saving to the system: its one button starts the
 * platform's battery saver settings screen by action, so no app component is named.
 */
package com.bridavel.quickcharge.tab.more.powersave;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.bridavel.quickcharge.R;

/**
 * Power saving screen; its button opens the system's battery saver settings.
 */
public class PowerSave extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_save);

        ((Button) findViewById(R.id.battery_saver_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Implicit intent, so the system picks whichever settings screen handles this
                // action.
                startActivity(new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS));
            }
        });
    }
}

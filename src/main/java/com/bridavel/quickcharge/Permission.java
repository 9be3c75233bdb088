/*
 * Walks the user through granting the overlay and system-settings write permissions on API 23 and
 * up. Tapping a card toggles its checkbox, and checking a box opens the matching system settings
 * screen when that permission is missing. onResume resyncs the boxes with the real grant state, so
 * the result of a trip to settings is picked up there. The OK button either highlights the
 * permissions still missing or stores PrefKeys.permissionKey as false and closes; onResume also
 * stores that flag once both permissions are held.
 */
package com.bridavel.quickcharge;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.bridavel.quickcharge.core.PrefKeys;
import com.bridavel.quickcharge.core.PreferenceStore;

public class Permission extends AppCompatActivity {
    public Permission(){

    }
    CardView overlayCard;
    CardView systemSettingsCard;
    CheckBox systemSettingCheck;
    CheckBox overlayCheck;
    PreferenceStore prefs;

    /**
     * Never reset while this instance lives, so after the first warning every later back press
     * goes home.
     */
    int backPressCount = 0;

    @Override
    public void onBackPressed() {
        // The second press launches the home screen instead of finishing, so this activity stays
        // in the back stack.
        if(backPressCount==1){
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        }
        else {
            backPressCount++;
            Toast.makeText(getApplicationContext(), getString(R.string.back_press), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        if(getSupportActionBar()!=null)
        getSupportActionBar().hide();
        prefs = new PreferenceStore(getApplicationContext());
        overlayCard = (CardView) findViewById(R.id.card_overlay);
        systemSettingsCard = (CardView) findViewById(R.id.card_system_settings);
        systemSettingCheck = (CheckBox) findViewById(R.id.system_setting_check);
        overlayCheck = (CheckBox) findViewById(R.id.overlay_check);


        // onResume calls setChecked, which fires this listener too; the canDrawOverlays check
        // keeps that from reopening settings when the permission is already held. Unchecking
        // launches nothing.
        overlayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        if (!Settings.canDrawOverlays(getApplicationContext())) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getApplicationContext().getPackageName()));
                            // This class has no handler for request code 1234; the new state is
                            // read in onResume when the user comes back.
                            startActivityForResult(intent, 1234);
                        }
                    }
                }

            }
        });

        systemSettingCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Same pattern as the overlay box: the write-settings screen opens only
                        // when the permission is missing, and onResume corrects the box
                        // afterwards.
                        if (!Settings.System.canWrite(getApplicationContext())) {
                            Intent i = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            i.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    }
                }
            }
        });

        overlayCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(overlayCheck.isChecked()){
                    overlayCheck.setChecked(false);
                }
                else overlayCheck.setChecked(true);
            }
        });

        systemSettingsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(systemSettingCheck.isChecked()){
                    systemSettingCheck.setChecked(false);
                }
                else systemSettingCheck.setChecked(true);
            }
        });

        ((Button)findViewById(R.id.ok_permission)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: on API 23 with the overlay permission granted but write settings not,
                // both cards are shown and only the system-settings card animates. The button will
                // not finish until both boxes are checked.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&&(!systemSettingCheck.isChecked()||!overlayCheck.isChecked())){
                    Animation animGrow = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.permission_start_text_grow_anim);
                    overlayCard.setVisibility(View.VISIBLE);
                    systemSettingsCard.setVisibility(View.VISIBLE);

                    if(!systemSettingCheck.isChecked()){
                        systemSettingsCard.startAnimation(animGrow);
                    }
                    if(!overlayCheck.isChecked()){
                       overlayCard.startAnimation(animGrow);
                    }
                }
                else{
                    // Reached on devices below API 23, where the cards are hidden, or when both
                    // boxes are checked.
                    prefs.putFlag(PrefKeys.permissionKey,false);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A box the user ticked but whose permission was then denied is cleared here, because
            // every resume rereads the real state.
            if(Settings.canDrawOverlays(getApplicationContext())&&Settings.System.canWrite(getApplicationContext()))
                prefs.putFlag(PrefKeys.permissionKey,false);
            if(Settings.canDrawOverlays(getApplicationContext())) overlayCheck.setChecked(true);
            else overlayCheck.setChecked(false);

            if(Settings.System.canWrite(getApplicationContext())) systemSettingCheck.setChecked(true);
            else systemSettingCheck.setChecked(false);
        }
        else{
            // Below API 23 the cards are hidden, so the OK button simply finishes.
            overlayCard.setVisibility(View.GONE);
            systemSettingsCard.setVisibility(View.GONE);
        }
    }
}

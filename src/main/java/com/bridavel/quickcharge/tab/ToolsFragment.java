/*
 * Inflates the tools layout and wires its two cards to launch screens: the boost card starts
 * BoostActivity with the transition animation turned off, and the power save card starts
 * PowerSave. No state is kept between taps, so each tap makes a fresh launch.
 */
package com.bridavel.quickcharge.tab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridavel.quickcharge.R;
import com.bridavel.quickcharge.tab.more.powersave.PowerSave;

/**
 * Tools page: one card opens the boost screen, the other the power save screen.
 */
public class ToolsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_tools, container, false);
        CardView boostCard = view.findViewById(R.id.tools_boost_card);
        boostCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_NO_ANIMATION only skips the transition; the power save launch
                // below keeps the default one.
                startActivity(new Intent(getActivity(), BoostActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            }
        });
        CardView powerSaveCard = view.findViewById(R.id.tools_powersave_card);
        powerSaveCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), PowerSave.class));
            }
        });
        return view;
    }
}

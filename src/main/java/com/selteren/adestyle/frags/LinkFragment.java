/*
 * Shows a switch and a radio group bound to two keys, "zoom" and "minute", in the host activity's
 * private preferences. Each control is first set from the stored value, and only then given a
 * listener that writes every later change back with apply. The stored values and the controls
 * therefore agree for as long as the tab is shown.
 */
package com.selteren.adestyle.frags;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.selteren.adestyle.R;

/**
 * The More tab: the zoom and minute settings that WatchFragment reads.
 */
public class LinkFragment extends Fragment {

    public LinkFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_link, container, false);
        // The settings that WatchFragment reads, kept in Clock's own preferences.
        final SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        Switch zoom = view.findViewById(R.id.zoomSwitch);
        // Zoom defaults to false, so it stays off until the switch is first turned on.
        zoom.setChecked(sharedPref.getBoolean("zoom", false));
        // The listener is attached after setChecked, so restoring the saved state does not write
        // it back.
        zoom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so a later read in this process already sees the value.
                sharedPref.edit().putBoolean("zoom", isChecked).apply();
            }
        });
        // "minute" is the index of the checked button: 0, 1, 2 for the 5, 10, 15 minute dial.
        RadioGroup minute = view.findViewById(R.id.minuteGroup);
        ((RadioButton) minute.getChildAt(sharedPref.getInt("minute", 0))).setChecked(true);
        // This is also attached after the saved button is checked, so that restoring it stores
        // nothing.
        minute.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is a view id. It is turned into the child's position so that it
                // matches the getChildAt read above: checking the third button stores 2.
                sharedPref.edit().putInt("minute", group.indexOfChild(group.findViewById(checkedId))).apply();
            }
        });
        return view;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

package com.selteren.adestyle.frags;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selteren.adestyle.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The Today tab: today's date and the position that Clock hands over (lat, lon, alt).
 */
public class DayFragment extends Fragment {

    public DayFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_day, container, false);
        GregorianCalendar today = new GregorianCalendar();
        String month = getString(getResources().getIdentifier("m" + (today.get(Calendar.MONTH) + 1),
                "string", getActivity().getPackageName()));
        ((TextView) view.findViewById(R.id.dayDate)).setText(today.get(Calendar.DAY_OF_MONTH) + " " + month
                + " " + today.get(Calendar.YEAR));
        // Clock hands over its launch extras, as Splash put them.
        Bundle position = getArguments();
        ((TextView) view.findViewById(R.id.dayPosition)).setText(getString(R.string.position,
                position.getDouble("lat"), position.getDouble("lon"), position.getDouble("alt")));
        return view;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

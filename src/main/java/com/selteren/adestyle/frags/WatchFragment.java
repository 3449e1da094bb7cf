/*
 * Shows a clock face with an hour hand and a month hand, choosing the dial image from a stored
 * preference and the hemisphere of the latitude it was created with. onCreate fills the month
 * tables, onViewCreated finds the views and starts the image loads, and onStart computes both hand
 * angles from the current date and time, animates the hands into place and installs the touch
 * handlers. A handler chain then advances the hour hand by half a degree at each minute boundary,
 * and onPause or onDetach clears it. Tapping or long-pressing the dial shows the time or date for
 * six seconds, unless pinch zoom is enabled instead.
 */
package com.selteren.adestyle.frags;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selteren.adestyle.R;
import com.selteren.adestyle.utility.ZoomableRelativeLayout;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class WatchFragment extends Fragment {
    /**
     * Days per month in a common year, index 0 for January; onStart reads it with the 1-based
     * month minus one.
     */
    private int[] monthLenght=new int[12];
    private int quantevolte=0;
    /**
     * Current hour-hand angle in degrees, 30 per hour plus 0.5 per minute, so each minute
     * animation starts from where the last one ended.
     */
    private float onTheClock;
    private String[] months=new String[12];
    /**
     * Month-hand angle in degrees; onStart sets it, and setFirstTime adds 0.25 before rotating to
     * it.
     */
    private float rotationMese;
    private boolean funesto=false;
    private Handler customHandler;
    private GestureDetector detector;
    private ImageView monthand;
    private TextView ore;
    /**
     * True from onStart until onPause; onResume uses it to decide whether the minute chain must be
     * started again.
     */
    private boolean running;
    /**
     * Shared by the tap and long-press handlers, so only one six-second overlay runs at a time;
     * the delayed hide resets it.
     */
    private boolean mutex=false;
    /**
     * False only for a negative latitude, which selects the alternate dial images; a latitude of
     * exactly zero counts as north.
     */
    private boolean nord=true;
    private double latitude;
    private boolean zoom;
    private ImageView watch;
    private ImageView lancetta;
    /**
     * Read in onViewCreated; setListener installs either the pinch handler or the tap handlers
     * based on it, never both.
     */
    private boolean isZoom;
    private TextView dateInfo;
    private Typeface display,rl;
    private ScaleGestureDetector scaleGestureDetector;
    private GregorianCalendar now;
    private ZoomableRelativeLayout mZoomableRelativeLayout;


    public WatchFragment() {
        // Required empty public constructor
    }


    /**
     * Stores the latitude in the arguments bundle, where onCreate reads it back.
     */
    public static WatchFragment newInstance(double latitude) {
        WatchFragment fragment = new WatchFragment();
        Bundle args = new Bundle();
        args.putDouble("latitude", latitude);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            latitude = getArguments().getDouble("latitude");
            if(latitude<0) nord=false;
        }


        // Receives events only through the touch listener that setListener installs when zoom is
        // enabled.
        scaleGestureDetector = new ScaleGestureDetector(getContext(), new OnPinchListener());
        display=Typeface.createFromAsset(getActivity().getAssets(),"fonts/display.ttf");
        rl=Typeface.createFromAsset(getActivity().getAssets(),"fonts/rl.ttf");


        // Must run before onStart, which indexes monthLenght and months.
        loadArrays.run();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_watch_prova, container, false);
    }

    /**
     * Forwards the uri to the host activity, and does nothing once onDetach has cleared the
     * listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface makes attachment fail with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mZoomableRelativeLayout = getView().findViewById(R.id.clock_ZRL);
        // The view fields must be found before the Picasso loads below write into them.
        loadImage.run();
        SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        isZoom = sharedPref.getBoolean("zoom", false);
        Log.d("DEBUG", isZoom + " zoom");
        // Values 0, 1 and 2 select the three dial images; any other value loads no dial, leaving
        // watch empty.
        int pref=sharedPref.getInt("minute",0);
        if(pref==0){
            if(nord) Picasso.with(getActivity().getApplicationContext()).load(getString(R.string.ade5)).into(watch);
            else
                Picasso.with(getActivity().getApplicationContext()).load(getString(R.string.rade5)).into(watch);
        }
        if(pref==1){
            if(nord) Picasso.with(getActivity().getApplicationContext()).load(getString(R.string.ade10)).into(watch);
            else
                Picasso.with(getActivity().getApplicationContext()).load(getString(R.string.rade10)).into(watch);
        }
        // Without braces the else still binds to the nearer if, so the whole block belongs to the
        // pref == 2 case.
        if(pref==2)
            if(nord) Picasso.with(getActivity().getApplicationContext()).load(getString(R.string.ade15)).into(watch);
            else
                Picasso.with(getActivity().getApplicationContext()).load(getString(R.string.rade15)).into(watch);
        
        Picasso.with(getActivity().getApplicationContext()).load(getString(R.string.mese)).into(monthand);
        Picasso.with(getActivity().getApplicationContext()).load(getString(R.string.lancetta)).into(lancetta);


        Log.d("DEBUG", "ON ONVIEWCRE");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("DEBUG", "ON RESUME");
        // A pause without a stop cleared the minute updates; start them again.
        if (!running) onStart();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Removes every pending post on customHandler, the first minute's and the reposts, which
        // stops the minute chain; customHandler is null until onStart has run.
        if (customHandler != null) customHandler.removeCallbacksAndMessages(null);
        running = false;
        updateTimerThread.interrupt();
        Log.d("DEBUG", "THREAD is stopped " + updateTimerThread.isInterrupted());

    }

    @Override
    public void onDestroy() {
        Log.d("DEBUG", "ON DESTROY");

        // Detaching the drawables' callbacks and clearing the images stops the drawables from
        // keeping the views referenced after destroy.
        // An image that never loaded (no dial for the setting, or a download not done) is null.
        if (watch.getDrawable() != null) watch.getDrawable().setCallback(null);
        watch.setImageDrawable(null);
        if (lancetta.getDrawable() != null) lancetta.getDrawable().setCallback(null);
        lancetta.setImageDrawable(null);
        if (monthand.getDrawable() != null) monthand.getDrawable().setCallback(null);
        monthand.setImageDrawable(null);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void firstMinute() {
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("DEBUG", "ON START");
        now = new GregorianCalendar();

        // Date.getYear counts from 1900 and getMonth from 0, so these adjustments give the
        // calendar year and a month from 1 to 12.
        int anno = now.getTime().getYear() + 1900;
        int mese = now.getTime().getMonth() + 1;
        int hours = now.getTime().getHours();
        int minutes = now.getTime().getMinutes();
        int sec = now.getTime().getSeconds();
        int day = now.getTime().getDate();
        // Created on the thread that runs onStart, so every minute step and animation runs on that
        // same thread.
        customHandler = new Handler();

        running = true;

        // start the minute updates at the beginning of the next minute
        customHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Calls run on the wrapped Runnable directly rather than starting the thread; the
                // first call comes at the next minute boundary, for example after 15000 ms when
                // sec is 45, or after a full 60000 ms when sec is 0.
                updateTimerThread.run();
            }

        }, (60-sec)*1000);


        // Gregorian leap rule: 2024 and 2000 qualify, 1900 does not.
        if (anno > 1584 && (anno % 400 == 0 || (anno % 4 == 0 && ((anno % 100) != 0)))) {
            funesto = true;
            if (mese == 2) { //Scegliamo febbraio
                // mese is 1 to 12, so monthLenght[mese - 1] is the month's length; + 1 for the 29th.
                rotationMese = mese * 30 + ((float) 30 / (monthLenght[mese - 1] + 1)) * day;
            } else {
                // Each month takes a 30-degree sector starting at mese * 30, filled in proportion
                // to the day; for example, 10 May gives 150 + 30 / 31 * 10 ≈ 159.7.
                rotationMese = (mese * 30 + ((float) 30 / monthLenght[mese - 1]) * day);
            }
        } else if (mese == 1 || mese == 4 || mese == 7 || mese == 10) {


            // In a common year, January, April, July and October use the same proportional
            // formula, so 10 January gives 30 + 30 / 31 * 10 ≈ 39.7.
            rotationMese = (mese * 30 + ((float) 30 / monthLenght[mese - 1]) * day);


        } else {
            // The remaining months of a common year are placed by day-of-year ranges, each with
            // its own base angle and slope.
            int d1 = Calendar.getInstance(TimeZone.getDefault()).get(Calendar.DAY_OF_YEAR);
            Log.d("debug", d1 + " day");
            // Example: day 50 gives 60 + 0.625 * 18 = 71.25. A day outside every listed range
            // matches no branch and leaves rotationMese at its earlier value.
            if (d1 >= 32 && d1 <= 80) {
                rotationMese = (float) 60 + ((float) 25 / 40) * (d1 - 32);
            } else if (d1 > 80 && d1 <= 91) {
                rotationMese = (float) 90 + 0.727f * (d1 - 80);
            } else if (d1 >= 121 && d1 <= 175) {
                rotationMese = (float) 150 + 0.555f * (d1 - 121);
            } else if (d1 > 175 && d1 <= 182) {
                rotationMese = (float) 180 + 4.285f * (d1 - 175);
            } else if (d1 >= 213 && d1 <= 266) {
                rotationMese = (float) 240 + 0.556f * (d1 - 213);
            } else if (d1 > 266 && d1 <= 274) {
                rotationMese = (float) 310 + ((float) 30 / 8) * (d1 - 266);
            } else if (d1 >= 305 && d1 <= 356) {
                rotationMese = (float) 330 + ((float) 20 / 34) * (d1 - 305);
            } else if (d1 > 356) {
                rotationMese = (float) 0 + ((float) 20 / 6) * (d1 - 356);
            }
        }

        // Example: 14:20 gives 420 + 10 = 430 degrees, more than one full turn, which ends
        // visually at 70 degrees.
        double handStop = (hours * 30) + (((double) 30 / 60) * minutes);
        onTheClock = (float) handStop;

            Log.d("DEBUG", "HOURS" + hours + " , MINUTES , " + minutes + " ontheclock " + onTheClock);
        // setFirstTime needs both angles computed above, and setListener needs isZoom and the
        // views from onViewCreated.
        setFirstTime.run();
        setListener.run();



        }

        /*L'onTouch viene attivato solamente se isZoom è true*/

    public void addMinute() {
        // Animates from the current angle to half a degree more over one second; fillAfter keeps
        // the hand at the end position, and onTheClock is then advanced to match.
        float hadTobe = (onTheClock + (float) 0.5);
        Animation an = new RotateAnimation(onTheClock, hadTobe, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        onTheClock = (float) (onTheClock + 0.5);
        an.setRepeatCount(0);
        an.setDuration(1000);
        an.setFillAfter(true);
        lancetta.startAnimation(an);
    }

    /**
     * With zoom enabled, every touch on the layout goes to the scale detector and is consumed;
     * otherwise the dial gets tap and long-press handlers.
     */
    private Runnable setListener=new Runnable() {
        @Override
        public void run() {
            if (isZoom) {
                mZoomableRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        scaleGestureDetector.onTouchEvent(event);
                        return true;
                    }
                });

            } else{
                Log.d("Tobin", "Nell'else");
                watch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!mutex) {
                            Log.d("Tobin", "nel Listener");
                            mutex = true;
                            GregorianCalendar toDisplay = new GregorianCalendar();
                            // The fields are not zero-padded, so 9:05:03 shows as "9 : 5 : 3".
                            ore.setText(toDisplay.getTime().getHours() + " : " + toDisplay.getTime().getMinutes() + " : " + toDisplay.getTime().getSeconds());
                            ore.setVisibility(View.VISIBLE);
                            // With a single target value the animator starts from the view's
                            // current scale; INFINITE with REVERSE makes it pulse between that
                            // scale and 1.2 until it is cancelled.
                            final ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(ore,
                                    PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                                    PropertyValuesHolder.ofFloat("scaleY", 1.2f));
                            scaleDown.setDuration(1000);
                            scaleDown.setRepeatCount(ObjectAnimator.INFINITE);
                            scaleDown.setRepeatMode(ObjectAnimator.REVERSE);
                            ore.animate();
                            final ObjectAnimator animationlancetta = ObjectAnimator.ofPropertyValuesHolder(lancetta,
                                    PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                                    PropertyValuesHolder.ofFloat("scaleY", 1.2f));

                            animationlancetta.setDuration(1000);
                            animationlancetta.setRepeatCount(ObjectAnimator.INFINITE);
                            animationlancetta.setRepeatMode(ObjectAnimator.REVERSE);

                            animationlancetta.start();
                            scaleDown.start();

                            // After six seconds this stops both pulses, hides the time and
                            // releases mutex; taps before then are ignored.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    animationlancetta.cancel();
                                    scaleDown.cancel();
                                    ore.setVisibility(View.GONE);
                                    mutex=false;
                                }
                            }, 6000);
                        }
                    }
                });

                watch.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if(!mutex) {
                             mutex = true;
                            GregorianCalendar toDisplay = new GregorianCalendar();
                            int day = Calendar.getInstance(TimeZone.getDefault()).get(Calendar.DAY_OF_YEAR);
                            Log.d("DEBUG", "" + day);
                            // getActualMaximum gives 365 or 366, so 31 December in a common year
                            // shows 0 days remaining.
                            dateInfo.setText( toDisplay.getTime().getDate() + " " + months[toDisplay.getTime().getMonth()] + " " + (toDisplay.getTime().getYear() + 1900) + "\n mancano " + (toDisplay.getActualMaximum(Calendar.DAY_OF_YEAR) - day) + " giorni \nalla fine dell'anno");
                            dateInfo.setVisibility(View.VISIBLE);

                            final ObjectAnimator meseAnimation = ObjectAnimator.ofPropertyValuesHolder(monthand,
                                    PropertyValuesHolder.ofFloat("scaleX", 1.8F),
                                    PropertyValuesHolder.ofFloat("scaleY", 1.8F));
                            meseAnimation.setDuration(1500);
                            meseAnimation.setRepeatCount(ObjectAnimator.INFINITE);
                            meseAnimation.setRepeatMode(ObjectAnimator.REVERSE);
                            meseAnimation.start();

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dateInfo.setVisibility(View.GONE);
                                    meseAnimation.cancel();
                                    mutex=false;
                                }
                            }, 6000);
                        }
                        // Returning true consumes the long press, so the tap handler does not also
                        // fire.
                        return true;
                    }
                });

            }
        }
    };
    private Runnable setFirstTime = new Runnable() {
        @Override
        public void run() {
            // Both hands rotate from 0 to their target angles over three seconds, and fillAfter
            // keeps them at the end positions.
            Animation aniMonth = new RotateAnimation(0, rotationMese + (float) 90 / 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            aniMonth.setRepeatCount(0);
            aniMonth.setDuration(3000);
            aniMonth.setFillAfter(true);
            monthand.startAnimation(aniMonth);

            Animation an = new RotateAnimation(0, onTheClock, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            an.setRepeatCount(0);
            an.setDuration(3000);
            an.setFillAfter(true);
            lancetta.startAnimation(an);
        }
    };
    /**
     * The Runnable inside this Thread is what the handler chain executes on the handler's thread;
     * the Thread itself is only used for its run and interrupt calls.
     */
    private Thread updateTimerThread = new Thread(new Runnable() {
        @Override
        public void run() {
            addMinute();
            // Here this is the inner Runnable, so it reposts itself every 60 seconds until onPause
            // removes all callbacks from customHandler.
            customHandler.postDelayed(this, 60000);
            Log.d("DEBUG", " Add a minute in updateTimer customhandler : onTheClock " + onTheClock);
        }

    });
    /**
     * Reads string resources through getActivity(), so it needs the fragment attached, which is
     * the case in onCreate.
     */
    private Runnable loadArrays=new Runnable() {
        @Override
        public void run() {
            months[0]=getActivity().getString(R.string.m1);
            months[1]=getActivity().getString(R.string.m2);
            months[2]=getActivity().getString(R.string.m3);
            months[3]=getActivity().getString(R.string.m4);
            months[4]=getActivity().getString(R.string.m5);
            months[5]=getActivity().getString(R.string.m6);
            months[6]=getActivity().getString(R.string.m7);
            months[7]=getActivity().getString(R.string.m8);
            months[8]=getActivity().getString(R.string.m9);
            months[9]=getActivity().getString(R.string.m10);
            months[10]=getActivity().getString(R.string.m11);
            months[11]=getActivity().getString(R.string.m12);
            monthLenght[0] = 31;
            monthLenght[1] = 28;
            monthLenght[2] = 31;
            monthLenght[3] = 30;
            monthLenght[4] = 31;
            monthLenght[5] = 30;
            monthLenght[6] = 31;
            monthLenght[7] = 31;
            monthLenght[8] = 30;
            monthLenght[9] = 31;
            monthLenght[10] = 30;
            monthLenght[11] = 31;
        }
    };
    /**
     * Uses getView(), so it can only run after onCreateView has returned the inflated layout, as
     * in onViewCreated.
     */
    private Runnable loadImage=new Runnable() {
        @Override
        public void run() {
            lancetta = getView().findViewById(R.id.lancetta);
            watch = getView().findViewById(R.id.watch);
            monthand = getView().findViewById(R.id.monthand);
            dateInfo = getView().findViewById(R.id.dateInfo);
            ore = getView().findViewById(R.id.ore);
            ore.setTypeface(rl);
            dateInfo.setTypeface(rl);
        }
    };
    @Override
    public void onDetach() {
        super.onDetach();
        // Repeats the onPause cleanup, so the minute chain is also cleared on the detach path.
        onPause();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Scales the zoomable layout by how much the finger span has changed since the gesture began,
     * around the focus point where it began.
     */
    private class OnPinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        float startingSpan;
        float endSpan;
        float startFocusX;
        float startFocusY;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // The starting span and focus are kept for the whole gesture, so scaling is measured
            // from the first touch and not from the previous event.
            startingSpan = detector.getCurrentSpan();
            startFocusX = detector.getFocusX();
            startFocusY = detector.getFocusY();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Example: fingers that start 200 px apart and spread to 300 px give a factor of 1.5.
            mZoomableRelativeLayout.scale(detector.getCurrentSpan() / startingSpan, startFocusX, startFocusY);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Called once the fingers lift, so the layout's restore runs at the end of every
            // pinch.
            mZoomableRelativeLayout.restore();
        }
    }

    private OnFragmentInteractionListener mListener;

}

/*
 * Hosts one content area (R.id.frag) whose fragment is picked from a bottom navigation bar, using
 * a location passed in the launching intent. onCreate reads lat, lon and alt from the intent
 * extras, puts the latitude alone in its own bundle for the watch fragment, wires the navigation
 * listener and shows the watch fragment. onStart then builds the other four fragments and gives
 * the day fragment the full extras. frag_id records which menu item is shown so that the listener
 * can ignore a tap on the item already shown, and after a restore onRestoreInstanceState sends the
 * restored selection through checkFrag.
 */
package com.selteren.adestyle.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.selteren.adestyle.R;
import com.selteren.adestyle.frags.DayFragment;
import com.selteren.adestyle.frags.HowItWorksFragment;
import com.selteren.adestyle.frags.InfoFragment;
import com.selteren.adestyle.frags.LinkFragment;
import com.selteren.adestyle.frags.WatchFragment;

public class Clock extends AppCompatActivity implements DayFragment.OnFragmentInteractionListener, LinkFragment.OnFragmentInteractionListener, WatchFragment.OnFragmentInteractionListener,
        HowItWorksFragment.OnFragmentInteractionListener, InfoFragment.OnFragmentInteractionListener {

    public String debug = "DEBUG";
    /**
     * Menu id of the item currently shown; 0 until onCreate sets it. Each listener branch compares
     * against it, so tapping the item already shown returns false and commits nothing.
     */
    private int frag_id=0;
    private HowItWorksFragment howItWorksFragment;
    private LinkFragment linkFragment;
    private InfoFragment infoFragment;
    private DayFragment dayFragment;
    private BottomNavigationView bottomNavigationView;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    private WatchFragment watchFragment;
    private FrameLayout frameLayout;
    private Bundle extras;
    /**
     * Holds only the latitude, under the key "latitude"; it is the argument bundle for each
     * WatchFragment built here.
     */
    private Bundle latitudeEx;
    /**
     * Filled in onCreate from the extras "lat", "lon" and "alt"; the extra "lon" goes into lng.
     */
    protected double lat;
    protected double lng;
    protected double alt;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock);
        extras = getIntent().getExtras();
        // Each extra is cast to Double and unboxed, so the launcher must put all three keys as
        // doubles, as Splash does; a missing key gives null, and unboxing null throws.
        lat = (Double) extras.get("lat");
        lng = (Double) extras.get("lon");
        alt= (Double)extras.get("alt");
        latitudeEx = new Bundle();
        latitudeEx.putDouble("latitude", lat);
        Log.d("DEbug", lat+ " " + lng + " " + alt);
        // Held in a final local so that the anonymous listener below can set the title.
        final ActionBar actionBar=getSupportActionBar();

        bottomNavigationView = findViewById(R.id.navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Returning true lets the bar mark the tapped item as selected; false is returned
                // when the item is already shown or the id matches no branch.
                boolean ret = false;
                // These locals shadow the fields. Each tap begins a fresh transaction, because a
                // committed transaction cannot be committed again.
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                int id=item.getItemId();
                if (id == R.id.navigation_clock && frag_id != R.id.navigation_clock) {
                    actionBar.setTitle(R.string.app_name);
                    frag_id = R.id.navigation_clock;
                    // Only the clock branch builds a new fragment on each switch, giving it
                    // latitudeEx. The other branches reuse the instances made in onStart, so they
                    // need onStart to have run before any tap.
                    watchFragment = new WatchFragment();
                    watchFragment.setArguments(latitudeEx);
                    fragmentTransaction.replace(R.id.frag, watchFragment);
                    fragmentTransaction.commit();
                    ret = true;
                }
                else if(id== R.id.navigation_how && frag_id != R.id.navigation_how){
                    frag_id=R.id.navigation_how;
                    actionBar.setTitle(R.string.howItWorks);
                    fragmentTransaction.replace(R.id.frag, howItWorksFragment);
                    fragmentTransaction.commit();
                    ret = true;
                }
                else if(id== R.id.navigation_info && frag_id != R.id.navigation_info){
                    frag_id=R.id.navigation_info;
                    actionBar.setTitle(R.string.info);
                    fragmentTransaction.replace(R.id.frag, infoFragment);
                    fragmentTransaction.commit();
                    ret = true;
                }
                else if(id== R.id.navigation_link && frag_id != R.id.navigation_link){
                    frag_id=R.id.navigation_link;
                    actionBar.setTitle(R.string.more);
                    fragmentTransaction.replace(R.id.frag, linkFragment);
                    fragmentTransaction.commit();
                    ret = true;
                }
                else if(id == R.id.navigation_today && frag_id != R.id.navigation_today){

                    frag_id=R.id.navigation_today;
                    actionBar.setTitle(getString(R.string.todayInfo));
                    fragmentTransaction.replace(R.id.frag, dayFragment);
                    fragmentTransaction.commit();
                    ret = true;
                }
                return ret;
            }
        });

        // Shows the watch fragment first. The listener is not involved here, so frag_id is set by
        // hand below; a first tap on the clock item is then ignored.
        fragmentManager = getSupportFragmentManager();
        frameLayout= findViewById(R.id.frag);

        watchFragment=new WatchFragment();
        watchFragment.setArguments(latitudeEx);
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frag, watchFragment);
        fragmentTransaction.commit();

        frag_id=R.id.navigation_clock;

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from the background, so these fields then point
        // to fresh instances. A fragment already on screen stays until the next replace.
        howItWorksFragment=new HowItWorksFragment();
        infoFragment=new InfoFragment();
        linkFragment=new LinkFragment();
        dayFragment=new DayFragment();
        // The day fragment gets the whole intent extras (lat, lon and alt), not just the latitude.
        dayFragment.setArguments(extras);

    }

    /**
     * One empty body serves each fragment listener interface implemented here, so fragment
     * interactions are ignored.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * Shows the fragment for a menu id and selects the matching item; selecting an item other than
     * frag_id runs the navigation listener, which sets frag_id and the title. An unmatched id
     * (including 0) commits nothing.
     */
    public void checkFrag(int frag_id){

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The parameter shadows the field of the same name; this method reads the parameter and
        // never writes the field itself.
        switch(frag_id){
            case R.id.navigation_clock:
                // If this id differs from the field frag_id, setSelectedItemId runs the navigation
                // listener, which may commit its own replace. The replace below is then committed
                // after it, using the instance stored in the field.
                bottomNavigationView.setSelectedItemId(R.id.navigation_clock);
                fragmentTransaction.replace(R.id.frag, watchFragment);
                fragmentTransaction.commit();
                break;
            case R.id.navigation_how:
                bottomNavigationView.setSelectedItemId(R.id.navigation_how);
                fragmentTransaction.replace(R.id.frag, howItWorksFragment);
                fragmentTransaction.commit();
                break;
            case R.id.navigation_info:
                bottomNavigationView.setSelectedItemId(R.id.navigation_info);
                fragmentTransaction.replace(R.id.frag, infoFragment);
                fragmentTransaction.commit();
                break;
            case  R.id.navigation_link:
                bottomNavigationView.setSelectedItemId(R.id.navigation_link);
                fragmentTransaction.replace(R.id.frag, linkFragment);
                fragmentTransaction.commit();
                break;
            case R.id.navigation_today:
                bottomNavigationView.setSelectedItemId(R.id.navigation_today);
                fragmentTransaction.replace(R.id.frag, dayFragment);
                fragmentTransaction.commit();
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The bottom navigation has restored the item that was shown; frag_id still holds
        // navigation_clock from onCreate. This runs after onStart, so the fragment fields are
        // already set.
        checkFrag(bottomNavigationView.getSelectedItemId());
    }

    /**
     * Only logs before passing on to the superclass; the other empty lifecycle overrides only call
     * their superclass.
     */
    @Override
    protected void onPause() {
        Log.d("DEBUG", "OnPause Activity Clock");
        super.onPause();
    }


    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }




}

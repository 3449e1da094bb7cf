/*
 * Splash screen that sets bundled fonts on two labels, gets a location fix through GPSTracker and
 * then starts Clock with lat, lon and alt extras. When location is available and fine-location
 * permission is already granted, it reads the fix and starts Clock after three seconds. Without
 * the permission it goes through the request flow; the result callback either reads the fix and
 * starts Clock after the same delay, or starts Clock at once with whatever coordinates are held.
 * When location is off it shows the settings alert and recreates itself on restart. Each launch
 * path stops GPS use and finishes the splash first.
 */
package com.selteren.adestyle.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.selteren.adestyle.R;
import com.selteren.adestyle.utility.GPSTracker;

public class Splash extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback{

    private GPSTracker gps;
    /**
     * These stay 0.0 until readGPS succeeds; the denied-permission path sends them to Clock as
     * they are.
     */
    protected double lat;
    protected double lon;
    protected double height;
    protected Context context;

    /**
     * Request code passed to requestPermissions and checked in onRequestPermissionsResult to
     * recognise the result of this request.
     */
    private static final int PERMISSION_REQUEST_LOCATION = 0;
    private View mLayout;
    /**
     * Set only when location is unavailable in onCreate; onRestart reads it.
     */
    private boolean locationOff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mLayout = findViewById(R.id.rlSplash);

        TextView ade= findViewById(R.id.adeSplash);
        Typeface lt=Typeface.createFromAsset(getAssets(), "fonts/lt.ttf");
        TextView style= findViewById(R.id.styleSplash);
        Typeface rl=Typeface.createFromAsset(getAssets(), "fonts/rl.ttf");
        ade.setTypeface(lt);
        style.setTypeface(rl);

        gps=new GPSTracker(this);
        Log.d("DEBUG", "prova " + gps.getLatitude() );

        // On this branch no Clock launch is scheduled; only the settings alert is shown, and
        // onRestart starts over when the user comes back, e.g. from the location settings.
        if(gps.canGetLocation()){
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // Permission is missing at this point, so showLocationPreview normally falls
                // through to requestLocationPermission.
                showLocationPreview();
            }
            else{
                readGPS();
                // Handler() binds to the main thread's looper here, so run() executes on the UI
                // thread 3000 ms later.
                new Handler().postDelayed(new Runnable() {

                    // Using handler with postDelayed called runnable run method

                    @Override

                    public void run() {
                        Intent start = new Intent(Splash.this, Clock.class);
                        start.putExtra("lon", lon);
                        start.putExtra("lat", lat);
                        start.putExtra("alt", height);
                        // Stops GPS use before leaving, since Clock only needs the values copied
                        // into the extras.
                        gps.stopUsingGPS();
                        startActivity(start);
                        // Finishing the splash means Back from Clock does not return here.
                        Splash.this.finish();

                    }

                }, 3 * 1000); // wait for 3 seconds
            }
        }
        else{
            locationOff = true;
            gps.showSettingsAlert(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    public void readGPS(){
        Log.d("DEBUG", "ReadGPS");
        // Copies the fix only when location can be obtained; otherwise lat, lon and height keep
        // their previous values and the settings alert is shown.
        if(gps.canGetLocation()){
            Log.d("DEBUG", "HERE");
            lat=gps.getLatitude();
            lon=gps.getLongitude();
            height=gps.getAltitude();
            Log.d("DEBUG", " IN FUNCTION alt " + height + " , lon " + lon + " , lat " +lat);

        }
        else{
            gps.showSettingsAlert(getApplicationContext());

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // recreate runs onCreate again, so location and permission are checked anew once the user
        // returns.
        if (locationOff) recreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }




    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code are ignored.
        if (requestCode == PERMISSION_REQUEST_LOCATION) {
            // Request for location permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted. Read the location and start the clock Activity.
                readGPS();

                Snackbar.make(mLayout, "Location permission was granted. Starting ADE Style.",
                        Snackbar.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {

                    // Using handler with postDelayed called runnable run method

                    @Override
                    public void run() {
                        Intent start = new Intent(Splash.this, Clock.class);
                        start.putExtra("lon", lon);
                        start.putExtra("lat", lat);
                        start.putExtra("alt", height);
                        gps.stopUsingGPS();
                        startActivity(start);
                        Splash.this.finish();
                    }

                }, 3 * 1000); // wait for 3 seconds
            } else {
                // Permission request was denied.
                Snackbar.make(mLayout, "Location permission request was denied.",
                        Snackbar.LENGTH_SHORT)
                        .show();
                // Starts Clock at once with the held coordinates, which are still 0.0 unless
                // readGPS ran earlier.
                Intent i = new Intent(this, Clock.class);
                i.putExtra("lon", lon);
                i.putExtra("lat", lat);
                i.putExtra("alt", height);
                Log.d("DEBUG", "alt " + height + " , lon " + lon + " , lat " +lat);

                gps.stopUsingGPS();
                startActivity(i);
                finish();
            }
        }
    }

    private void showLocationPreview() {
        // The permission is checked again here; this granted branch reads a fix and shows a
        // message, but schedules no Clock launch.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Location is permitted
            readGPS();

            Snackbar.make(mLayout, "Location is Available. Starting Ade",
                    Snackbar.LENGTH_SHORT)
                    .show();
        } else {
            // Ask user for permission
            requestLocationPermission();
        }
    }

    /**
     * Requests permission to access the location.
     * <p>
     * If a rationale should be shown, present a SnackBar explaining why this app requires
     * the location, with an action that makes the request.
     * <p>
     * Otherwise the permission is requested directly.
     */
    private void requestLocationPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Provide additional rationale
            Snackbar.make(mLayout, "Location access is required to display informations.",
                    Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                // The permission is requested only when OK is tapped; the indefinite snackbar
                // stays until then.
                @Override
                public void onClick(View view) {
                    // Request the permission
                    ActivityCompat.requestPermissions(Splash.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSION_REQUEST_LOCATION);

                }
            }).show();
        } else {
            // No rationale is needed, so the message is shown and the system prompt is requested
            // straight away.
            Snackbar.make(mLayout,
                    "Permission is not available. Requesting location permission.",
                    Snackbar.LENGTH_SHORT).show();
            // Request the permission. The result will be received in onRequestPermissionsResult().
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_REQUEST_LOCATION);
        }
    }


}

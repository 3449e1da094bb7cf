/*
 * Drives the Clock activity under Robolectric with a given latitude and saved zoom and minute
 * settings. The tests check the dial image, the moving hour hand, the tap and long-press texts,
 * pinch zoom, tab switching across recreation, and the contents of the other tabs. Each test
 * enters through launch or start, which seed the preferences and intent extras; start also waits
 * for the three images that load off the main thread. Helpers build synthetic multi-pointer
 * touches and read the hour hand's target angle by reflection, so the asserts compare numbers
 * rather than drawn pixels of the hands.
 */
package com.selteren.adestyle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.selteren.adestyle.R;
import com.selteren.adestyle.frags.DayFragment;
import com.selteren.adestyle.frags.HowItWorksFragment;
import com.selteren.adestyle.frags.InfoFragment;
import com.selteren.adestyle.frags.LinkFragment;
import com.selteren.adestyle.frags.WatchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.time.Duration;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class ClockTest {

    /**
     * commit stores the settings synchronously before the activity reads them. "activities.Clock"
     * is the file that Activity.getPreferences opens for Clock, named by its class name relative
     * to the app package.
     */
    private static ActivityController<Clock> launch(double lat, boolean zoom, int minute) {
        RuntimeEnvironment.getApplication().getSharedPreferences("activities.Clock", Context.MODE_PRIVATE).edit()
                .putBoolean("zoom", zoom).putInt("minute", minute).commit();
        // Only the latitude varies between tests. Its sign picks the northern or the southern
        // dial.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Clock.class)
                .putExtra("lat", lat).putExtra("lon", 9.2).putExtra("alt", 120.0);
        // setup runs create, start, postCreate, resume and visible, so the fragment's views exist
        // when this returns.
        return Robolectric.buildActivity(Clock.class, intent).setup();
    }

    /**
     * Used wherever a dial is expected. launch alone is used where no image loads, because waiting
     * would then fail.
     */
    private static ActivityController<Clock> start(double lat, boolean zoom, int minute) throws InterruptedException {
        ActivityController<Clock> controller = launch(lat, zoom, minute);
        waitForImages(controller.get());
        return controller;
    }

    /** Picasso loads on its own threads; WatchFragment.onDestroy expects the images. */
    private static void waitForImages(Clock clock) throws InterruptedException {
        int[] ids = {R.id.watch, R.id.monthand, R.id.lancetta};
        for (int id : ids) {
            // Polls up to 200 times with 25 ms sleeps, about 5 seconds per image. It idles the
            // main looper each time so that results posted back from the loader threads are
            // delivered.
            for (int i = 0; i < 200 && ((ImageView) clock.findViewById(id)).getDrawable() == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(((ImageView) clock.findViewById(id)).getDrawable());
        }
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Idling lets the fragment transaction commit before the frag container is queried. Going back
     * to the clock tab loads its images again, so the helper waits for them once more.
     */
    private static Fragment select(Clock clock, int item) throws InterruptedException {
        ((BottomNavigationView) clock.findViewById(R.id.navigation)).setSelectedItemId(item);
        shadowOf(Looper.getMainLooper()).idle();
        if (item == R.id.navigation_clock) waitForImages(clock);
        return clock.getSupportFragmentManager().findFragmentById(R.id.frag);
    }

    /**
     * Samples the single pixel at the middle, for example (200, 200) in a 400 by 400 bitmap.
     * Integer division rounds down for odd sizes.
     */
    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The dial shows the image that the string names. */
    private static void assertDial(Clock clock, int image) throws Exception {
        String path = clock.getString(image).replace("file:///android_asset/", "");
        try (InputStream in = clock.getAssets().open(path)) {
            ImageView watch = clock.findViewById(R.id.watch);
            // The path is the assert's message, so a failure names the asset that did not match.
            assertEquals(path, centre(BitmapFactory.decodeStream(in)), centre(((BitmapDrawable) watch.getDrawable()).getBitmap()));
        }
    }

    /** Today as "18 dicembre 2026", with the app's month names. */
    private static String today(Clock clock) {
        GregorianCalendar today = new GregorianCalendar();
        // MONTH is zero-based, so December (11) looks up the string m12, the same lookup
        // DayFragment makes.
        int month = clock.getResources().getIdentifier("m" + (today.get(GregorianCalendar.MONTH) + 1), "string", clock.getPackageName());
        return today.get(GregorianCalendar.DAY_OF_MONTH) + " " + clock.getString(month) + " " + today.get(GregorianCalendar.YEAR);
    }

    /**
     * Gives one finger pointer per x value, with ids 0 upward and every y at 200. Each pinch is
     * therefore horizontal and its focus y stays 200.
     */
    private static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        // Down time and event time are 0 and both precisions are 1. Meta state, button state,
        // device id, edge flags, source and flags are all 0.
        return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Pinches the clock from a span of 300 to 600 about x 200, y 200, and gives the dial's scale. */
    private static float pinch(Clock clock) {
        View layout = clock.findViewById(R.id.clock_ZRL);
        // Puts pointer index 1 into the action's index bits, which marks the second finger going
        // down.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        layout.dispatchTouchEvent(touch(secondDown, 100, 200));
        // The span runs 100, 300, 600 while the focus x runs 150, 200, 200 (for example (50 + 350)
        // / 2). The expected scale of 2 is 600 over 300.
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 350));
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -100, 500));
        // Reads the dial child's scale, because ZoomableRelativeLayout scales its children and not
        // itself.
        return clock.findViewById(R.id.watch).getScaleX();
    }

    private static void lift(Clock clock) {
        View layout = clock.findViewById(R.id.clock_ZRL);
        // The second finger is lifted first, then the first one, which closes the gesture.
        int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        layout.dispatchTouchEvent(touch(secondUp, -100, 500));
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, -100));
    }

    private static float hourHand(Clock clock) {
        // Reads the animation's private mToDegrees field by reflection.
        return ReflectionHelpers.getField(clock.findViewById(R.id.lancetta).getAnimation(), "mToDegrees");
    }

    @Test
    public void dialFollowsMinuteSettingAndHemisphere() throws Exception {
        // Rows follow the minute setting 0 to 2; the columns are northern and southern latitude.
        int[][] dials = {{R.string.ade5, R.string.rade5}, {R.string.ade10, R.string.rade10}, {R.string.ade15, R.string.rade15}};
        for (int minute = 0; minute < 3; minute++) {
            assertDial(start(45.4, false, minute).get(), dials[minute][0]);
            assertDial(start(-33.9, false, minute).get(), dials[minute][1]);
        }
        // Any other value loads no dial, and the clock still closes.
        ActivityController<Clock> noDial = launch(45.4, false, 3);
        // Uses launch rather than start, since no image ever arrives for minute value 3.
        assertNull(((ImageView) noDial.get().findViewById(R.id.watch)).getDrawable());
        noDial.pause().stop().destroy();
    }

    @Test
    public void handsTurnToTheTimeAndMoveEachMinute() throws Exception {
        // before and after bracket the launch, so a minute that ticks over during setup still
        // matches one of them.
        GregorianCalendar before = new GregorianCalendar();
        ActivityController<Clock> controller = start(45.4, false, 0);
        Clock clock = controller.get();
        GregorianCalendar after = new GregorianCalendar();
        assertNotNull(clock.findViewById(R.id.monthand).getAnimation());
        float angle = hourHand(clock);
        // 30 degrees per hour of HOUR_OF_DAY plus 0.5 per minute: 14:20 gives 14 × 30 + 20 × 0.5 =
        // 430.
        float atBefore = before.get(GregorianCalendar.HOUR_OF_DAY) * 30 + before.get(GregorianCalendar.MINUTE) * 0.5f;
        float atAfter = after.get(GregorianCalendar.HOUR_OF_DAY) * 30 + after.get(GregorianCalendar.MINUTE) * 0.5f;
        assertTrue(angle + " at " + before.getTime(), angle == atBefore || angle == atAfter);

        // Stopped within its first minute, the hand stays; started again, it moves once a minute.
        controller.pause().stop();
        // Advances the main looper's fake clock by a full minute without any real wait.
        idleFor(60 * 1000);
        assertEquals(angle, hourHand(clock), 0);
        // restart then resume bring the activity back to the foreground; after one more minute the
        // target must have grown by exactly half a degree.
        controller.restart().resume();
        angle = hourHand(clock);
        idleFor(60 * 1000);
        assertEquals(angle + 0.5f, hourHand(clock), 0);

        // A pause without a stop does not stop it for good.
        controller.pause().resume();
        angle = hourHand(clock);
        idleFor(60 * 1000);
        assertEquals(angle + 0.5f, hourHand(clock), 0);
    }

    @Test
    public void tapShowsTimeAndLongPressShowsDateOneAtATime() throws Exception {
        Clock clock = start(45.4, false, 0).get();
        View watch = clock.findViewById(R.id.watch);
        TextView ore = clock.findViewById(R.id.ore);
        TextView dateInfo = clock.findViewById(R.id.dateInfo);

        watch.performClick();
        assertEquals(View.VISIBLE, ore.getVisibility());
        assertTrue(ore.getText().toString().matches("\\d+ : \\d+ : \\d+"));
        // A long press while the time is showing must leave the date hidden.
        watch.performLongClick();
        assertEquals(View.GONE, dateInfo.getVisibility());
        // After 6000 ms of fake time the time text must be gone again.
        idleFor(6000);
        assertEquals(View.GONE, ore.getVisibility());

        watch.performLongClick();
        assertEquals(View.VISIBLE, dateInfo.getVisibility());
        String text = dateInfo.getText().toString();
        assertTrue(text, text.startsWith(today(clock)));
        GregorianCalendar now = new GregorianCalendar();
        // Days left in the year: on day 100 of a 365-day year this is 265.
        assertTrue(text, text.contains("mancano " + (now.getActualMaximum(GregorianCalendar.DAY_OF_YEAR) - now.get(GregorianCalendar.DAY_OF_YEAR)) + " giorni"));
        // With the date showing, a tap must not bring up the time.
        watch.performClick();
        assertEquals(View.GONE, ore.getVisibility());
        idleFor(6000);
        assertEquals(View.GONE, dateInfo.getVisibility());
    }

    @Test
    public void pinchScalesTheClockWhenZoomIsOn() throws Exception {
        Clock clock = start(45.4, true, 0).get();
        View watch = clock.findViewById(R.id.watch);
        assertEquals(2, pinch(clock), 0.001);
        // ZoomableRelativeLayout sets the pivot to the focus minus the child's left, so left plus
        // pivot gives back the pinch focus of 200 wherever the child sits.
        assertEquals(200, watch.getLeft() + watch.getPivotX(), 0.001);
        assertEquals(200, watch.getTop() + watch.getPivotY(), 0.001);
        lift(clock);
        // Lifting both fingers must restore the scale to exactly 1.
        assertEquals(1, watch.getScaleX(), 0);

        clock = start(45.4, false, 0).get();
        // With zoom off, the same pinch must leave the dial unscaled.
        assertEquals(1, pinch(clock), 0);
    }

    @Test
    public void navigationSwapsFragmentAndTitle() throws Exception {
        ActivityController<Clock> controller = start(-33.9, false, 0);
        Clock clock = controller.get();
        // items, titles and fragments are parallel arrays: index i holds a tab's item, its
        // expected title and its fragment class.
        int[] items = {R.id.navigation_how, R.id.navigation_info, R.id.navigation_link, R.id.navigation_today, R.id.navigation_clock};
        int[] titles = {R.string.howItWorks, R.string.info, R.string.more, R.string.todayInfo, R.string.app_name};
        Class<?>[] fragments = {HowItWorksFragment.class, InfoFragment.class, LinkFragment.class, DayFragment.class, WatchFragment.class};
        for (int i = 0; i < items.length; i++) {
            Fragment shown = select(clock, items[i]);
            assertSame(fragments[i], shown.getClass());
            assertEquals(clock.getString(titles[i]), clock.getSupportActionBar().getTitle());
            // Selecting the current item again must keep the same fragment instance.
            assertSame(shown, select(clock, items[i]));
        }
        WatchFragment watch = (WatchFragment) clock.getSupportFragmentManager().findFragmentById(R.id.frag);
        // The latitude reaches WatchFragment under the key "latitude", not the intent's "lat".
        assertEquals(-33.9, watch.getArguments().getDouble("latitude"), 0);
        // Southern latitude with minute 0 expects the rade5 dial.
        assertDial(clock, R.string.rade5);

        // Recreated, Clock shows the item it showed, with its title.
        controller.recreate();
        // recreate builds a new activity instance, so controller.get() is read again and its
        // images are awaited.
        waitForImages(controller.get());
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.frag) instanceof WatchFragment);
        select(controller.get(), R.id.navigation_today);
        controller.recreate();
        clock = controller.get();
        // Idling lets the restored fragment and navigation state settle before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clock.getSupportFragmentManager().findFragmentById(R.id.frag) instanceof DayFragment);
        assertEquals(R.id.navigation_today, ((BottomNavigationView) clock.findViewById(R.id.navigation)).getSelectedItemId());
        assertEquals(clock.getString(R.string.todayInfo), clock.getSupportActionBar().getTitle());
    }

    @Test
    public void todayShowsDateAndPosition() throws Exception {
        Clock clock = start(45.4, false, 0).get();
        View day = select(clock, R.id.navigation_today).getView();
        assertEquals(today(clock), ((TextView) day.findViewById(R.id.dayDate)).getText().toString());
        // These are the values launch put into the intent: 45.4, 9.2 and 120.0.
        assertEquals(clock.getString(R.string.position, 45.4, 9.2, 120.0),
                ((TextView) day.findViewById(R.id.dayPosition)).getText().toString());
    }

    @Test
    public void howItWorksAndInfoShowTheirTexts() throws Exception {
        Clock clock = start(45.4, false, 0).get();
        assertShowsText(select(clock, R.id.navigation_how), R.string.howItWorksText);
        assertShowsText(select(clock, R.id.navigation_info), R.string.infoText);
    }

    private static void assertShowsText(Fragment fragment, int text) {
        // Expects the text to be the first child of each layout's root.
        TextView view = (TextView) ((android.view.ViewGroup) fragment.getView()).getChildAt(0);
        assertEquals(fragment.getString(text), view.getText().toString());
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void moreSetsZoomAndMinuteForTheClock() throws Exception {
        Clock clock = start(45.4, false, 0).get();
        View more = select(clock, R.id.navigation_link).getView();
        Switch zoom = more.findViewById(R.id.zoomSwitch);
        RadioGroup minute = more.findViewById(R.id.minuteGroup);
        assertFalse(zoom.isChecked());
        // A stored minute of 0 must check the first button.
        assertEquals(minute.getChildAt(0).getId(), minute.getCheckedRadioButtonId());

        // performClick toggles the switch and fires its listener, so the change reaches the
        // preferences.
        zoom.performClick();
        // Index 2 selects the 15 minute dial, ade15.
        minute.getChildAt(2).performClick();
        // Returning to the clock tab builds a new WatchFragment, which must pick up both new
        // settings.
        select(clock, R.id.navigation_clock);
        assertDial(clock, R.string.ade15);
        assertEquals(2, pinch(clock), 0.001);

        more = select(clock, R.id.navigation_link).getView();
        // Reopening the tab builds LinkFragment again from the stored preferences.
        assertTrue(((Switch) more.findViewById(R.id.zoomSwitch)).isChecked());
        minute = more.findViewById(R.id.minuteGroup);
        assertEquals(minute.getChildAt(2).getId(), minute.getCheckedRadioButtonId());
    }
}

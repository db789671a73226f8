/*
 * Checks under Robolectric the engine bridges that rely only on Android: alert dialogs, the app
 * and device description, URL opening and sharing, and scheduled local notifications. Each test
 * launches AppActivity through Natives.start and then inspects what Robolectric's shadows
 * recorded: dialogs shown, activities started, alarms set and notifications posted. Button
 * callbacks reach Natives.calls only after idle runs the queued work.
 */
package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.Natives.calls;
import static org.cocos2dx.cpp.Natives.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;

import com.tinyworksgames.whatsthesentence.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** The jobs that need only Android and the engine. */
@RunWith(RobolectricTestRunner.class)
public class AndroidJobsTest {

    @Test
    public void alertShowsItsPartsAndReportsEachButton() {
        Natives.start();
        Alert.show("Title", "Message", "Yes", "No", "Later");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Title", shadowOf(dialog).getTitle());
        // The message is expected padded with one line break before and after.
        assertEquals("\nMessage\n", shadowOf(dialog).getMessage());
        // Clicks positive, negative and neutral in that order; 506 expects indexes 0, 1 and 2 to
        // come back in the same order.
        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            dialog.getButton(button).performClick();
        }
        idle();
        assertEquals(Arrays.asList("alertButtonCallback[0]", "alertButtonCallback[1]", "alertButtonCallback[2]"), calls);

        // Empty button labels are expected to hide those buttons, and an empty message gets no
        // padding.
        Alert.show("Title", "", "OK", "", "");
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("", shadowOf(dialog).getMessage().toString());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
    }

    @Test
    public void textOnlyAlertIsReplacedAndHidden() {
        Natives.start();
        Alert.showTextOnly("Loading");
        AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The second text-only alert replaces the first, which must no longer be showing.
        Alert.showTextOnly("Saving");
        AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        assertEquals("Saving", shadowOf(second).getTitle());
        // The text-only alert is expected to offer a Cancel button in the negative slot.
        assertEquals("Cancel", second.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        Alert.hideTextOnly();
        assertFalse(second.isShowing());
    }

    @Test
    public void environmentDescribesAppAndDevice() {
        AppActivity activity = Natives.start().get();
        // The ID is set after launch, so getDeviceID is expected to read it when called rather
        // than at startup.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("Sentence Game", Environment.getAppName());
        assertEquals("1.0", Environment.getAppVersion());
        assertEquals("a1b2c3", Environment.getDeviceID());
        assertEquals(Build.MODEL, Environment.getDeviceModel());
        assertEquals(Build.VERSION.RELEASE, Environment.getSystemVersion());
    }

    @Test
    public void networkOpensUrlsMoreGamesAndShares() {
        Application app = RuntimeEnvironment.getApplication();
        Natives.start();
        // With activity checking on, starting an intent that no activity resolves throws, so
        // openURL is expected to report false.
        shadowOf(app).checkActivities(true);
        assertFalse(Network.openURL("http://example.com/"));

        handle("http");
        assertTrue(Network.openURL("http://example.com/"));
        assertEquals(Uri.parse("http://example.com/"), shadowOf(app).getNextStartedActivity().getData());
        // With only an http viewer registered, more games falls back to a web address; once a
        // market handler exists, it uses the market scheme.
        Network.showMoreGames();
        assertEquals("http", shadowOf(app).getNextStartedActivity().getData().getScheme());
        handle("market");
        Network.showMoreGames();
        assertEquals("market", shadowOf(app).getNextStartedActivity().getData().getScheme());

        // Checking is turned off so the chooser can be started without any resolver.
        shadowOf(app).checkActivities(false);
        Network.share("message", "title", "http://example.com/", "/sdcard/shot.jpg");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        // The local path becomes a file URI, and the .jpg file is shared as image/jpeg.
        assertEquals(Uri.parse("file:///sdcard/shot.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static void handle(String scheme) {
        ComponentName viewer = new ComponentName("org.example." + scheme, "Viewer");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // The DEFAULT category is needed because Android resolves implicit startActivity intents
        // only against filters that declare it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void localNotificationsAreScheduledCancelledAndPosted() {
        Context context = Natives.start().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The repeating schedule under id 7 replaces the one-shot under id 7, so two alarms are
        // expected, not three.
        LocalNotification.schedule("Title", "Old", 90, 7);
        LocalNotification.scheduleRepeat("Title", "Come back", 60, 7, 86400);
        LocalNotification.schedule("Other", "Kept", 30, 8);
        assertEquals(2, alarms.getScheduledAlarms().size());
        // Cancelling id 8 leaves the single repeating alarm for id 7.
        LocalNotification.cancel(8);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // The 60-second delay becomes 60000 ms from elapsedRealtime; equality holds only because
        // the test clock does not move in between.
        assertEquals(SystemClock.elapsedRealtime() + 60000L, alarm.getTriggerAtMs());
        // The 86400-second repeat becomes 86400000 ms.
        assertEquals(86400000L, alarm.getIntervalMs());

        // The intent saved inside the alarm's PendingIntent is delivered to onReceive by hand,
        // standing for the alarm going off.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new LocalNotification().onReceive(context, fired);
        // The notification is posted under the id it was scheduled with.
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon, notification.icon);
    }
}

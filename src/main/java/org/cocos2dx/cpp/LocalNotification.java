/*
 * Schedules one-shot or repeating local notifications through AlarmManager and shows them when the
 * alarm fires. schedule and scheduleRepeat pack title, message and tag into an Intent aimed back
 * at this receiver, wrap it in a broadcast PendingIntent keyed by the tag, and hand it to the
 * alarm service. When the alarm fires, onReceive reads those extras and posts a notification whose
 * id is the tag. cancel rebuilds a PendingIntent with the same tag and target so the alarm service
 * removes the matching alarm.
 */
package org.cocos2dx.cpp;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.tinyworksgames.whatsthesentence.R;

public class LocalNotification extends BroadcastReceiver
{
	public static void cancel(int tag)
	{
		// Extras are ignored when PendingIntents are matched, so this bare Intent with the same
		// target class and tag finds the alarm that schedule set.
		PendingIntent sender = PendingIntent.getBroadcast(AppActivity.getContext(), tag, new Intent(AppActivity.getContext(), LocalNotification.class), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager)AppActivity.getContext().getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}
	
	private static Intent createNotificationIntent(String aTitle, String aMessage, int aTag)
	{
		Intent notificationIntent = new Intent(AppActivity.getContext(), LocalNotification.class);
		notificationIntent.putExtra("title", aTitle);
		notificationIntent.putExtra("message", aMessage);
		notificationIntent.putExtra("tag", aTag);
		return notificationIntent;
	}

	@Override
	public void onReceive(Context aContext, Intent aIntent)
	{
		NotificationCompat.Builder builder = new NotificationCompat.Builder(AppActivity.getContext());
		builder.setContentTitle(aIntent.getStringExtra("title"));
		builder.setContentText(aIntent.getStringExtra("message"));
		builder.setSmallIcon(R.drawable.icon);
		
		NotificationManager notificationManager = (NotificationManager)aContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// The tag doubles as the notification id, so a later alarm with the same tag replaces the
		// shown notification; a missing extra falls back to 0.
		notificationManager.notify(aIntent.getIntExtra("tag", 0), builder.build());
	}
	
	public static void schedule(String aTitle, String aMessage, int aDelay, int aTag)
	{
		// Reusing a tag with FLAG_UPDATE_CURRENT overwrites that alarm's extras and timing instead
		// of adding a second alarm.
		PendingIntent sender = PendingIntent.getBroadcast(AppActivity.getContext(), aTag, createNotificationIntent(aTitle, aMessage, aTag), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager)AppActivity.getContext().getSystemService(Context.ALARM_SERVICE);
		// The delay is in seconds on the since-boot clock and is multiplied as a long to avoid int
		// overflow; aDelay 90 fires 90000 ms from now and wakes the device.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + aDelay * 1000L, sender);
	}
	
	public static void scheduleRepeat(String aTitle, String aMessage, int aDelay, int aTag, int aInterval)
	{
		PendingIntent sender = PendingIntent.getBroadcast(AppActivity.getContext(), aTag, createNotificationIntent(aTitle, aMessage, aTag), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager)AppActivity.getContext().getSystemService(Context.ALARM_SERVICE);
		// The interval is also in seconds, so aInterval 3600 repeats every 3600000 ms.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + aDelay * 1000L, 1000L * aInterval, sender);
	}
}

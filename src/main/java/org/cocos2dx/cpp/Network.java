/*
 * Static helpers that hand URLs and images to other apps through Android intents. openURL reports
 * whether any activity accepted a view intent, and showMoreGames uses that result to fall back
 * from a store-app link to a web page.
 */
package org.cocos2dx.cpp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Network
{
	public static boolean openURL(String url)
	{
		boolean success = true;
		try
		{
			Uri uri = Uri.parse(url);
			Intent intent = new Intent( Intent.ACTION_VIEW, uri);
			Cocos2dxActivity.getContext().startActivity(intent);
		}
		catch(ActivityNotFoundException e)
		{
			// Only the no-handler case is caught; any other exception still propagates.
			success = false;
		}
		return success;
	}

	public static void share(String message, String title, String firstURL, String secondURL)
	{
		Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
		myIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(secondURL)));
		myIntent.setType("image/jpeg");

		// The chooser lets the user pick the receiving app each time.
		AppActivity.getInstance().startActivity(Intent.createChooser(myIntent, "Share"));
	}
	
	public static void showMoreGames()
	{
		if (!openURL("market://search?q=pub:Sample Studio"))
		{
		  openURL("http://play.google.com/store/search?q=pub:Sample Studio");
		}
	}
}

/*
 * Wraps one shared video-ad SDK instance, created by init and then sent pause, resume and play
 * calls. A static listener turns SDK events into calls to two native methods, reporting when an ad
 * becomes playable and when a viewing ends. init must run first, because play, onPause and
 * onResume do nothing while the instance is null.
 */
package org.cocos2dx.cpp;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.Orientation;
import com.vungle.publisher.VunglePub;

public class Vungle 
{
	private static VunglePub vunglePub = null;
	
	private static EventListener vungleListener = new EventListener()
	{
		@Override
		public void onAdEnd(boolean aWasCallToActionClicked)
		{
		}

		@Override
		public void onAdStart()
		{
		}

		@Override
		public void onAdUnavailable(String aReason)
		{
		}
		
		@Override
		public void onVideoView(boolean aIsCompletedView, int aWatchedMillis, int aVideoDurationMillis)
		{
			// Only the completion flag is forwarded; the watched and duration times are dropped.
			onPlayEnded(aIsCompletedView);
		}

		@Override
		public void onAdPlayableChanged(boolean aIsAdPlayable)
		{
			if (aIsAdPlayable)
			{
				onAdLoaded();
			}
		}
	};
	
	public static boolean hasAd()
	{
		return vunglePub.isAdPlayable();
	}

	public static void init(String aSDKKey)
	{
		// Repeated init calls are ignored, so the key, listener and global settings are set just
		// once.
		if (vunglePub == null)
		{
			vunglePub = VunglePub.getInstance();
			vunglePub.init(AppActivity.getInstance(), aSDKKey);
			vunglePub.setEventListeners(vungleListener);
			
			AdConfig globalAdConfig = vunglePub.getGlobalAdConfig();
			globalAdConfig.setOrientation(Orientation.autoRotate);
			globalAdConfig.setSoundEnabled(false);		
			
			vunglePub.onResume();
		}
	}
	
	public static void onPause()
	{
		if (vunglePub != null)
		{
			vunglePub.onPause();
		}
	}

	public static void onResume()
	{
		if (vunglePub != null)
		{
			vunglePub.onResume();
		}
	}

	public static void play()
	{
		if (vunglePub != null)
		{
			AdConfig overrideConfig = new AdConfig();
			// Incentivized is set on a fresh per-call config, leaving the global settings from
			// init unchanged.
			overrideConfig.setIncentivized(true);
			vunglePub.playAd(overrideConfig);
		}
	}
	
	/**
	 * These are declared native, so their bodies come from a loaded native library through JNI.
	 */
	public static native void onAdLoaded();
	public static native void onPlayEnded(boolean aIsCompletedView);
}

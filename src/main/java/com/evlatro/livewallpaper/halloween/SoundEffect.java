/*
 * Plays the wallpaper's sound effects through five MediaPlayer instances that init creates from
 * raw resources and release frees. Each play method checks the shared WallpaperSettings for
 * EnableSound, the initialized flag and a non-null player, so a call before init, after release or
 * with sound disabled does nothing. The volume level is read from the settings only during init,
 * so a new level takes effect after release and another init.
 */
package com.evlatro.livewallpaper.halloween;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundEffect
{
	private Context mContext = null;
	private MediaPlayer mDoorOpenPlayer = null;
	private MediaPlayer mDoorClosePlayer = null;
	private MediaPlayer mBubblePlayer = null;
	private MediaPlayer mBackgroundPlayer = null;
	private MediaPlayer mWitchLaughingPlayer = null;

	/**
	 * Guards every player use. It is set true once the players are created and false by release,
	 * so init and release each run their body once per cycle.
	 */
	private boolean mIsInitialized = false;
	private WallpaperSettings mWallpaperSettings = null;

	protected SoundEffect(Context context, WallpaperSettings wallpaperSettings)
	{
		mContext = context;
		mWallpaperSettings = wallpaperSettings;
	}

	public void init()
	{
		if (!mIsInitialized)
		{
			// MediaPlayer.create returns null when a resource cannot be prepared, which is why
			// each later use checks its player for null. An exception here leaves the flag false,
			// so the object stays silent.
			try
			{
				mDoorClosePlayer = MediaPlayer.create(mContext, R.raw.closedoor);
				mDoorOpenPlayer = MediaPlayer.create(mContext, R.raw.drone);
				mBubblePlayer = MediaPlayer.create(mContext, R.raw.wtchbrew);
				mBackgroundPlayer = MediaPlayer.create(mContext, R.raw.windygraveyard);
				mWitchLaughingPlayer = MediaPlayer.create(mContext, R.raw.laughingwitch);
				mIsInitialized = true;

				updateVolume();
			}
			catch (Exception e)
			{
			}
		}
	}

	private void updateVolume()
	{
		if (mIsInitialized)
		{
			// Levels 1 to 4 map to 0.2 to 0.8, and any other level keeps full volume. Each player
			// then scales this by its own factor: for example, level 2 gives the background player
			// 0.8 × 0.4 = 0.32.
			float volume = 1.0f;
			switch (mWallpaperSettings.VolumeLevel)
			{
				case 1:
					volume = 0.2f;
					break;
				case 2:
					volume = 0.4f;
					break;
				case 3:
					volume = 0.6f;
					break;
				case 4:
					volume = 0.8f;
					break;
			}

			if (mDoorClosePlayer != null)
				mDoorClosePlayer.setVolume(0.3f * volume, 0.3f * volume);
			if (mDoorOpenPlayer != null)
				mDoorOpenPlayer.setVolume(0.5f * volume, 0.5f * volume);
			if (mBubblePlayer != null)
				mBubblePlayer.setVolume(1.0f * volume, 1.0f * volume);
			if (mBackgroundPlayer != null)
				mBackgroundPlayer.setVolume(0.8f * volume, 0.8f * volume);
			if (mWitchLaughingPlayer != null)
				mWitchLaughingPlayer.setVolume(0.8f * volume, 0.8f * volume);
		}
	}

	public void release()
	{
		if (mIsInitialized)
		{
			if (mDoorClosePlayer != null)
				mDoorClosePlayer.release();
			if (mDoorOpenPlayer != null)
				mDoorOpenPlayer.release();
			if (mBackgroundPlayer != null)
				mBackgroundPlayer.release();
			if (mBubblePlayer != null)
				mBubblePlayer.release();
			if (mWitchLaughingPlayer != null)
				mWitchLaughingPlayer.release();

			mIsInitialized = false;
		}
	}

	public void playOpenDoor()
	{
		if (mWallpaperSettings.EnableSound && mIsInitialized && mDoorOpenPlayer != null)
		{
			mDoorOpenPlayer.start();
		}
	}

	public void playCloseDoor()
	{
		if (mWallpaperSettings.EnableSound && mIsInitialized && mDoorClosePlayer != null)
		{
			mDoorClosePlayer.start();
		}
	}

	public void playBubble()
	{
		if (mWallpaperSettings.EnableSound && mIsInitialized && mBubblePlayer != null)
		{
			mBubblePlayer.start();
		}
	}

	public void playWitchLaughing()
	{
		if (mWallpaperSettings.EnableSound && mIsInitialized && mWitchLaughingPlayer != null)
		{
			mWitchLaughingPlayer.start();
		}
	}

	public boolean isBubblePlaying()
	{
		return (mWallpaperSettings.EnableSound && mIsInitialized && mBubblePlayer != null) ? mBubblePlayer.isPlaying() : false;
	}

	public void playBackground()
	{
		// The background loop is started only when it is not already playing, so repeated calls
		// leave a running loop alone.
		if (mWallpaperSettings.EnableSound && mIsInitialized && (mBackgroundPlayer != null))
		{
			if (!mBackgroundPlayer.isPlaying())
			{
				mBackgroundPlayer.start();
			}
		}
	}
}

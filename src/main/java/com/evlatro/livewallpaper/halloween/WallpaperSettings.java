/*
 * Holds the wallpaper's options as public mutable fields with their defaults. SoundEffect reads
 * EnableSound on every play call and reads VolumeLevel during init.
 */
package com.evlatro.livewallpaper.halloween;

public class WallpaperSettings
{
	/**
	 * Sound starts off, so every SoundEffect play method does nothing until this field is set
	 * true.
	 */
	public boolean EnableSound = false;
	public boolean ShowSoundButton = true;
	public boolean EnableCloud = true;
	public boolean EnableRain = true;
	public boolean EnableWitch = true;
	public boolean EnableWitchMovingAnimation = false;
	public boolean EnableWitchLaughAnimation = false;
	public boolean Enablelightning = true;
	public boolean EnableLogo = true;
	public boolean EnableGhost = true;
	public boolean EnablePumpkin = true;
	public boolean EnableSkeleton = true;
	public boolean EnableGhostFlashing = true;
	public boolean EnablePot = true;
	public boolean EnableDoor = true;
	public boolean EnableSkeletonShadow = true;
	public boolean EnableBat = true;
	public boolean EnableBloodTouchEffect = false;
	public boolean EnableWitch2 = false;
	public int RainLevel = 1;
	public int LightningLevel = 1000;
	public int BackgroundIndex = 1;
	public int PositionStyle = 1;
	public int LogoIndex = 1;
	public int RainBrightness = 1;
	public int CloudSpeed = 1;
	public int DoorSpeed = 1;
	/**
	 * SoundEffect maps levels 1 to 4 onto 0.2 to 0.8 of full volume, and any other value plays at
	 * full volume.
	 */
	public int VolumeLevel = 1;
	public int SmokeStyle = 1;
	public boolean mIsSoundOn = true;
}

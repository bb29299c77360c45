/*
 * Shows the launcher screen that lets the user apply the live wallpaper and open promoted store
 * pages. onCreate inflates the layout and attaches an ad handler to the ad view. It then sizes
 * each promo image in proportion to the screen's longer side and wires each image's click to
 * linkToGooglePlay. The set-wallpaper button goes through setWallpaper, which shows an
 * interstitial and then tries up to three wallpaper intents in turn, after which the activity
 * finishes.
 */
package com.evlatro.livewallpaper.halloween;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

public class WallpaperActivity extends Activity
{
	private Button setWallpaperButton;
	private AdmobHandler mAdmobHandler = null;

	/**
	 * Finishing right after the wallpaper intent starts means leaving the system picker does not
	 * return to this screen.
	 */
	private View.OnClickListener setWallpaperListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			setWallpaper();
			finish();
		}
	};

	/**
	 * Uses Display.getSize where it exists. On older platforms that lack it, the call throws
	 * NoSuchMethodError, and the older getWidth and getHeight supply the same size.
	 */
	@SuppressLint("NewApi")
	private Point getDisplaySize()
	{
		Point point = new Point();

		Display display = getWindowManager().getDefaultDisplay();
		try
		{
			display.getSize(point);
		}
		catch (NoSuchMethodError ignore)
		{
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}

	/**
	 * Opens the given address with a generic VIEW intent. If no activity can handle it or the
	 * start fails, the exception message is shown in a long toast instead.
	 */
	protected void linkToGooglePlay(String website)
	{
		try
		{
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse(website));
			startActivity(intent);
		}
		catch (Exception e)
		{
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_wallpaper);

		setWallpaperButton = (Button) findViewById(R.id.btn_set_wallpaper);
		setWallpaperButton.setOnClickListener(setWallpaperListener);

		mAdmobHandler = new AdmobHandler((AdView) findViewById(R.id.WallAdView1), this, false);

		Point pt = getDisplaySize();

		// The scale factor is the screen's longer side divided by a 1920 reference, so orientation
		// does not matter. A 720×1280 screen gives 1280/1920 ≈ 0.667, and a 1080×1920 screen gives
		// 1.0.
		float fRatio = 0;
		if (pt.x > pt.y)
		{
			fRatio = (float) pt.x / 1920;
		}
		else
		{
			fRatio = (float) pt.y / 1920;
		}

		// This bitmap is decoded only for its dimensions, which set the size of every promo image.
		// For example, a 192-pixel icon at ratio 0.667 becomes 128 pixels. It is recycled at the
		// end of onCreate.
		Bitmap bmTemp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_iwish);
		int iWidth = (int) (bmTemp.getWidth() * fRatio);
		int iHeight = (int) (bmTemp.getHeight() * fRatio);

		// The promotion row and image3 open the same store page.
		LinearLayout linkPromotion = (LinearLayout) findViewById(R.id.XMasLWP);
		linkPromotion.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				linkToGooglePlay("https://play.google.com/store/apps/details?id="
						+ "com.evlatro.livewallpaper.christmas");
			}
		});

		// Each promo image gets the same scaled size by changing its existing layout params before
		// the first layout pass, so the new size is picked up when the view is first measured.
		ImageView image1 = (ImageView) findViewById(R.id.item1);
		image1.getLayoutParams().width = iWidth;
		image1.getLayoutParams().height = iHeight;
		image1.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				linkToGooglePlay("https://play.google.com/store/apps/details?id="
						+ "com.evlatro.applications.lighting");
			}
		});

		ImageView image2 = (ImageView) findViewById(R.id.item2);
		image2.getLayoutParams().width = iWidth;
		image2.getLayoutParams().height = iHeight;
		image2.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				linkToGooglePlay("https://play.google.com/store/apps/details?id=" + "com.evlatro.games.luckydraw");
			}
		});

		ImageView image3 = (ImageView) findViewById(R.id.item3);
		image3.getLayoutParams().width = iWidth;
		image3.getLayoutParams().height = iHeight;
		image3.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				linkToGooglePlay("https://play.google.com/store/apps/details?id=" + "com.evlatro.livewallpaper.christmas");
			}
		});

		ImageView image4 = (ImageView) findViewById(R.id.item4);
		image4.getLayoutParams().width = iWidth;
		image4.getLayoutParams().height = iHeight;
		image4.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				linkToGooglePlay("https://play.google.com/store/apps/details?id=" + "com.evlatro.tools.Pinwheel");
			}
		});

		ImageView image5 = (ImageView) findViewById(R.id.item5);
		image5.getLayoutParams().width = iWidth;
		image5.getLayoutParams().height = iHeight;
		image5.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				linkToGooglePlay("https://play.google.com/store/apps/details?id=" + "com.evlatro.games.lantern");
			}
		});

		ImageView image6 = (ImageView) findViewById(R.id.item6);
		image6.getLayoutParams().width = iWidth;
		image6.getLayoutParams().height = iHeight;
		image6.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				linkToGooglePlay("https://play.google.com/store/apps/details?id=" + "com.evlatro.livewallpaper.easter");
			}
		});
		ImageView image7 = (ImageView) findViewById(R.id.item7);
		image7.getLayoutParams().width = iWidth;
		image7.getLayoutParams().height = iHeight;
		image7.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				linkToGooglePlay("https://play.google.com/store/apps/details?id=" + "com.evlatro.livewallpaper.ink");
			}
		});

		ImageView image8 = (ImageView) findViewById(R.id.item8);
		image8.getLayoutParams().width = iWidth;
		image8.getLayoutParams().height = iHeight;
		image8.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				linkToGooglePlay("https://play.google.com/store/apps/details?id="
						+ "com.evlatro.livewallpaper.ocean");
			}
		});

		ImageView image9 = (ImageView) findViewById(R.id.item9);
		image9.getLayoutParams().width = iWidth;
		image9.getLayoutParams().height = iHeight;
		image9.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				linkToGooglePlay("https://play.google.com/store/apps/details?id=" + "com.evlatro.livewallpaper.summer");
			}
		});

		ImageView image10 = (ImageView) findViewById(R.id.item10);
		image10.getLayoutParams().width = iWidth;
		image10.getLayoutParams().height = iHeight;
		image10.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				linkToGooglePlay("https://play.google.com/store/apps/details?id=" + "com.evlatro.games.dice");
			}
		});

		ImageView image11 = (ImageView) findViewById(R.id.item11);
		image11.getLayoutParams().width = iWidth;
		image11.getLayoutParams().height = iHeight;
		image11.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				linkToGooglePlay("https://play.google.com/store/apps/details?id=" + "com.evlatro.livewallpaper.oceanPro");
			}
		});

		// The paid-version image is a square of 200 reference pixels scaled by the same ratio, for
		// example 133×133 at ratio 0.667.
		ImageView imagePaidVer = (ImageView) findViewById(R.id.paid_version);
		imagePaidVer.getLayoutParams().width = (int) (200 * fRatio);
		imagePaidVer.getLayoutParams().height = imagePaidVer.getLayoutParams().width;
		imagePaidVer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				linkToGooglePlay("https://play.google.com/store/apps/details?id=" + "com.evlatro.livewallpaper.halloweenPro");
			}
		});

		// Html.fromHtml turns the anchor markup into link spans, and LinkMovementMethod is what
		// makes taps on those spans open the link. Any failure in this block is ignored, so the
		// rest of the screen is still set up.
		try
		{
			TextView textView = (TextView) findViewById(R.id.email);
			Spanned text = Html.fromHtml("<a href=\"mailto:feedback@sample-studio.example\">" + "Send Feedback: "
							+ "feedback@sample-studio.example"
							+ "</a>");
			textView.setText(text);
			textView.setMovementMethod(LinkMovementMethod.getInstance());

			textView = (TextView) findViewById(R.id.link);
			text = Html.fromHtml("<a href=\"https://play.google.com/store/apps/developer?id=Sample+Studio\">" +
					"My projects on Google Play" +
					"</a>");
			textView.setText(text);
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		catch (Exception ignore)
		{
		}

		bmTemp.recycle();
	}

	/**
	 * First tries the live-wallpaper preview for this package's Wallpaper component. If starting
	 * that throws, it falls back to the general live-wallpaper chooser, and if that also throws,
	 * to the plain set-wallpaper action. The interstitial is shown inside the first try, so an
	 * exception from it also leads to the chooser.
	 */
	private void setWallpaper()
	{
		try
		{
			mAdmobHandler.showInterstitial();

			ComponentName componentName = new ComponentName(this, Wallpaper.class);
			Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);

			startActivity(intent);
		}
		catch (Exception e)
		{
			try
			{
				Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
				startActivity(intent);
			}
			catch (Exception e2)
			{
				Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
				startActivity(intent);
			}
		}
	}
}

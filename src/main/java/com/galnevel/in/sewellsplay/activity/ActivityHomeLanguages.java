/*
 * Language picker screen showing six language rows, each with a check image. On start it reads the
 * saved language code from the "SewellsPlay" preferences, applies it as the app locale and shows
 * that row's check. Tapping a row marks it, restarts the app from its launch intent, and then
 * calls changeLang. changeLang saves the code, sets the default Locale and updates the base
 * resources' configuration. onConfigurationChanged applies the chosen locale again.
 */
package com.galnevel.in.sewellsplay.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnevel.in.sewellsplay.R;
import com.galnevel.in.sewellsplay.async.AsyncErrorLog;

import java.util.Arrays;
import java.util.Locale;

public class ActivityHomeLanguages extends ActionBarActivity implements View.OnClickListener
{
	TextView tvEnglish, tvBahasa, tvHindi;
	LinearLayout ROWEnglish,ROWBahasa,ROWHindi,ROWThai,ROWVietnamese,ROWChinese;
	ImageView Img1,Img2,Img3,Img4,Img5,Img6;
	ListView listView;
	SharedPreferences preferences;
	String langPref;
	private Locale myLocale;
	private ActionBar actionBar;
	/**
	 * Static, so it is replaced by the title view of the most recent onCreate.
	 */
	public static TextView tvActionBarTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			setContentView(R.layout.activity_home_languages);
			actionBar = getSupportActionBar();
			View view = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
			tvActionBarTitle = (TextView)view.findViewById(R.id.title_text);
			tvActionBarTitle.setText(R.string.stng_Languages);
			actionBar.setCustomView(view);
			actionBar.setDisplayShowCustomEnabled(true);

			//	.................FULL SCREEN
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			//*************************************************************************//

			//language selection
			preferences = getApplicationContext().getSharedPreferences("SewellsPlay", Context.MODE_PRIVATE);
			// Read once in onCreate and reused by onConfigurationChanged; it is null if no
			// language was ever saved.
			langPref = preferences.getString("Language", null);

			//TEXTVIEWS
			tvEnglish = (TextView) findViewById(R.id.tvEnglish);
			tvBahasa = (TextView) findViewById(R.id.tvBahasa);
			tvHindi = (TextView) findViewById(R.id.tvHindi);

			//Images
			Img1 = (ImageView) findViewById(R.id.Img1);
			Img2 = (ImageView) findViewById(R.id.Img2);
			Img3 = (ImageView) findViewById(R.id.Img3);
			Img4 = (ImageView) findViewById(R.id.Img4);
			Img5 = (ImageView) findViewById(R.id.Img5);
			Img6 = (ImageView) findViewById(R.id.Img6);

			//LinearLayouts
			ROWEnglish = (LinearLayout) findViewById(R.id.ROWEnglish);
			ROWBahasa = (LinearLayout) findViewById(R.id.ROWBahasa);
			ROWHindi = (LinearLayout) findViewById(R.id.ROWHindi);
			ROWThai = (LinearLayout) findViewById(R.id.ROWThai);
			ROWVietnamese = (LinearLayout) findViewById(R.id.ROWVietnamese);
			ROWChinese = (LinearLayout) findViewById(R.id.ROWChinese);


			//Linear listeners
			ROWEnglish.setOnClickListener(this);
			ROWBahasa.setOnClickListener(this);
			ROWHindi.setOnClickListener(this);
			ROWThai.setOnClickListener(this);
			ROWVietnamese.setOnClickListener(this);
			ROWChinese.setOnClickListener(this);

			// Must run after the Img views are found, because changeLang sets their visibility.
			loadlocale();
			setLayoutandFonts();
		}
		catch (Exception e)
		{
			String TAG = this.getClass().getSimpleName(); //this line gets the class name.
			String TAG1 = new Object(){}.getClass().getEnclosingMethod().getName(); //this line gets the method name in which the exception caught.
			String errmsg = e.getMessage();
			String errDet = Arrays.toString(e.getStackTrace());
			new AsyncErrorLog(ActivityHomeLanguages.this).execute(TAG , TAG1 , errmsg , errDet);
		}
	}

	/**
	 * Starts the app's launch activity with CLEAR_TOP and CLEAR_TASK so the screens are rebuilt
	 * with the new locale.
	 */
	private void restartSelf()
	{
		Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());

		// Start the app Again
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	/**
	 * Finds the same three text views already looked up in onCreate.
	 */
	private void setLayoutandFonts(){

		tvEnglish = (TextView)findViewById(R.id.tvEnglish);
		tvBahasa = (TextView)findViewById(R.id.tvBahasa);
		tvHindi = (TextView) findViewById(R.id.tvHindi);
	}
	//loadlocale
	private void loadlocale()
	{
		// The same "Language" key is written by saveLocale and read in onCreate.
		String language = "Language";
		SharedPreferences prefs = getSharedPreferences("SewellsPlay", MODE_PRIVATE);
		// Defaults to "" so changeLang returns early when nothing has been saved.
		String lang = prefs.getString(language, "");
		changeLang(lang);
	}
	public void saveLocale(String lang)
	{
		String language = "Language";
		SharedPreferences prefs = getSharedPreferences("SewellsPlay", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(language, lang);
		editor.commit();
	}
	public void changeLang(String lang)
	{
		// An empty code returns before the locale or any image is touched.
		if (lang.equalsIgnoreCase(""))
			return;
		myLocale = new Locale(lang);
		// Also called with the value just loaded, in which case it writes the same code back.
		saveLocale(lang);
		Locale.setDefault(myLocale);
		android.content.res.Configuration config = new android.content.res.Configuration();
		config.locale = myLocale;
		// Updating the base context's resources makes later resource lookups in the process use
		// the new locale.
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
		// Shows only the matching check image and hides none of the others; for example, "hi"
		// makes Img3 visible.
		if (lang.equals("en"))
		{
			Img1.setVisibility(View.VISIBLE);

		}
		if (lang.equals("in"))
		{
			Img2.setVisibility(View.VISIBLE);
		}
		if (lang.equals("hi"))
		{
			Img3.setVisibility(View.VISIBLE);
		}
		if (lang.equals("th"))
		{
			Img4.setVisibility(View.VISIBLE);
		}
		if (lang.equals("vi"))
		{
			Img5.setVisibility(View.VISIBLE);
		}
		if (lang.equals("zh"))
		{
			Img6.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Stays "en" if the clicked id matches no row, and changeLang("en") still runs.
		String lang = "en";
		switch (v.getId())
		{
			case R.id.ROWEnglish:
				lang = "en";
				Img1.setVisibility(View.VISIBLE);
				Img2.setVisibility(View.INVISIBLE);
				Img3.setVisibility(View.INVISIBLE);
				Img4.setVisibility(View.INVISIBLE);
				Img5.setVisibility(View.INVISIBLE);
				Img6.setVisibility(View.INVISIBLE);
				// restartSelf only queues the new activity. The committed write in changeLang at
				// the end of this handler happens first, so the restarted screens read the new
				// language.
				restartSelf();
				break;
			case R.id.ROWBahasa:
				lang = "in";
				Img1.setVisibility(View.INVISIBLE);
				Img2.setVisibility(View.VISIBLE);
				Img3.setVisibility(View.INVISIBLE);
				Img4.setVisibility(View.INVISIBLE);
				Img5.setVisibility(View.INVISIBLE);
				Img6.setVisibility(View.INVISIBLE);
				restartSelf();
				break;
			case R.id.ROWHindi:
				lang = "hi";
				Img1.setVisibility(View.INVISIBLE);
				Img2.setVisibility(View.INVISIBLE);
				Img3.setVisibility(View.VISIBLE);
				Img4.setVisibility(View.INVISIBLE);
				Img5.setVisibility(View.INVISIBLE);
				Img6.setVisibility(View.INVISIBLE);
				restartSelf();
				break;
			case R.id.ROWThai:
				lang = "th";
				Img1.setVisibility(View.INVISIBLE);
				Img2.setVisibility(View.INVISIBLE);
				Img3.setVisibility(View.INVISIBLE);
				Img4.setVisibility(View.VISIBLE);
				Img5.setVisibility(View.INVISIBLE);
				Img6.setVisibility(View.INVISIBLE);
				restartSelf();
				break;
			case R.id.ROWVietnamese:
				lang = "vi";
				Img1.setVisibility(View.INVISIBLE);
				Img2.setVisibility(View.INVISIBLE);
				Img3.setVisibility(View.INVISIBLE);
				Img4.setVisibility(View.INVISIBLE);
				Img5.setVisibility(View.VISIBLE);
				Img6.setVisibility(View.INVISIBLE);
				restartSelf();
				break;
			case R.id.ROWChinese:
				lang = "zh";
				Img1.setVisibility(View.INVISIBLE);
				Img2.setVisibility(View.INVISIBLE);
				Img3.setVisibility(View.INVISIBLE);
				Img4.setVisibility(View.INVISIBLE);
				Img5.setVisibility(View.INVISIBLE);
				Img6.setVisibility(View.VISIBLE);
				restartSelf();
				break;
		}
		changeLang(lang);
	}


	// When Change Language
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// myLocale is set only after changeLang has run with a non-empty code. Reapplying it here
		// keeps a configuration change from restoring the device locale.
		if (myLocale != null)
		{
			newConfig.locale = myLocale;
			Locale.setDefault(myLocale);
			getBaseContext().getResources().updateConfiguration(newConfig,
					getBaseContext().getResources().getDisplayMetrics());
			// Passes the language read in onCreate, which also redraws its check image.
			changeLang(langPref);
		}
	}
}

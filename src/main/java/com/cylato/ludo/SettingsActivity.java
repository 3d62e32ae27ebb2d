/*
 * Hosts the preference screen. onCreate swaps a preference fragment into the content area, and
 * that fragment loads the preference XML and attaches one listener to each interactive setting.
 * The activity itself handles up navigation and analytics start and stop reports. It also handles
 * the result of a background image pick, which it decodes against the display size and saves as a
 * JPEG in app storage. Summary updates for the language and difficulty lists share one static
 * listener.
 */
package com.cylato.ludo;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SettingsActivity extends AppCompatPreferenceActivity {

	/**
	 * A preference value change listener that updates the preference's summary
	 * to reflect its new value.
	 */
	private static Preference.OnPreferenceChangeListener summaryListener = new ListPreferenceSummaryListener();

	/**
	 * Helper method to determine if the device has an extra-large screen.
	 */
	private static boolean isXLargeScreen(Context context) {
		// The size bits are masked out of screenLayout and compared as numbers, so xlarge
		// qualifies and smaller buckets such as large do not.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	/**
	 * Binds a preference's summary to its value. More specifically, when the
	 * preference's value is changed, its summary (line of text below the
	 * preference title) is updated to reflect the value. The summary is also
	 * immediately updated upon calling this method.
	 * 
	 * @see #summaryListener
	 */
	private static void bindPreferenceSummary(Preference preference) {
		// Set the listener to watch for value changes.
		preference.setOnPreferenceChangeListener(summaryListener);

		// Trigger the listener immediately with the preference's
		// current value.
		summaryListener.onPreferenceChange(preference,
				PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(
						preference.getKey(), ""));
	}

	/**
	 * Set up the action bar, if there is one.
	 */
	private void setupActionBar() {
		android.support.v7.app.ActionBar ab = getSupportActionBar();
		if (ab != null) {
			// The up arrow shown here produces the android.R.id.home item handled in
			// onOptionsItemSelected.
			ab.setDisplayHomeAsUpEnabled(true);
		}
	}
	
	@Override
    protected boolean isValidFragment(String fragmentName) {
        // When the activity is started with a fragment name, only these two classes may be loaded,
        // and any other name is refused.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || SettingsFragment.class.getName().equals(fragmentName);
    }
    

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request code 2000 with RESULT_OK is handled, and the returned content is treated as
		// the new background image.
		if (requestCode == 2000 && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			ParcelFileDescriptor pfd;
			try {
				pfd = getContentResolver().openFileDescriptor(uri, "r");
			} catch (FileNotFoundException e) {
				// If the chosen content cannot be opened, the background stays unchanged and no
				// message is shown.
				return;
			}

			// The image is decoded through BitmapSampler with the display's pixel width and height
			// as targets, before the descriptor is closed.
			Bitmap bitmap = BitmapSampler.decodeSampledBitmap(pfd.getFileDescriptor(),
					getResources().getDisplayMetrics().widthPixels,
					getResources().getDisplayMetrics().heightPixels);
			try {
				// A failure to close the descriptor is ignored, because decoding has already
				// returned.
				pfd.close();
			} catch (IOException e) {
			}
			
			// Every pick writes to the same file in the app's private files directory, so only the
			// latest background is kept.
			File imageFile = new File(getApplicationContext().getFilesDir(), "background_image.jpg");
			try (OutputStream output = new FileOutputStream(imageFile)) {
				// Quality is 85 on a 0 to 100 scale. The try-with-resources closes the stream, and
				// any exception while writing is caught, so the toast below still runs.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
				output.flush();
			} catch (Exception ex) {
			}
			
			Toast.makeText(this, R.string.settings_background_changed, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupActionBar();
		
		// The fragment replaces the whole content view, so this activity sets no layout of its
		// own.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onIsMultiPane() {
		// Headers are shown in two panes only on xlarge screens.
		return isXLargeScreen(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// Goes up to the parent activity declared for this one, and returning true stops the
			// superclass from also handling the press.
			android.support.v4.app.NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Start and stop are reported as a pair, matching this screen's onStart and onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * This fragment shows the app's preferences.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class SettingsFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The XML must be loaded before the findPreference calls below, which look up keys
			// declared in it.
			addPreferencesFromResource(R.xml.preferences);
			setHasOptionsMenu(true);

			// One default SharedPreferences instance is passed to each listener built below.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			
			// Each cast assumes the XML declares that key with the matching preference type;
			// otherwise a ClassCastException is thrown when the screen opens.
			SwitchPreference soundPref = (SwitchPreference)findPreference("pref_sound");
			soundPref.setOnPreferenceChangeListener(new SoundPreferenceListener(this, prefs));
			
			SwitchPreference fullscreenPref = (SwitchPreference)findPreference("pref_fullscreen");
			// The fullscreen listener also receives its own preference object, along with the
			// fragment and the preferences.
			fullscreenPref.setOnPreferenceChangeListener(new FullscreenPreferenceListener(this, prefs, fullscreenPref));
			
			ListPreference backgroundPref = (ListPreference)findPreference("pref_background");
			backgroundPref.setOnPreferenceChangeListener(new BackgroundPreferenceListener(this, prefs));
			
			// The colour and reset entries are actions rather than stored values, so they get
			// click listeners instead of change listeners.
			Preference boardColor = findPreference("pref_playing_area_color");
			boardColor.setOnPreferenceClickListener(new PlayingAreaColorPreferenceListener(this, prefs));
			
			Preference resetColorsPref = findPreference("pref_reset_colors");
			resetColorsPref.setOnPreferenceClickListener(new ResetColorsClickListener(this, prefs));
			
			((SwitchPreference)findPreference("pref_automatic_move")).setOnPreferenceChangeListener(new AutomaticMovePreferenceListener(this, prefs));
			((SwitchPreference)findPreference("pref_fast_ai")).setOnPreferenceChangeListener(new FastAiPreferenceListener(this, prefs));
			((SwitchPreference)findPreference("pref_show_toast")).setOnPreferenceChangeListener(new ShowToastPreferenceListener(this, prefs));
			((SwitchPreference)findPreference("pref_internet_game_keep_alive")).setOnPreferenceChangeListener(new KeepAlivePreferenceListener(this, prefs));
			((SwitchPreference)findPreference("pref_increase_put_new_piece_chance")).setOnPreferenceChangeListener(new NewPieceChanceChangeListener(this, prefs));
			((SwitchPreference)findPreference("pref_put_new_piece_mandatory")).setOnPreferenceChangeListener(new MandatoryPieceListener(this, prefs));
			((SwitchPreference)findPreference("pref_opponent_pieces_highlight")).setOnPreferenceChangeListener(new HighlightPreferenceListener(this, prefs));

			// Bind the summaries of these preferences to their values, so that
			// the summaries are updated when the values change.
			bindPreferenceSummary(findPreference("pref_language"));
			// A key with no stored value reaches the summary listener as an empty string on this
			// first call.
			bindPreferenceSummary(findPreference("pref_game_difficulty"));
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();
			if (id == android.R.id.home) {
				// Home inside the fragment starts SettingsActivity anew, unlike the activity's own
				// handler, which navigates up.
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	}

}

/*
 * Opens the settings activity that the wallpaper xml names, with in-app billing bound to
 * PlayBillingService and ParseServerStandIn serving stubs/parse-data on port 1337. It prints what
 * each screen shows and makes no assertions. In order it closes any dialog, prints the preference
 * rows, flips a switch and a seek bar, clicks six rows and records the intent each one starts, and
 * presses Buy in the pro dialog. It then opens the maps and airplanes screens from two of the
 * recorded intents. Helpers find a row by key through the root adapter and run the main looper
 * after each step.
 */
package com.mivavik.worldlw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;

import com.android.vending.billing.PlayBillingService;
import com.mivavik.worldlw.ui.DefActivity;
import com.mivavik.worldlw.ui.SeekPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import com.mivavik.worldlw.host.Host;
import standin.ParseServerStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * README command 3: starts the wallpaper's settings screen as the picker's "Settings" does, with
 * the billing stand-in (unpaid) and the Parse stand-in, prints its rows, works a switch, a bar and
 * each click row, then prints the maps screen and the airplanes screen that its rows open.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsStart {
	private ParseServerStandIn server;

	/**
	 * server stays null if the test fails before creating it, so it is stopped only when it
	 * exists.
	 */
	@After public void tearDown() throws Exception {
		if (server != null)
			server.stop();
	}

	@Test public void start() throws Exception {
		server = new ParseServerStandIn(new File("stubs/parse-data"), 1337);
		server.start();
		// Binding this action and package makes the shadowed bindService connect to
		// PlayBillingService under the given component, so the app's billing calls stay in this
		// process.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), new PlayBillingService());

		// The class name comes from the wallpaper xml, so the activity opened here is whichever
		// one the wallpaper declares.
		Activity settings = open(new Intent().setClassName(RuntimeEnvironment.getApplication(), settingsActivity()));
		System.out.println("== Settings screen " + settings.getClass().getName() + " (the wallpaper's settingsActivity)");
		Drawable background = settings.getWindow().getDecorView().getBackground();
		// A BitmapDrawable background is printed with the active map id and its bitmap size; any
		// other background is printed with its toString.
		System.out.println("Window background: " + (background instanceof BitmapDrawable ? "preview of " + Content.getActiveMapId() + " shrunk to "
				+ ((BitmapDrawable) background).getBitmap().getWidth() + "x" + ((BitmapDrawable) background).getBitmap().getHeight() + " and stretched (blurred)" : background));
		// getLatestAlertDialog returns the last AlertDialog created, which may be one the activity
		// showed while starting; its Cancel button closes it before the rows are read.
		AlertDialog placed = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Dialog shown: " + (placed != null && placed.isShowing() ? placed.getClass().getSimpleName() + ", closed with Cancel" : "none"));
		if (placed != null)
			placed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the work queued by the Cancel click before the fragment is looked up.
		idle();
		PreferenceFragment fr = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.fragment);
		printRows(fr);

		System.out.println("-- Switching \"Maximum distance\" on, moving \"Cirrus speed\" to 25");
		// Cleared first, so the needUpdate printed below shows whether the switch or the bar set
		// it.
		App.getSharedPrefs().edit().putBoolean("needUpdate", false).commit();
		// row() binds a new view for the key's position, and clicking that view's switch widget
		// acts on the preference it is bound to.
		row(fr, "cam_max_dist").findViewById(R.id.switchWidget).performClick();
		SeekBar seek = (SeekBar) row(fr, "cirrus_speed").findViewById(R.id.seek);
		// setProgress alone stores nothing; onStopTrackingTouch is called by hand, as at the end
		// of a drag, so that the value 25 is saved.
		seek.setProgress(25);
		((SeekPreference) fr.findPreference("cirrus_speed")).onStopTrackingTouch(seek);
		System.out.println("stored cam_max_dist=" + App.getPrefs().cam_max_dist().get() + " cirrus_speed=" + App.getPrefs().cirrus_speed().get()
				+ " needUpdate=" + App.getSharedPrefs().getBoolean("needUpdate", false));
		printRows(fr);

		System.out.println("-- Clicking the click rows");
		Intent maps = null, airplanes = null;
		for (String key : new String[]{"sel_desktop", "sel_rate", "try_other", "sel_map", "air_select", "map_random"}) {
			// Clicks the key's row by adapter position with a null view, as a tap on the list
			// would.
			fr.getListView().performItemClick(null, position(fr, key), 0);
			// getNextStartedActivity removes the intent it returns, so each key reports only what
			// its own click started; when nothing started, the row's enabled state is printed.
			Intent started = shadowOf(settings).getNextStartedActivity();
			System.out.println(key + " -> " + (started == null ? "nothing started (enabled=" + fr.findPreference(key).isEnabled() + ")" : started.toUri(0) + (started.getExtras() == null ? "" : " " + started.getExtras())));
			// These two intents are kept to open their screens below; open() needs their
			// component, so both clicks must have started an activity.
			if (key.equals("sel_map"))
				maps = started;
			if (key.equals("air_select"))
				airplanes = started;
		}

		System.out.println("-- \"Buy\" in the pro dialog");
		((DefActivity) settings).proModeDialogShow();
		ShadowDialog.getLatestDialog().findViewById(R.id.buy).performClick();
		// Shows the toast that the Buy click left and whether the app now counts as pro.
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast() + "; pro=" + App.isPro());

		Activity mapsScreen = open(maps);
		System.out.println("== Maps screen " + mapsScreen.getClass().getName());
		final ListView list = (ListView) mapsScreen.findViewById(R.id.list);
		// The maps list fills in later, so the main looper runs until the adapter has at least one
		// item or the 40000 limit passes.
		Host.idleMainUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 40000);
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			String id = (String) list.getAdapter().getItem(i);
			// Ids with no ContentItem are printed bare; the others also show source, pro flag and
			// country.
			ContentItem item = App.getContent().getItem(id);
			System.out.println("  " + (item == null ? id : String.format("%-16s %-12s pro=%-5s %s", id, item.getSource(), item.isPro(), item.getCountry())));
		}

		Activity airplanesScreen = open(airplanes);
		System.out.println("== Airplanes screen " + airplanesScreen.getClass().getName());
		printRows((PreferenceFragment) airplanesScreen.getFragmentManager().findFragmentById(R.id.fragment));
	}

	/** The android:settingsActivity of the wallpaper's xml/wallpaper. */
	private static String settingsActivity() throws Exception {
		XmlResourceParser xml = RuntimeEnvironment.getApplication().getResources().getXml(R.xml.wallpaper);
		// Advances to the first start tag, the root element, where the android-namespace
		// settingsActivity attribute is read.
		while (xml.next() != XmlResourceParser.START_TAG)
			;
		return xml.getAttributeValue("http://schemas.android.com/apk/res/android", "settingsActivity");
	}

	private static Activity open(Intent intent) throws Exception {
		// setup() takes the activity through create, start, resume and visible, and the looper is
		// then run so work posted during startup is done before the activity is returned.
		Activity act = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		idle();
		return act;
	}

	private static void idle() {
		// Runs every task queued on the main looper up to now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int position(PreferenceFragment fr, String key) {
		ListAdapter a = fr.getPreferenceScreen().getRootAdapter();
		int i = 0;
		// No end check: the key must be in the root adapter, or getItem is called past its last
		// position.
		while (!key.equals(((Preference) a.getItem(i)).getKey()))
			i++;
		return i;
	}

	private static View row(PreferenceFragment fr, String key) {
		return fr.getPreferenceScreen().getRootAdapter().getView(position(fr, key), null, fr.getListView());
	}

	/** Each row as the list binds it: key, title, the value its bar or switch shows, enabled. */
	private static void printRows(PreferenceFragment fr) {
		ListAdapter a = fr.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Preference p = (Preference) a.getItem(i);
			View row = a.getView(i, null, fr.getListView());
			View seek = row.findViewById(R.id.seek), sw = row.findViewById(R.id.switchWidget);
			// A row shows a SeekBar's progress, otherwise a Switch's checked state, otherwise "-".
			String value = seek instanceof SeekBar ? String.valueOf(((SeekBar) seek).getProgress()) : sw instanceof Switch ? String.valueOf(((Switch) sw).isChecked()) : "-";
			// Every row layout must contain R.id.pro, since its visibility decides the PRO suffix.
			System.out.println(String.format("  %-25s %-26s %-6s %-8s%s", p.getKey(), p.getTitle(), value, p.isEnabled() ? "enabled" : "disabled",
					row.findViewById(R.id.pro).getVisibility() == View.VISIBLE ? " PRO" : ""));
		}
	}
}

/*
 * Drives the settings screens (SettingsActivity and AirplanesActivity) in Robolectric, with Play
 * billing bound to a PlayBillingService the test supplies and PlacedAgent's registration replaced
 * by a shadow that records the app id. Each test starts a screen through start, which registers
 * the billing binder before the activity is set up, runs the looper and keeps the screen's
 * PreferenceFragment; rows are found by preference key in the fragment's root adapter and clicked
 * through its ListView. Tests check shown and stored values, the needUpdate flag, rows enabling
 * one another, started intents, the Placed opt-in dialog, pro locking and unlocking, and airplane
 * rows after scrolling. tearDown clears the static pro flag and the recorded id.
 */
package com.mivavik.worldlw.ui;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.almeren.client.android.persistent.PlacedAgent;
import com.android.vending.billing.PlayBillingService;
import com.mivavik.worldlw.App;
import com.mivavik.worldlw.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The agent's package is listed under instrumentedPackages so that ShadowPlacedAgent can replace
 * registerAppWithDialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsScreensTest.ShadowPlacedAgent.class,
		instrumentedPackages = "com.almeren.client.android.persistent")
public class SettingsScreensTest {
	/** Records the register request that PlacedDialog's OK makes. */
	@Implements(PlacedAgent.class)
	public static class ShadowPlacedAgent {
		/**
		 * Static, so it outlives the activity; tearDown clears it between tests.
		 */
		static String registeredId;

		@Implementation protected static void registerAppWithDialog(Context context, String appId) {
			registeredId = appId;
		}
	}

	private PreferenceFragment fr;

	/**
	 * Both values are static and would otherwise carry over into the next test.
	 */
	@After public void tearDown() throws Exception {
		App.setPro(false);
		ShadowPlacedAgent.registeredId = null;
	}

	/** Starts a screen with billing bound on the host's side to the given service. */
	private <T extends DefActivity> T start(Class<T> screen, IBinder billing) {
		// The binder is registered for the bind intent before setup, so the bind made while the
		// activity is created receives it.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), billing);
		T act = Robolectric.buildActivity(screen).setup().get();
		// Service connection callbacks are posted to the main looper; idling lets billing settle,
		// e.g. App.isPro() when maps.all is owned.
		shadowOf(Looper.getMainLooper()).idle();
		fr = (PreferenceFragment) act.getFragmentManager().findFragmentById(R.id.fragment);
		return act;
	}

	private int position(String key) {
		// The root adapter is the one the fragment's ListView shows, so this position is also the
		// list's item position.
		ListAdapter a = fr.getPreferenceScreen().getRootAdapter();
		int i = 0;
		while (!key.equals(((Preference) a.getItem(i)).getKey()))
			i++;
		return i;
	}

	/** The row as the list binds it. */
	private View row(String key) {
		// The tests call this to bind a row before reading its preference's enabled state, and to
		// reach the row's own widgets.
		return fr.getPreferenceScreen().getRootAdapter().getView(position(key), null, fr.getListView());
	}

	private void click(String key) {
		// A null view is enough, as the click is handled by position like a tap on that row.
		fr.getListView().performItemClick(null, position(key), 0);
	}

	/**
	 * Reads and removes the flag, so each check sees only the change since the previous take;
	 * commit writes at once.
	 */
	private boolean takeNeedUpdate() {
		boolean needUpdate = App.getSharedPrefs().getBoolean("needUpdate", false);
		App.getSharedPrefs().edit().remove("needUpdate").commit();
		return needUpdate;
	}

	@Test public void settingsShowStoredValuesAndStoreChanges() {
		App.getPrefs().cirrus_speed().put(33);
		start(SettingsActivity.class, new PlayBillingService());
		PrefSeekBar seek = (PrefSeekBar) row("cirrus_speed").findViewById(R.id.seek);
		assertEquals(33, seek.getProgress());
		takeNeedUpdate();
		// setProgress alone stores nothing; onStopTrackingTouch, the end of a drag, stores the
		// value.
		seek.setProgress(50);
		((SeekPreference) fr.findPreference("cirrus_speed")).onStopTrackingTouch(seek);
		assertEquals(50, (int) App.getPrefs().cirrus_speed().get());
		assertTrue(takeNeedUpdate());

		assertTrue(fr.findPreference("parallax").isEnabled());
		// Turning cam_max_dist on disables parallax and elevation; clicking its row turns it off
		// and re-enables both.
		row("cam_max_dist").findViewById(R.id.switchWidget).performClick();
		assertTrue(App.getPrefs().cam_max_dist().get());
		assertTrue(takeNeedUpdate());
		assertFalse(fr.findPreference("parallax").isEnabled());
		assertFalse(fr.findPreference("elevation").isEnabled());
		click("cam_max_dist");
		assertFalse(App.getPrefs().cam_max_dist().get());
		assertTrue(fr.findPreference("parallax").isEnabled());
		assertTrue(fr.findPreference("elevation").isEnabled());

		SeekPreference count = (SeekPreference) fr.findPreference("cumulus_count");
		TextView label = new TextView(fr.getActivity());
		// Index 3 shows "25" both before and after setSeekValues with three values, whose last
		// index is 2.
		count.setCurText(label, 3);
		assertEquals("25", label.getText().toString());
		count.setSeekValues(new String[] {"0", "5", "15"});
		count.setCurText(label, 3);
		assertEquals("25", label.getText().toString());
	}

	@Test public void clickRowsStartWhatTheyName() {
		SettingsActivity act = start(SettingsActivity.class, new PlayBillingService());
		click("sel_desktop");
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
		assertEquals("com.mivavik.worldlw.AppService", ((ComponentName) intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)).getClassName());
		click("sel_rate");
		assertEquals("https://play.google.com/store/apps/details?id=com.mivavik.worldlw", shadowOf(act).getNextStartedActivity().getDataString());
		click("try_other");
		assertEquals(Intent.ACTION_VIEW, shadowOf(act).getNextStartedActivity().getAction());
		click("sel_map");
		assertEquals(ContentActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		click("air_select");
		assertEquals(AirplanesActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test public void placedDialogOkAsksTheAgentToRegisterCancelCloses() {
		start(SettingsActivity.class, new PlayBillingService());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog instanceof PlacedDialog && dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// OK is expected to register with this id and close the dialog.
		assertEquals("YOUR_PLACED_APP_ID", ShadowPlacedAgent.registeredId);
		assertFalse(dialog.isShowing());

		ShadowPlacedAgent.registeredId = null;
		// A second start shows the dialog again; Cancel must close it without registering.
		start(SettingsActivity.class, new PlayBillingService());
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(ShadowPlacedAgent.registeredId);

		start(SettingsActivity.class, new PlayBillingService() {{
			owned.add("maps.all");
		}});
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With maps.all owned no new Placed dialog may show; if none opens, the latest is the
		// dismissed one, which is not showing.
		assertFalse(dialog instanceof PlacedDialog && dialog.isShowing());
	}

	@Test public void proRowsLockedUnpaidAndBuyEndsInTheBillingError() {
		SettingsActivity act = start(SettingsActivity.class, new PlayBillingService());
		row("oscillation");
		row("map_random");
		assertFalse(fr.findPreference("oscillation").isEnabled());
		assertFalse(fr.findPreference("map_random").isEnabled());
		click("map_random");
		// A locked row's click must not set the random-map start time.
		assertEquals(0L, (long) App.getPrefs().map_random_start_time().get());

		act.proModeDialogShow();
		((ProModeDialog) ShadowDialog.getLatestDialog()).buy.performClick();
		// The plain PlayBillingService makes the purchase end in the billing error toast, and pro
		// stays off.
		assertEquals(act.getString(R.string.er_billing_starting_buying_product), ShadowToast.getTextOfLatestToast());
		assertFalse(App.isPro());
	}

	@Test public void proRowsUnlockWhenBillingOwnsAllMaps() {
		SettingsActivity act = start(SettingsActivity.class, new PlayBillingService() {{
			owned.add("maps.all");
		}});
		// Owning maps.all is enough for the screen to turn pro on during start.
		assertTrue(App.isPro());
		row("oscillation");
		row("map_random");
		assertTrue(fr.findPreference("oscillation").isEnabled());
		assertTrue(fr.findPreference("map_random").isEnabled());
		takeNeedUpdate();
		click("map_random");
		// Once unlocked, a click stores a start time above zero and sets needUpdate.
		assertTrue(App.getPrefs().map_random_start_time().get() > 0);
		assertTrue(takeNeedUpdate());
		assertTrue(act.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
	}

	@Test public void airplanesShowSwitchesAndColourBarsAndStoreChanges() {
		App.getPrefs().air_fighter_color().put(30);
		start(AirplanesActivity.class, new PlayBillingService());
		assertTrue(((Switch) row("air_jet").findViewById(R.id.switchWidget)).isChecked());
		PrefColorSeekBar hue = (PrefColorSeekBar) row("air_fighter_color").findViewById(R.id.seek);
		PrefColorSeekBar brightness = (PrefColorSeekBar) row("air_fighter_brightness").findViewById(R.id.seek);
		assertEquals(30, hue.getProgress());
		// Brightness is not set here, so 70 is the value already stored or the default.
		assertEquals(70, brightness.getProgress());
		// The same bar type serves both rows; isColor tells the hue bar from the brightness bar.
		assertTrue((Boolean) ReflectionHelpers.getField(hue, "isColor"));
		assertFalse((Boolean) ReflectionHelpers.getField(brightness, "isColor"));

		takeNeedUpdate();
		row("air_fighter").findViewById(R.id.switchWidget).performClick();
		assertTrue(App.getPrefs().air_fighter().get());
		assertTrue(takeNeedUpdate());
		hue.setProgress(80);
		((ColorSeekPreference) fr.findPreference("air_fighter_color")).onStopTrackingTouch(hue);
		assertEquals(80, (int) App.getPrefs().air_fighter_color().get());
		assertTrue(takeNeedUpdate());
	}

	@Test public void airplaneSwitchRowsKeepTheirOwnValueAfterScrolling() {
		// Alternating values make a switch showing its neighbour's value fail the check below.
		App.getPrefs().edit().air_jet().put(true).air_fighter().put(false).air_propeller().put(true).air_shadow().put(false).apply();
		start(AirplanesActivity.class, new PlayBillingService());
		// Scrolling to the end and back lets the list recycle row views, so each switch must be
		// bound anew to its own key.
		scrollTo(fr.getListView().getCount() - 1);
		scrollTo(0);
		for (String key : new String[] {"air_jet", "air_fighter", "air_propeller", "air_shadow"}) {
			boolean stored = App.getSharedPrefs().getBoolean(key, false);
			Switch sw = (Switch) scrollTo(position(key)).findViewById(R.id.switchWidget);
			assertEquals(key, stored, sw.isChecked());
			sw.performClick();
			// The click must flip only this key's stored value.
			assertEquals(key, !stored, App.getSharedPrefs().getBoolean(key, false));
		}
	}

	/** Scrolls the list to the row and lays it out, as a scroll does; returns the row's view. */
	private View scrollTo(int pos) {
		ListView list = fr.getListView();
		list.setSelection(pos);
		// setSelection takes effect on layout, which runs only when the main looper is idled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// ListView children cover only the visible rows, so the row's child index is its offset
		// from the first visible position.
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}
}

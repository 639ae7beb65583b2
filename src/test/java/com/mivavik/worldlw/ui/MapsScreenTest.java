/*
 * Drives the maps list screen (ContentActivity and its ContentFragment) in Robolectric against a
 * ParseServerStandIn started once for the class on port 1337 over a temporary copy of
 * stubs/parse-data. Each test gets a newly set up activity and waits until the online map coast_12
 * is in the adapter, so the list has been filled from the server before the test acts. The helpers
 * read the adapter's rows as ids, build one row's ContentView, arm and confirm a row with two
 * clicks, and poll the main looper until a map's source is MEMORY_CARD. Tests then check order,
 * filters, choosing, downloads, cancelling, server failure and deletion through App.getContent()
 * and the files on the card.
 */
package com.mivavik.worldlw.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.mivavik.enginelw.opengl.TexSource;
import com.mivavik.worldlw.App;
import com.mivavik.worldlw.Content;
import com.mivavik.worldlw.R;
import com.mivavik.worldlw.host.Host;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import standin.ParseServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The maps screen against the Parse stand-in serving a copy of stubs/parse-data. */
@RunWith(RobolectricTestRunner.class)
public class MapsScreenTest {
	/**
	 * One folder serves the whole class, so a file that one test deletes from it stays deleted for
	 * the tests that run after it.
	 */
	@ClassRule public static TemporaryFolder data = new TemporaryFolder();
	private static ParseServerStandIn server;
	private ActivityController<ContentActivity> controller;
	private ContentFragment fr;

	@BeforeClass public static void startServer() throws Exception {
		Path src = Paths.get("stubs/parse-data");
		// Files.walk yields src itself first, which skip(1) drops; parents come before their
		// children, so Files.copy creates each directory (empty) before the files inside it are
		// copied.
		try (Stream<Path> all = Files.walk(src)) {
			// Casting the method reference to Iterable lets a plain for-each run over the stream,
			// so Files.copy's IOException propagates instead of having to be caught inside a
			// lambda.
			for (Path p : (Iterable<Path>) all.skip(1)::iterator) {
				Files.copy(p, data.getRoot().toPath().resolve(src.relativize(p)));
			}
		}
		server = new ParseServerStandIn(data.getRoot(), 1337);
		server.start();
	}

	@AfterClass public static void stopServer() {
		server.stop();
	}

	@Before public void start() throws Exception {
		// setup() takes the activity through create, start and resume; fr is the fragment that the
		// activity keeps in its own field.
		controller = Robolectric.buildActivity(ContentActivity.class).setup();
		fr = controller.get().fr;
		// coast_12 is served online, so its row appearing shows that the server's listing has
		// arrived, not just the bundled maps.
		assertTrue(Host.idleMainUntil(() -> rows().contains("coast_12"), 10000));
	}

	@After public void tearDown() {
		// Also called inside chosenMapLeftOnlyInInternalStorageListsWithCountryAndPreview,
		// followed by start(), to rebuild the screen within one test.
		controller.pause().stop().destroy();
	}

	/**
	 * Ids in adapter order, including the "PRO" entry that separates free maps from pro maps.
	 */
	private List<String> rows() {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < fr.adapter.getCount(); i++) {
			ids.add(fr.adapter.getItem(i));
		}
		return ids;
	}

	private ContentView row(String id) {
		// A null convertView makes the adapter build a new view bound to that id's position.
		return (ContentView) fr.adapter.getView(rows().indexOf(id), null, (ListView) fr.getView().findViewById(R.id.list));
	}

	private static int number(String id) {
		// "dunes_11" gives 11; callers pass only map ids, never "PRO", which has no underscore.
		return Integer.parseInt(id.split("_")[1]);
	}

	/**
	 * The first click arms the row and shows its animator; a second click on the armed row is
	 * expected to open the download's ProgressDialog, which is taken as the latest dialog.
	 */
	private ProgressDialog tapTwice(String id) {
		ContentView view = row(id);
		view.performClick();
		assertEquals(View.VISIBLE, view.animator.getVisibility());
		view.performClick();
		return (ProgressDialog) ShadowDialog.getLatestDialog();
	}

	private void awaitLocal(String id) throws Exception {
		assertTrue(Host.idleMainUntil(() -> App.getContent().getItem(id).getSource() == TexSource.MEMORY_CARD, 10000));
	}

	/**
	 * Free rows are those before "PRO"; each neighbouring pair is compared by number, e.g.
	 * landscapes_01 (1) ≤ dunes_11 (11) ≤ coast_12 (12).
	 */
	@Test public void listsFreeMapsByNumberThenProMapsWithPreviews() throws Exception {
		List<String> rows = rows();
		int pro = rows.indexOf("PRO");
		List<String> free = rows.subList(0, pro);
		assertTrue(free.containsAll(Arrays.asList("landscapes_01", "dunes_11", "coast_12")));
		for (int i = 1; i < free.size(); i++) {
			assertTrue(number(free.get(i - 1)) <= number(free.get(i)));
			assertFalse(App.getContent().getItem(free.get(i)).isPro());
		}
		assertTrue(rows.subList(pro + 1, rows.size()).containsAll(Arrays.asList("fjords_21", "oasis_22")));
		ContentView view = row("dunes_11");
		// dunes_11 is served online, so its row shows the online badge.
		assertEquals(View.VISIBLE, view.findViewById(R.id.online).getVisibility());
		ImageView preview = (ImageView) view.findViewById(R.id.preview);
		// Previews load asynchronously, so the looper is run until the ImageView holds a bitmap.
		assertTrue(Host.idleMainUntil(() -> preview.getDrawable() instanceof BitmapDrawable, 10000));
	}

	@Test public void countryAndOfflineNarrowTheList() throws Exception {
		Spinner spinner = (Spinner) fr.getView().findViewById(R.id.spinner);
		spinner.setSelection(App.getContent().getCountries().indexOf("Egypt"));
		// The spinner's selection callback is posted to the main looper and runs only when the
		// looper is idled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(Arrays.asList("dunes_11", "PRO", "oasis_22"), rows());

		// Returning to all countries first means the offline toggle alone narrows the list, which
		// must keep the bundled landscapes_01 and drop every online-only map.
		spinner.setSelection(App.getContent().getCountries().indexOf("All Countries"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		fr.getView().findViewById(R.id.offline).performClick();
		assertTrue(rows().contains("landscapes_01"));
		for (String id : rows()) {
			assertTrue(id, App.getContent().getItem(id).getSource() != TexSource.ONLINE);
		}
	}

	@Test public void choosingALocalMapMakesItActiveAndCloses() {
		String id = null;
		for (String r : rows()) {
			// Keeps the last bundled map that is not already active, so the click has to change
			// the choice.
			if (!r.equals("PRO") && App.getContent().getItem(r).getSource() == TexSource.ASSET && !r.equals(Content.getActiveMapId())) {
				id = r;
			}
		}
		assertNotNull(id);
		// A map already on the device is chosen by a single click, unlike an online map, which
		// needs two.
		row(id).performClick();
		assertTrue(controller.get().isFinishing());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		assertEquals(id, prefs.getString("contentId", null));
		assertTrue(prefs.getBoolean("needUpdate", false));
		Content.onPrefsHasBeenChanged();
		// The active map is expected under the internal "files" directory, as files/<id>/<id>.
		assertEquals("files/" + id + "/" + id, Content.getActiveMapPath());
	}

	@Test public void doubleTapDownloadsAnOnlineMapToTheCard() throws Exception {
		ProgressDialog dlg = tapTwice("coast_12");
		assertTrue(dlg.isShowing());
		List<Integer> progress = new ArrayList<>();
		assertTrue(Host.idleMainUntil(() -> {
			// The dialog shows progress as e.g. "60%"; stripping "%" leaves the number, and only a
			// change from the last recorded value is added.
			String p = shadowOf(dlg).getMessage().toString().replace("%", "");
			if (progress.isEmpty() || progress.get(progress.size() - 1) != Integer.parseInt(p)) {
				progress.add(Integer.parseInt(p));
			}
			return App.getContent().getItem("coast_12").getSource() == TexSource.MEMORY_CARD;
		}, 10000));
		// One more read after the wait catches the final value, so a run like [0, 60, 100] passes
		// and a drop like [60, 40] fails.
		progress.add(Integer.parseInt(shadowOf(dlg).getMessage().toString().replace("%", "")));
		for (int i = 1; i < progress.size(); i++) {
			assertTrue(progress.toString(), progress.get(i - 1) <= progress.get(i));
		}
		assertEquals(100, (int) progress.get(progress.size() - 1));
		assertFalse(dlg.isShowing());
		File dir = new File(Content.getCardContentPath(), "coast_12");
		for (String f : new String[] {"coast_12.pr", "coast_12.d", "coast_12_1_1024.pkm", "coast_12_2_1024.pkm"}) {
			assertTrue(f, new File(dir, f).isFile());
		}
		assertEquals(dir.getAbsolutePath() + "/coast_12", App.getContent().getItem("coast_12").getPathToMap());
		// download_temp is where the download is staged; it must be gone once the map is on the
		// card.
		assertFalse(new File(Content.getCardContentPath(), "download_temp").exists());
	}

	@Test public void chosenMapLeftOnlyInInternalStorageListsWithCountryAndPreview() throws Exception {
		tapTwice("coast_12");
		awaitLocal("coast_12");
		// With coast_12 on the card, one click chooses it, which puts a copy in internal storage.
		row("coast_12").performClick();
		Content.onPrefsHasBeenChanged();
		// Deleting the card copy leaves only the internal one, which the rebuilt list must still
		// show, with its preview and under Norway.
		App.getContent().getItem("coast_12").deleteLocal();
		assertFalse(new File(Content.getCardContentPath(), "coast_12").exists());
		tearDown();
		start();
		ImageView preview = (ImageView) row("coast_12").findViewById(R.id.preview);
		assertTrue(Host.idleMainUntil(() -> preview.getDrawable() instanceof BitmapDrawable, 10000));
		Spinner spinner = (Spinner) fr.getView().findViewById(R.id.spinner);
		spinner.setSelection(App.getContent().getCountries().indexOf("Norway"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(Arrays.asList("coast_12", "PRO", "fjords_21"), rows());
	}

	@Test public void proMapWithoutProOffersTheAdAndLookDownloads() throws Exception {
		// The ad must be available, or the pro dialog would not offer the look button.
		assertTrue(Adv.checkAvaliableAdv());
		ContentView view = row("oasis_22");
		assertEquals(View.VISIBLE, view.findViewById(R.id.lock).getVisibility());
		view.performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof ProModeDialog);
		// The look button is expected to download the pro map to the card without buying pro.
		dlg.findViewById(R.id.look).performClick();
		awaitLocal("oasis_22");
		assertTrue(new File(Content.getCardContentPath(), "oasis_22/oasis_22_2_1024.pkm").isFile());
	}

	@Test public void mapForFreeBlockShowsWhileAnAdIsAvailable() {
		assertEquals(View.VISIBLE, fr.mapForFreeView.getVisibility());
	}

	@Test public void deleteLocalRemovesDownloadedMaps() throws Exception {
		tapTwice("coast_12");
		awaitLocal("coast_12");
		// Downloaded maps go back to ONLINE, while the bundled landscapes_01 stays ASSET.
		App.getContent().deleteLocal();
		assertFalse(new File(Content.getCardContentPath(), "coast_12").exists());
		assertEquals(TexSource.ONLINE, App.getContent().getItem("coast_12").getSource());
		assertEquals(TexSource.ASSET, App.getContent().getItem("landscapes_01").getSource());
	}

	@Test public void cancelledDownloadLeavesNothing() throws Exception {
		ProgressDialog dlg = tapTwice("coast_12");
		dlg.getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
		// The condition never holds, so this just runs the looper for 1.5 s to let the cancelled
		// download finish; the result is ignored.
		Host.idleMainUntil(() -> false, 1500);
		assertFalse(dlg.isShowing());
		assertEquals(TexSource.ONLINE, App.getContent().getItem("coast_12").getSource());
		assertFalse(new File(Content.getCardContentPath(), "coast_12").exists());
		assertFalse(new File(Content.getCardContentPath(), "download_temp").exists());
	}

	@Test public void serverErrorLeavesTheMapOnline() throws Exception {
		// Setting Parse's initial retry delay to 1 ms lets the failing request use up its retries
		// well within the 10 s wait.
		Method delay = Class.forName("com.parse.ParseRequest").getDeclaredMethod("setDefaultInitialRetryDelay", long.class);
		delay.setAccessible(true);
		delay.invoke(null, 1L);
		// Removing the second map file from the served data makes that file's download fail.
		Files.delete(data.getRoot().toPath().resolve("files/dunes_11_2_1024.pkm"));
		ProgressDialog dlg = tapTwice("dunes_11");
		File temp = new File(Content.getCardContentPath(), "download_temp");
		assertTrue(Host.idleMainUntil(() -> !dlg.isShowing(), 10000));
		// map 1 was written before map 2 failed
		assertEquals("60%", shadowOf(dlg).getMessage().toString());
		assertFalse(temp.exists());
		assertEquals(TexSource.ONLINE, App.getContent().getItem("dunes_11").getSource());
		assertFalse(new File(Content.getCardContentPath(), "dunes_11").exists());
	}

	@Test public void armedRowDisarmsAndItsTimerEnds() throws Exception {
		ContentView armed = row("dunes_11");
		armed.performClick();
		// waitTimer is an ExecutorService, so the arm's timeout runs in real time on its own
		// thread; the test sleeps rather than only idling the looper, then idles to run what the
		// timer posted.
		Thread.sleep(2300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, armed.animator.getVisibility());
		// The timer's executor must also have ended, not just the animator be hidden.
		assertTrue(((ExecutorService) ReflectionHelpers.getField(armed, "waitTimer")).awaitTermination(1, TimeUnit.SECONDS));
	}

	@Test public void activeCardMapThatCannotBeCopiedFallsBackToTheDefault() throws Exception {
		File card = new File(Content.getCardContentPath(), "ruins_13");
		card.mkdirs();
		// One real 48-byte map file and a second that is a symbolic link to a missing target, so
		// copying the folder to internal storage cannot complete.
		Files.write(new File(card, "ruins_13_1_1024.pkm").toPath(), new byte[48]);
		Files.createSymbolicLink(new File(card, "ruins_13_2_1024.pkm").toPath(), Paths.get("gone"));
		// Rescanning makes the content list pick up the folder that was just written to the card.
		App.getContent().scanContent();
		App.getContent().setActiveMapId("ruins_13");
		Content.onPrefsHasBeenChanged();
		// The failed copy must leave landscapes_01 as the active map and no partial ruins_13
		// folder in internal storage.
		assertEquals("files/landscapes_01/landscapes_01", Content.getActiveMapPath());
		assertFalse(new File(App.getContext().getDir("files", 0), "ruins_13").exists());
	}
}

/*
 * Drives the folder grid and the classification place list through Robolectric against a real
 * EmployeeHelper database. It seeds a roster whose places carry a Classification OSD and checks
 * that the grid shows one tile per distinct value and follows a refresh. It then taps a tile,
 * builds the started list by hand, taps a place there, and feeds that list's result back to the
 * grid, so the chosen id must come out of the grid itself.
 */
package com.RenroVo.Helios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.RenroVo.BlueDolphinrGV56O.R;
import com.RenroVo.Helios.gridview.FolderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.HashSet;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class FolderViewTest {

	@Test
	public void classificationTileListsItsPlacesAndThePickGoesBack() {
		Context ctx = RuntimeEnvironment.getApplication();
		EmployeeHelper helper = new EmployeeHelper(ctx);
		long roster = helper.insertRoster(UUID.randomUUID(), "Roster");
		long gold1 = TestSupport.addPlace(helper, roster, "Gold One", "G1", "1 Mall Road");
		long silver = TestSupport.addPlace(helper, roster, "Silver One", "S1", "2 Mall Road");
		long gold2 = TestSupport.addPlace(helper, roster, "Gold Two", "G2", "3 Mall Road");
		helper.insertOrUpdatePlaceOSDValue(gold1, "Classification", "Gold");
		helper.insertOrUpdatePlaceOSDValue(silver, "Classification", "Silver");
		helper.insertOrUpdatePlaceOSDValue(gold2, "Classification", "Gold");
		Intent i = new Intent(ctx, FolderView.class);
		i.putExtra("com.RenroVo.Helios._ROSTER_ID", roster);
		// setup() runs the lifecycle through resume, so whatever FolderView does on open,
		// including the backup asserted next, has already happened.
		ActivityController<FolderView> controller = Robolectric.buildActivity(FolderView.class, i).setup();
		// Opening the folders backs the database up into the app's files.
		assertTrue(new File(ctx.getFilesDir(), "backupHelios.db").exists());
		// A refresh adds the new classification's tile.
		helper.insertOrUpdatePlaceOSDValue(TestSupport.addPlace(helper, roster, "Bronze One", "B1", "5 Mall Road"), "Classification", "Bronze");
		// Calling the completion hook with 1 triggers the refresh path without a mail server;
		// idling the main looper lets posted UI work finish before the grid is read.
		controller.get().handleEmailReceiveTaskComplete(1);
		shadowOf(Looper.getMainLooper()).idle();
		FolderView folders = controller.get();

		GridView grid = (GridView) folders.findViewById(R.id.grid);
		ListAdapter tiles = grid.getAdapter();
		HashSet<String> labels = new HashSet<String>();
		View goldTile = null;
		int goldPosition = -1;
		// Tile order is not asserted, so labels go into a set, and the Gold tile's view and
		// position are kept for the click.
		for (int p = 0; p < tiles.getCount(); p++) {
			View tile = tiles.getView(p, null, grid);
			String label = ((TextView) tile.findViewById(R.id.textview)).getText().toString();
			labels.add(label);
			if (label.equals("Gold")) {
				goldTile = tile;
				goldPosition = p;
			}
		}
		// Four places give three tiles: the two Gold places share one tile, plus Silver and
		// Bronze.
		assertEquals(3, tiles.getCount());
		assertTrue(labels.contains("Gold") && labels.contains("Silver") && labels.contains("Bronze"));
		// The click starts VodaRetentionLocationList for a result; Robolectric records the intent
		// instead of launching it.
		grid.performItemClick(goldTile, goldPosition, 0);

		ShadowActivity.IntentForResult started = shadowOf(folders).getNextStartedActivityForResult();
		assertEquals(VodaRetentionLocationList.class.getName(), started.intent.getComponent().getClassName());
		// Places without an appointment time are listed with the time shown.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("showAppointmentTime", true).commit();
		VodaRetentionLocationList places = Robolectric.buildActivity(VodaRetentionLocationList.class, started.intent).setup().get();
		ListView rows = places.getListView();
		// Only the two Gold places from the start are listed, in insertion order; the Silver and
		// Bronze places are filtered out.
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals(gold1, rows.getItemIdAtPosition(0));
		assertEquals(gold2, rows.getItemIdAtPosition(1));
		// A refresh keeps to the classification.
		helper.insertOrUpdatePlaceOSDValue(TestSupport.addPlace(helper, roster, "Gold Three", "G3", "4 Mall Road"), "Classification", "Gold");
		// After a third Gold place is added, the refresh queries the same classification again,
		// giving three rows.
		places.handleEmailReceiveTaskComplete(1);
		assertEquals(3, rows.getAdapter().getCount());
		// Row 1 is gold2; the tap writes its Active status before the list finishes.
		rows.performItemClick(null, 1, gold2);
		assertEquals("Active", helper.getDutyLocation(gold2).getStatus());

		// The list's result code and intent go to the grid's onActivityResult, and the grid must
		// then finish with the same location id and RESULT_OK.
		shadowOf(folders).receiveResult(started.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
		assertTrue(folders.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(folders).getResultCode());
		assertEquals(gold2, shadowOf(folders).getResultIntent().getLongExtra("com.RenroVo.Helios._LOCATION_ID", -1));
		helper.close();
	}
}

package com.RenroVo.Helios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
		FolderView folders = Robolectric.buildActivity(FolderView.class, i).setup().get();
		// Opening the folders backs the database up into the app's files.
		assertTrue(new File(ctx.getFilesDir(), "backupHelios.db").exists());

		GridView grid = (GridView) folders.findViewById(R.id.grid);
		ListAdapter tiles = grid.getAdapter();
		HashSet<String> labels = new HashSet<String>();
		View goldTile = null;
		int goldPosition = -1;
		for (int p = 0; p < tiles.getCount(); p++) {
			View tile = tiles.getView(p, null, grid);
			String label = ((TextView) tile.findViewById(R.id.textview)).getText().toString();
			labels.add(label);
			if (label.equals("Gold")) {
				goldTile = tile;
				goldPosition = p;
			}
		}
		assertEquals(2, tiles.getCount());
		assertTrue(labels.contains("Gold") && labels.contains("Silver"));
		grid.performItemClick(goldTile, goldPosition, 0);

		ShadowActivity.IntentForResult started = shadowOf(folders).getNextStartedActivityForResult();
		assertEquals(VodaRetentionLocationList.class.getName(), started.intent.getComponent().getClassName());
		VodaRetentionLocationList places = Robolectric.buildActivity(VodaRetentionLocationList.class, started.intent).setup().get();
		ListView rows = places.getListView();
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals(gold1, rows.getItemIdAtPosition(0));
		assertEquals(gold2, rows.getItemIdAtPosition(1));
		rows.performItemClick(null, 1, gold2);
		assertEquals("Active", helper.getDutyLocation(gold2).getStatus());

		shadowOf(folders).receiveResult(started.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
		assertTrue(folders.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(folders).getResultCode());
		assertEquals(gold2, shadowOf(folders).getResultIntent().getLongExtra("com.RenroVo.Helios._LOCATION_ID", -1));
		helper.close();
	}
}

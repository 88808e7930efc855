package com.RenroVo.Helios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.RenroVo.BlueDolphinrGV56O.R;
import com.RenroVo.Chitrgupt.ChitrguptJavaUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class VegaProcessSelectionTest {

	static CheckBox box(ListView list, int position) {
		return (CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.vegainfocheckbox);
	}

	@SuppressWarnings("unchecked")
	static ArrayList<VerificationProcess> processesSentBy(VegaLocationsList list, ShadowActivity.IntentForResult[] started) {
		shadowOf(list).clickMenuItem(R.id.locationListSelectProcess);
		started[0] = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(VegaProcessSelectionActivity.class.getName(), started[0].intent.getComponent().getClassName());
		return (ArrayList<VerificationProcess>) started[0].intent.getSerializableExtra(VegaLocationsList.ID_PROCESS_ARRAY_EXTRA);
	}

	@Test
	public void tickedProcessesAreStoredAndReadBack() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		EmployeeHelper helper = new EmployeeHelper(ctx);
		long roster = helper.insertRoster(UUID.randomUUID(), "Roster");
		long employee = 3;
		helper.insertOrUpdatePersonOSDValue(employee, "Process List",
				"{\"list\":[{\"name\":\"Residence\",\"isVisible\":false},{\"name\":\"Office\",\"isVisible\":true}]}");
		Intent i = new Intent(ctx, VegaLocationsList.class);
		i.putExtra("com.RenroVo.Helios._ROSTER_ID", roster);
		i.putExtra("com.RenroVo.Helios._EMPLOYEE_ID", employee);
		VegaLocationsList list = Robolectric.buildActivity(VegaLocationsList.class, i).setup().get();
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		assertEquals(2, processesSentBy(list, started).size());

		VegaProcessSelectionActivity screen = Robolectric.buildActivity(VegaProcessSelectionActivity.class, started[0].intent).setup().get();
		ListView rows = screen.getListView();
		assertTrue(box(rows, 0).isChecked() && box(rows, 1).isChecked());
		shadowOf(screen).clickMenuItem(R.id.productselectnone);
		assertFalse(box(rows, 0).isChecked() || box(rows, 1).isChecked());
		shadowOf(screen).clickMenuItem(R.id.productselectall);
		assertTrue(box(rows, 0).isChecked() && box(rows, 1).isChecked());
		shadowOf(screen).clickMenuItem(R.id.productselectnone);
		box(rows, 0).performClick();
		shadowOf(screen).clickMenuItem(R.id.productsubmit);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

		shadowOf(list).receiveResult(started[0].intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		ChitrguptJavaUtilities.init();
		VerificationProcessList stored = ChitrguptJavaUtilities.mapper.readValue(
				helper.getPersonOSDValue(employee, "Process List"), VerificationProcessList.class);
		assertEquals("Residence", stored.list.get(0).name);
		assertTrue(stored.list.get(0).isVisible);
		assertFalse(stored.list.get(1).isVisible);

		VegaLocationsList next = Robolectric.buildActivity(VegaLocationsList.class, i).setup().get();
		ArrayList<VerificationProcess> readBack = processesSentBy(next, started);
		assertTrue(readBack.get(0).isVisible);
		assertFalse(readBack.get(1).isVisible);
		helper.close();
	}
}

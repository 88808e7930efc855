/*
 * Prints a QR code and a docket line for each thing in a map through the PRTAndroidPrint library.
 * QRPrint loads the library and connects to the first bonded device named MPT58, ignoring case.
 * Only when connected with status 0 does it print each thing: its UUID, name and description as
 * JSON in a QR code, followed by its Docket No., Ordinality and Quantity values. Each printed id
 * is set to true in the same map, which is also returned.
 */
package com.RenroVo.Helios;

import android.database.Cursor;
import android.util.Log;

import com.RenroVo.Chitrgupt.ChitrguptJavaUtilities;
import com.RenroVo.Chitrgupt.ChitrguptUtilities;
import com.RenroVo.Chitrgupt.RenroVoThing;
import com.RenroVo.GoodcomPrtLib.PRTAndroidPrint;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class QREncodePrint {
	/**
	 * Resets the printer and then sends the whole raw command buffer; QRPrint calls it right
	 * before each barcode.
	 */
	public static void sendQRCodeSizeCommand(PRTAndroidPrint prt) {
		// QR code module size command; the last byte is the size.

		prt.PRTReset();

		byte[] cmd = new byte[] { (byte)0x1d, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, 0x07 };
		prt.PRTSendBuffer(cmd,cmd.length);
	}

	public static HashMap<Long, Boolean> QRPrint(EmployeeHelper helper, HashMap<Long, Boolean> thingsToPrint)
			throws JsonGenerationException, JsonMappingException, IOException {
		try {
			
			PRTAndroidPrint mobilePrint = new PRTAndroidPrint();

			Log.i("printThingDetailQRCode()","About to call InitLib()");

			boolean bRes = mobilePrint.PRTInitLib();

			Log.i("printThingDetailQRCode()","InitLib() completed, bRes is " + bRes);
			Log.i("printThingDetailQRCode()","Starting bluetooth init delay... ");

			// The thread only sleeps 10 seconds and is not joined, so this method does not wait
			// for it.
			Thread goodcomStatusThread = new Thread () {
				public void run() {
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						Log.i("printThingDetailQRCode()","Caught exception... ");
					}
				}
			};			

			goodcomStatusThread.start();

			if (bRes == true) {
				ArrayList<String> strList = mobilePrint.PRTGetBondedDevices();
				Log.i("printThingDetailQRCode()","strList is " + strList);

				if (strList != null) {
					String printerName = "MPT58";
					int nIndex = 0;

					boolean bRet = false;

					// nIndex counts list positions so that PRTConnectDevice gets the index of the
					// match. Only the first match is tried; when none matches, bRet stays false
					// and nothing is printed.
					for (String strTmp : strList) {
						if (strTmp.equalsIgnoreCase(printerName)) {
							Log.i("printThingDetailQRCode()", "About to connect to " + strTmp + " index:" + nIndex);
							bRet = mobilePrint.PRTConnectDevice(strList, nIndex);
							Log.i("printThingDetailQRCode()", "connected = " + bRet);
							break;
						}
						nIndex++;
					}

					if (bRet && mobilePrint.PRTQueryPrinterStatus() == 0) {
						Log.i("printThingDetailQRCode()", "Calling reset ");
						mobilePrint.PRTReset();

						for (Long thingId : thingsToPrint.keySet()) {
							Cursor thingCursor = helper.getThing(thingId.longValue());
							// Ids with no database row are skipped and keep their false value in
							// the map.
							if (!thingCursor.moveToFirst()) {
								thingCursor.close();
								continue;
							}

							RenroVoThing mobileThing = null;
							mobileThing = new RenroVoThing(helper.getUUID(thingCursor), helper.getName(thingCursor), helper.getDescription(thingCursor));

							thingCursor.close();

							ChitrguptUtilities.init();

							String JSON = ChitrguptJavaUtilities.mapper.writeValueAsString(mobileThing.toAPIObject());

							mobilePrint.PRTFeedLines(20);
							sendQRCodeSizeCommand(mobilePrint);

							mobilePrint.PRTPrintBarcode2(0, 0, 4, 5, 0, JSON);

							mobilePrint.PRTFeedLines(1);
							mobilePrint.PRTReset();

							//print Docket No after the QR code
							String docketNo = helper.getThingOSDValue(thingId, "Docket No.");
							String ordinality = helper.getThingOSDValue(thingId, "Ordinality");
							String quantity = helper.getThingOSDValue(thingId, "Quantity");
							// For Ordinality 2 and Quantity 5 this gives " : 2 of 5" after the
							// docket number.
							String details = " : " + ordinality + " of " +quantity+ "\n";
							mobilePrint.PRTSendString(docketNo);
							mobilePrint.PRTSendString(details);
							mobilePrint.PRTFeedLines(20);
							// Replacing a key's value during keySet iteration is allowed on a
							// HashMap, because it does not change the map's structure.
							thingsToPrint.put(thingId, true);
						}

						mobilePrint.PRTCloseConnect();
					}
				}

				// This is reached whenever the library init succeeded, whether or not a printer
				// was connected.
				mobilePrint.PRTFreeLib(true);
			}
		} catch (Exception e) {
			// Any exception ends printing and is logged. The map is still returned, with the ids
			// printed so far set to true.
			Log.e("printThingDetailQRCode()","" + e.getMessage());
		}
		return thingsToPrint;
	}
}

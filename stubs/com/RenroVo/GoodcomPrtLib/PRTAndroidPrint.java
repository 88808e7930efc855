// Stand-in for the Goodcom Bluetooth receipt printer's library (PRTAndroidPrint): the bonded
// devices are the Bluetooth adapter's; nothing is printed, and what a connected printer is sent
// (QR codes, strings, raw bytes) is kept in PRTAndroidPrint.printed for a test or a run to read.
package com.RenroVo.GoodcomPrtLib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class PRTAndroidPrint {

	// One thing sent to a printer: type is "QR" (the QR data), "STRING" (the text) or "BUFFER"
	// (the bytes in hex).
	public static class PrintRecord {
		public final String device;
		public final String type;
		public final String data;

		PrintRecord(String device, String type, String data) {
			this.device = device;
			this.type = type;
			this.data = data;
		}
	}

	// Everything sent to any connected printer, oldest first.
	public static final List<PrintRecord> printed = Collections.synchronizedList(new ArrayList<PrintRecord>());

	private String connectedDevice;

	public PRTAndroidPrint() {
		connectedDevice = null;
	}

	public boolean PRTInitLib() {
		return true;
	}

	// The names of the default adapter's bonded devices; null when there is no adapter.
	@SuppressWarnings("deprecation")
	public ArrayList<String> PRTGetBondedDevices() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			return null;
		}
		ArrayList<String> names = new ArrayList<String>();
		Set<BluetoothDevice> devices = adapter.getBondedDevices();
		if (devices != null) {
			for (BluetoothDevice device : devices) {
				names.add(device.getName());
			}
		}
		return names;
	}

	public boolean PRTConnectDevice(ArrayList<String> list, int index) {
		if (list == null || index < 0 || index >= list.size()) {
			return false;
		}
		connectedDevice = list.get(index);
		return true;
	}

	// 0 when a printer is connected, else -1.
	public int PRTQueryPrinterStatus() {
		return (connectedDevice != null) ? 0 : -1;
	}

	public void PRTReset() {
	}

	public void PRTFeedLines(int lines) {
	}

	public void PRTPrintBarcode2(double x, double y, int width, int height, int base, String data) {
		record("QR", data);
	}

	public void PRTSendString(String text) {
		record("STRING", text);
	}

	public void PRTSendBuffer(byte[] buffer, int length) {
		if (buffer == null) {
			return;
		}
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < length && i < buffer.length; i++) {
			hex.append(String.format("%02x", buffer[i] & 0xff));
		}
		record("BUFFER", hex.toString());
	}

	public void PRTCloseConnect() {
		connectedDevice = null;
	}

	public void PRTFreeLib(boolean free) {
		connectedDevice = null;
	}

	private void record(String type, String data) {
		if (connectedDevice != null) {
			printed.add(new PrintRecord(connectedDevice, type, data));
		}
	}
}

/*
 * Lets the user sign with a finger and records the signature as a check-in at the place given by
 * the _LOCATION_ID extra. Save writes the pad's bitmap to a PNG in the cache folder and hands it
 * to RotatePhotoTask to produce the file at the external signature path. Only in that task's
 * success callback is the check-in stored and the activity closed with RESULT_OK. The fields
 * checkinUUID and signatureFile carry the name from the Save handler to that callback, and Cancel
 * closes with RESULT_CANCELED without storing anything.
 */
package com.RenroVo.Helios;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.RenroVo.BlueDolphinrGV56O.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Signature pad for one location. Save stores the signature as a PNG (moved, or encrypted when
 * encryptPhotosBeforeStorage, by RotatePhotoTask) and checks in at the location with it.
 */
public class CaptureSignature extends Activity {
	long locationId = -1;
	SharedPreferences prefs = null;
	LinearLayout signatureArea = null;
	SignaturePad signaturePad = null;
	Button saveButton = null;
	Button cancelButton = null;
	UUID checkinUUID = null;
	File signatureFile = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_signature);

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		locationId = getIntent().getLongExtra("com.RenroVo.Helios._LOCATION_ID", -1);

		signatureArea = (LinearLayout) findViewById(R.id.signatureArea);
		signaturePad = new SignaturePad(this);
		signatureArea.addView(signaturePad, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		saveButton = (Button) findViewById(R.id.signatureSave);
		saveButton.setOnClickListener(onSaveButtonPressed);
		cancelButton = (Button) findViewById(R.id.signatureCancel);
		cancelButton.setOnClickListener(onCancelButtonPressed);
	}

	private OnClickListener onSaveButtonPressed = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// One UUID names both the signature file and its check-in, as for thing photos.
			checkinUUID = UUID.randomUUID();
			File folder = new File(Environment.getExternalStorageDirectory(),
					"Android/data/com.RenroVo.Helios/checkin/signature/");
			folder.mkdirs();
			signatureFile = new File(folder, checkinUUID.toString() + ".png");
			// The PNG is first written to the app's cache folder under the same name;
			// RotatePhotoTask then produces the stored file from it.
			File tempFile = new File(getCacheDir(), checkinUUID.toString() + ".png");
			try {
				signaturePad.save(tempFile);
			} catch (IOException e) {
				Log.e("CaptureSignature", "Signature not written: " + e.getMessage());
				Toast.makeText(getApplicationContext(), "Signature could not be saved", Toast.LENGTH_LONG).show();
				// A failed write stops here, so no task runs and no check-in is made, and the
				// activity stays open for another try.
				return;
			}
			new RotatePhotoTask(tempFile, prefs, signatureFile, getApplicationContext(), onSignatureStored).execute();
		}
	};

	private OnClickListener onCancelButtonPressed = new OnClickListener() {
		@Override
		public void onClick(View v) {
			setResult(RESULT_CANCELED);
			finish();
		}
	};

	private RotateImageAndMaybeEncryptCallback onSignatureStored = new RotateImageAndMaybeEncryptCallback() {
		@Override
		public void onSuccess() {
			checkinWithSignature();
		}

		@Override
		public void onFailure(Exception e) {
			Log.e("CaptureSignature", "Signature not stored: " + (e == null ? "" : e.getMessage()));
			// On failure the activity stays open and no check-in is stored.
			Toast.makeText(getApplicationContext(), "Signature could not be saved", Toast.LENGTH_LONG).show();
		}
	};

	private void checkinWithSignature() {
		EmployeeHelper helper = new EmployeeHelper(getApplicationContext());
		long rosterId = HeliosActivity.maybeMakeANewActiveDutyRoster(getApplicationContext(), helper, false);
		EmployeeDutyLocation location = helper.getDutyLocation(locationId);
		// Thing id -1 matches no stored row, since AUTOINCREMENT ids are positive, so
		// EmployeeCheckIn later reads this check-in with a null thing. postNow true starts the
		// wakeup service at once.
		long checkinId = AddThingDetails.doCheckin(getApplicationContext(), helper, checkinUUID,
				signatureFile.getPath(), location, rosterId, -1, true);
		Log.i("CaptureSignature", "Signature " + signatureFile + " checked in as " + checkinId);
		helper.close();
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Draws the finger's paths, in black on white, into a bitmap the size of the view.
	 */
	static class SignaturePad extends View {
		private Paint paint = new Paint();
		private Path path = new Path();
		/**
		 * Null until the first onSizeChanged, which Android calls once the view is laid out and
		 * before it is first drawn.
		 */
		private Bitmap bitmap = null;
		private Canvas bitmapCanvas = null;

		SignaturePad(Context context) {
			super(context);
			paint.setAntiAlias(true);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeWidth(5f);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// A new size replaces the bitmap, so the whole accumulated path is redrawn onto fresh
			// white to keep earlier strokes.
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmapCanvas = new Canvas(bitmap);
			bitmapCanvas.drawColor(Color.WHITE);
			bitmapCanvas.drawPath(path, paint);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(bitmap, 0, 0, null);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// ACTION_DOWN starts a new stroke; every other action, moves and the lift
				// included, extends the current one, so one path holds all strokes.
				path.moveTo(event.getX(), event.getY());
			}
			else {
				path.lineTo(event.getX(), event.getY());
			}
			// The whole path is redrawn onto the bitmap on every event, drawing earlier strokes
			// again over themselves.
			bitmapCanvas.drawPath(path, paint);
			invalidate();
			return true;
		}

		void save(File file) throws IOException {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality 100 has no effect; the white background drawn in
			// onSizeChanged is saved rather than transparency.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
	}
}

/*
 * Moves a captured photo to its final file on a background thread. It either renames the file or,
 * when the encryptPhotosBeforeStorage preference is on, writes an AES-encrypted copy and deletes
 * the input. The result reaches the optional callback on the UI thread through onPostExecute. The
 * static rotatePhoto90Degrees separately decodes a file, rotates it 90 degrees and writes it as
 * JPEG at quality 85.
 */
package com.RenroVo.Helios;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;

import com.RenroVo.Chitrgupt.ChitrguptUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class RotatePhotoTask extends AsyncTask<Void, Void, Boolean> {

	String photopath = null;
	File tempphoto = null;
	File photo = null;
	SharedPreferences prefs =  null;
	File inputPhoto = null;
	File outputPhoto = null;
	Context context = null;
	private RotateImageAndMaybeEncryptCallback callback = null;
	/**
	 * Holds the encryption exception for onPostExecute. It stays null when the input is missing or
	 * only renamed, so onFailure can receive null.
	 */
	private Exception ePriv = null;
	
	public RotatePhotoTask(File tempphoto,SharedPreferences prefs,File outputphoto,Context context,RotateImageAndMaybeEncryptCallback callback)
	{
		if (tempphoto != null) {
		   this.photopath = tempphoto.getPath();
		}
		this.tempphoto = tempphoto;
		this.prefs = prefs;
		this.inputPhoto = tempphoto;
		this.outputPhoto = outputphoto;
		this.context = context;
		this.callback = callback;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if (callback != null) {
			if (result == true) 
				callback.onSuccess(); 
			else
				callback.onFailure(ePriv);
		}
	}
	
	public static void rotatePhoto90Degrees(File inputPath, File outputPath) throws Exception {
		Bitmap bmp = null;
		Bitmap bmp2 = null;
		bmp = BitmapFactory.decodeFile(inputPath.getPath());
		Matrix matrix = new Matrix();
		matrix.postRotate(90);

		// With filter set to true, the rotated pixels are smoothed. Width and height swap, so an
		// 800x600 image becomes 600x800.
		bmp2  = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		
		try {
			FileOutputStream fOut = new FileOutputStream(outputPath);
			bmp2.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
			fOut.flush();
			fOut.close();

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			throw e1;
		}catch (IOException e) {
			e.printStackTrace();
			throw e;
		}finally {
			// Both bitmaps are recycled whether or not the write succeeded.
			bmp.recycle();
			bmp2.recycle();			
			System.gc();
		}
	}
	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean retval = false;
		// A missing input returns false without touching the output.
		if (inputPhoto.exists()) {

			if (prefs.getBoolean("encryptPhotosBeforeStorage",false) == false) {
				// The result of renameTo decides success; the media scan is requested even when
				// the rename fails.
				retval = inputPhoto.renameTo(outputPhoto);

				// Have the media scanner pick up the new file.
				String[] paths = { outputPhoto.getPath() };
				MediaScannerConnection.scanFile(context, paths, null, null);
			}
			else {
				try {
					ChitrguptUtilities.encryptViaAES(inputPhoto, outputPhoto);
				} catch (InvalidKeyException e) {
					e.printStackTrace();
					ePriv = e;   
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
					ePriv = e;
				} catch (NoSuchPaddingException e) {
					e.printStackTrace();
					ePriv = e;
				} catch (IOException e) {
					e.printStackTrace();
					ePriv = e;
				}
				// The input is deleted and true is returned only when encryption succeeded; otherwise
				// the photo is kept and the exception stays in ePriv.
				if (ePriv == null) {
					inputPhoto.delete();
					retval = true;
				}
			}
		}
		return(retval);
	}
}

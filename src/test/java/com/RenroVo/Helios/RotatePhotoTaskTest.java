/*
 * Tests RotatePhotoTask in two ways. Its background run either moves the input photo to the
 * destination or, when the encryptPhotosBeforeStorage preference is on, writes an encrypted copy,
 * and it returns false when it can't. Its static rotatePhoto90Degrees turns a JPEG a quarter turn.
 * The default shared preferences carry the flag between runs within a test, so the order of the
 * steps matters.
 */
package com.RenroVo.Helios;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class RotatePhotoTaskTest {
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	File dir = app.getFilesDir();
	/**
	 * Eleven bytes, which is less than one AES block.
	 */
	byte[] photo = "photo bytes".getBytes();

	// The photo is moved, or AES-encrypted when encryptPhotosBeforeStorage; no input, no output.
	@Test
	public void movesOrEncryptsThePhoto() throws Exception {
		File in = new File(dir, "in.jpg");
		File moved = new File(dir, "moved.jpg");
		Files.write(in.toPath(), photo);
		// get() blocks until the background run has finished and returns its result.
		assertTrue(new RotatePhotoTask(in, prefs, moved, app, null).execute().get());
		assertFalse(in.exists());
		assertArrayEquals(photo, Files.readAllBytes(moved.toPath()));

		prefs.edit().putBoolean("encryptPhotosBeforeStorage", true).commit();
		File encrypted = new File(dir, "encrypted.jpg");
		Files.write(in.toPath(), photo);
		assertTrue(new RotatePhotoTask(in, prefs, encrypted, app, null).execute().get());
		assertFalse(in.exists());
		// A 16-byte IV, then the 11 bytes padded to one AES block.
		assertEquals(32, encrypted.length());
		// ISO-8859-1 maps every byte to one character, so "photo" can only be found if the bytes
		// were stored in plain form.
		assertFalse(new String(Files.readAllBytes(encrypted.toPath()), "ISO-8859-1").contains("photo"));

		// Into a folder that isn't there, neither way succeeds and the photo is kept.
		Files.write(in.toPath(), photo);
		File nowhere = new File(dir, "no/such.jpg");
		// Encryption is still on here. The preference is switched off before the second try, so
		// both ways are checked against the missing folder.
		assertFalse(new RotatePhotoTask(in, prefs, nowhere, app, null).execute().get());
		prefs.edit().putBoolean("encryptPhotosBeforeStorage", false).commit();
		assertFalse(new RotatePhotoTask(in, prefs, nowhere, app, null).execute().get());
		assertTrue(in.exists());

		File none = new File(dir, "none.jpg");
		// With no input file, the run fails and creates no output file.
		assertFalse(new RotatePhotoTask(new File(dir, "missing.jpg"), prefs, none, app, null).execute().get());
		assertFalse(none.exists());
	}

	// A 40x20 JPEG with a red top-left corner is written back as 20x40, the red at the top right.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void rotatesAJpeg90Degrees() throws Exception {
		File in = new File(dir, "wide.jpg");
		File out = new File(dir, "tall.jpg");
		BufferedImage wide = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D paint = wide.createGraphics();
		paint.setColor(Color.WHITE);
		paint.fillRect(0, 0, 40, 20);
		paint.setColor(Color.RED);
		// An 8x8 red square in the top-left corner of a 40x20 image.
		paint.fillRect(0, 0, 8, 8);
		ImageIO.write(wide, "jpg", in);
		RotatePhotoTask.rotatePhoto90Degrees(in, out);
		BufferedImage rotated = ImageIO.read(out);
		assertEquals(20, rotated.getWidth());
		assertEquals(40, rotated.getHeight());
		// A clockwise turn maps (x, y) to (19 - y, x). The red square moves to x 12–19, y 0–7, so
		// (16, 3) lies inside it, and (3, 3) and (16, 36) lie in white areas.
		assertRed(true, rotated.getRGB(16, 3));
		assertRed(false, rotated.getRGB(3, 3));
		assertRed(false, rotated.getRGB(16, 36));
	}

	private static void assertRed(boolean red, int rgb) {
		Color c = new Color(rgb);
		// JPEG is lossy, so red is judged by thresholds rather than exact values. The hex value of
		// the pixel is the failure message.
		assertEquals(Integer.toHexString(rgb), red, c.getRed() > 200 && c.getGreen() < 80 && c.getBlue() < 80);
	}
}

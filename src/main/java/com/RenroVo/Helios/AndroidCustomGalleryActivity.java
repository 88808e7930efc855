/*
 * Shows every file in the folder passed as the serializable _PHOTO_STORE_PATH extra as a square
 * tile in a grid. ImageAdapter wraps the file list and decodes each image again whenever the grid
 * asks for its view.
 */
package com.RenroVo.Helios;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.RenroVo.BlueDolphinrGV56O.R;

import java.io.File;
import java.util.Arrays;

/**
 * A grid of the images in one folder, e.g. a thing's check-in photos.
 */
public class AndroidCustomGalleryActivity extends Activity {
	File photoStorePath = null;
	GridView imageGrid = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);

		photoStorePath = (File) getIntent().getSerializableExtra("com.RenroVo.Helios._PHOTO_STORE_PATH");
		File[] photos = photoStorePath.listFiles();
		Log.i(getClass().getSimpleName(), photos.length + " photos in " + photoStorePath);

		imageGrid = (GridView) findViewById(R.id.galleryGrid);
		imageGrid.setAdapter(new ImageAdapter(photos));
	}

	class ImageAdapter extends ArrayAdapter<File> {
		ImageAdapter(File[] photos) {
			super(AndroidCustomGalleryActivity.this, 0, Arrays.asList(photos));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image = (ImageView) convertView;
			if (image == null) {
				image = new ImageView(AndroidCustomGalleryActivity.this);
				// Tiles are fixed at 160 by 160 pixels; a recycled convertView keeps that size and
				// only gets a new bitmap.
				image.setLayoutParams(new AbsListView.LayoutParams(160, 160));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			// Camera photos are large; a quarter of their size is enough for a tile.
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inSampleSize 4, a 3264 by 2448 photo decodes to 816 by 612, a sixteenth of the
			// pixels. A file that does not decode gives a null bitmap and an empty tile.
			options.inSampleSize = 4;
			image.setImageBitmap(BitmapFactory.decodeFile(getItem(position).getPath(), options));
			return image;
		}
	}
}

package com.aldemex.eba.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.aldemex.eba.application.EbaApplication;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

/**
 * 数据缓存: the app's settings (assets/config.properties: the server's URL templates, each with
 * one %s for the host) and small file helpers.
 */
public class DataCach {

	private static DataCach instance;

	private final Properties config = new Properties();

	private DataCach() {
		try {
			InputStream in = EbaApplication.getContext().getAssets().open("config.properties");
			config.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized DataCach getDataCath() {
		if (instance == null) {
			instance = new DataCach();
		}
		return instance;
	}

	public String getConfigParam(String key) {
		return config.getProperty(key);
	}

	/**
	 * 解压: the text of a gzip file, or null when it cannot be read.
	 */
	public static String unGZip(String filePath) {
		try {
			return new String(readAll(new GZIPInputStream(new FileInputStream(filePath))), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The file path behind a picture's content URI.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 下载缩略图: fetches the picture at url, scaled down to about 200 px high, or null. Runs off the
	 * main thread; the caller shows the bitmap in iv.
	 */
	public static Bitmap showPicThumb(String url, ImageView iv) {
		try {
			byte[] data = readAll(new URL(url).openStream());
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inJustDecodeBounds = false;
			options.inSampleSize = Math.max(1, options.outHeight / 200);
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}

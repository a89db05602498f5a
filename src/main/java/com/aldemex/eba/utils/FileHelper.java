package com.aldemex.eba.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileHelper {

	public FileHelper(Context context) {
	}

	/**
	 * 在SD卡上创建目录: makes the folder, with its parents, under the external storage root.
	 */
	public File creatSDDir(String dirName) {
		File dir = new File(Environment.getExternalStorageDirectory(), dirName);
		dir.mkdirs();
		return dir;
	}
}

/*
 * Manages per-user folders on external storage. getLOCATION picks the package folder for user "1"
 * and a numbered subfolder for any other ID, reading the ID from PrefrenceUtils at call time.
 * createDir builds the folder chain. createFileImage writes a JPEG and checkFileExist tests a
 * name, both inside whichever user's folder is current when they run.
 */
package com.prirovo.leprogres.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileStorage {

	/**
	 * Computed once at class load from the ID stored then, so it does not follow a later user
	 * switch. Unlike getLOCATION, it keeps the ID subfolder even for user "1".
	 */
	private static String LOCATION = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Android/data/com.prirovo.leprogres/"+PrefrenceUtils.getUserID();
	public static String getLOCATION()
	{
		// the default user "1" stores directly in the package folder
		if (PrefrenceUtils.getUserID().equals("1"))
		{
			return Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Android/data/com.prirovo.leprogres";
		}
		else
		{
			return Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Android/data/com.prirovo.leprogres/" + PrefrenceUtils.getUserID();
		}
	}

	/**
	 * mkdir makes only one missing level, so each level is created in turn. Returns true whenever
	 * external storage is mounted, even if a mkdir call failed, and returns false without touching
	 * the disk otherwise.
	 */
	public static boolean createDir()
	{
		File folder;
		boolean success=false;
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			folder = new File(Environment.getExternalStorageDirectory(), "Android");

			if (!folder.exists()) {
				folder.mkdir();
			}
			folder = new File(Environment.getExternalStorageDirectory()+"/Android", "data");
			if (!folder.exists()) {
				folder.mkdir();
			}
			folder = new File(Environment.getExternalStorageDirectory()+"/Android/data", "com.prirovo.leprogres");

			if (!folder.exists()) {
				folder.mkdir();
			}
			folder = new File(Environment.getExternalStorageDirectory()+"/Android/data/com.prirovo.leprogres", "1");
			folder = new File(Environment.getExternalStorageDirectory()+"/Android/data/com.prirovo.leprogres", "2");
			folder.mkdir();
			folder = new File(Environment.getExternalStorageDirectory()+"/Android/data/com.prirovo.leprogres", "3");
			folder.mkdir();
			success=true;
		}
		return success;
	}


	public static void createFileImage(Bitmap bitmap ,String name)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The whole JPEG, at quality 100, is built in memory before the target file is opened.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		final File f = new File(getLOCATION() + File.separator + name);

		// Failures are printed and swallowed, so the caller gets no sign of a missing or partial
		// file. The current user's folder must already exist, or both the create and the write
		// fail.
		try {
			f.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		FileOutputStream fo = null;
		try {
			fo = new FileOutputStream(f);
			fo.write(bytes.toByteArray());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fo != null) {
				try {
					fo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static boolean checkFileExist(String name)
	{
		final File f = new File(getLOCATION() + File.separator + name);
		return f.exists();
	}

}

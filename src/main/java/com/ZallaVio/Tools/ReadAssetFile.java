/*
 * Reads files bundled with the app, either from the APK's assets or from an expansion zip under
 * its assets/ folder. It returns their bytes, or an empty array on any failure, so callers never
 * get null. IsExist lists the asset root once and reuses that list.
 */
package com.ZallaVio.Tools;

import android.content.res.AssetManager;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class ReadAssetFile {
	final String TAG = "ReadAssetFile";
	AssetManager assetManager;
	String[] filelist = null;
	ZipResourceFile zip = null;
	List<String> fileArrayList = null;
	boolean IsExist(String filename)
	{
		boolean result = false;
		try
		{
			// The root listing is cached, so only top-level asset names can match, and later calls
			// skip the lookup.
			if (filelist == null)
			{
				filelist = UnityPlayer.currentActivity.getAssets().list("");
				fileArrayList = Arrays.asList(filelist);
			}
			result = (fileArrayList.contains(filename));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return result;
	}
	byte[] Load(String filename)
	{
		byte[] re = null;
		try
		{
			if (assetManager == null)
				assetManager = UnityPlayer.currentActivity.getAssets();

			try (InputStream is = new BufferedInputStream(assetManager.open(filename))) {
				if(is == null)
					return new byte[0];
					
				int size = is.available();
				// A zero size gives an empty array, the same result as a missing file or an
				// IOException.
				if (size == 0)
					return new byte[0];

				re = new byte[size];
				is.read(re);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		if(re == null) re = new byte[0];
		return re;
	}

	byte[] LoadFromObb(String obbNameVersion, String filename) {
		byte[] re = null;
		try
		{
			// The zip is opened from the first path passed and then kept, so later calls read from
			// that archive whatever path they give.
			if (zip == null)
			{
				zip = new ZipResourceFile(obbNameVersion);
			}

			try (InputStream is = new BufferedInputStream(zip.getInputStream("assets/"+filename))) {
				if(is == null)
					return new byte[0];

				int size = is.available();
				if (size == 0)
					return new byte[0];

				re = new byte[size];
				is.read(re);
			}
		}
		catch (IOException e)
		{
			Log.e(TAG, "IOException -> " + e.getMessage());
		}

		if(re == null) re = new byte[0];
		return re;
	}
}

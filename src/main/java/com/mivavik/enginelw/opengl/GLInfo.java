/*
 * Chooses a content resolution tier from the display size and a compressed texture format from the
 * GL renderer name, then builds texture file names as path, optional "_" plus a resolution, and an
 * extension. gatherInfo needs the app context; init reads glGetString and so needs a current GL
 * context, and it runs its detection once. The name builders read curResIndex and the format that
 * these two set, and the context version also checks that the file exists.
 */
package com.mivavik.enginelw.opengl;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLES20;
import android.view.WindowManager;

import com.mivavik.enginelw.BaseApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class GLInfo
{
	private static final String TAG = GLInfo.class.getSimpleName();

	/**
	 * All three tables are indexed by curResIndex, optionally shifted by a screensize offset, so
	 * the final index must stay within 0 to 2.
	 */
	static final int[] defResolutions = {1024, 1300, 2048};
	public static final int[] etcResolutions = {1024, 2048, 2048};
	static final int[] pvrtcResolutions = {1024, 2048, 2048};
	public static int curResIndex = 0;

	private static boolean isInfoHasBeenGathered = false;
	private static TexFormat texFormat = TexFormat.ETC;
	private static GraphicsModel model = GraphicsModel.UNKNOWN;

	public static void gatherInfo()
	{
		BaseApp.log(TAG, "gathering general info...");

		WindowManager wm = (WindowManager) BaseApp.getContext().getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();

		wm.getDefaultDisplay().getSize(size);

		int maxResolution = Math.max(size.x, size.y);
		int lastIndex = 0;

		// Finds the first tier that fits the longer screen side: 1920 passes 1024 and 1300 and
		// stops at index 2 (2048); 1280 stops at index 1 (1300); 800 is under 1024 and keeps index
		// 0.
		for (int i = 0; i < etcResolutions.length; i++)
		{
			if (maxResolution <= defResolutions[i] && maxResolution > defResolutions[lastIndex])
			{
				lastIndex = i;
				break;
			}
			else if (maxResolution > defResolutions[i])
			{
				lastIndex = i;
			}
		}

		// Any side longer than 2048, such as 2560, is held at the last tier.
		if (maxResolution > defResolutions[defResolutions.length - 1])
		{
			lastIndex = defResolutions.length - 1;
		}

		curResIndex = lastIndex;

		BaseApp.log(TAG, "current content resolution size: " + defResolutions[curResIndex]);
	}

	public static void init()
	{
		if (!isInfoHasBeenGathered)
		{
			BaseApp.log(TAG, "gathering gl info...");
			// A renderer name containing "PowerVR" selects PVRTC; every other renderer selects
			// ETC.
			if (GLES20.glGetString(GLES20.GL_RENDERER).contains("PowerVR"))
			{
				model = GraphicsModel.POVER_VR;
				texFormat = TexFormat.PVRTC;
			}
			else
			{
				model = GraphicsModel.UNKNOWN;
				texFormat = TexFormat.ETC;
			}
			BaseApp.log(TAG, "GL init: " + GLES20.glGetString(GLES20.GL_RENDERER));

			isInfoHasBeenGathered = true;
		}
	}

	public static TexFormat getActualFormat()
	{
		return texFormat;
	}

	public static String getActualTexName(GLTexture tex, int screensize)
	{
		String actName = tex.getPath();

		int[] curResolutions = {};
		if(tex.format == TexFormat.PVRTC)
			curResolutions = GLInfo.pvrtcResolutions;
		else
			curResolutions = GLInfo.etcResolutions;

		// The offset is added here but subtracted in the other overload: with curResIndex 1 and
		// screensize 1 this gives etcResolutions[2], so "tex" becomes "tex_2048.pkm".
		if (tex.isActualizeRes)
			actName += "_" + curResolutions[curResIndex + screensize];

		if (tex.isActualizeFormat)
			tex.format = GLInfo.getActualFormat();

		// Only PVRTC and ETC get an extension here; other formats leave the name without one.
		switch (tex.format)
		{
			case PVRTC:
				actName += ".pvr";
				break;
			case ETC:
				actName += ".pkm";
				break;
		}

		return actName;
	}

	public static String getActualTexName(Context pvContext, String pvPath, int screensize, TexSource pvSource, TexFormat pvFormat)
	{
		String actName = pvPath;

		int[] curResolutions = {};
		if(pvFormat == TexFormat.PVRTC)
			curResolutions = pvrtcResolutions;
		else
			curResolutions = etcResolutions;

		// A negative screensize skips the resolution suffix.
		if (screensize >= 0)
			actName += "_" + curResolutions[curResIndex - screensize];

		switch (pvFormat)
		{
			case PVRTC:
				actName += ".pvr";
				break;
			case ETC:
				actName += ".pkm";
				break;
			case PNG:
				actName += ".png";
				break;
			case JPG:
				actName += ".jpg";
				break;
			case PR:
				actName += ".pr";
				break;
		}

		// The name is returned only if the file is found in the given source; otherwise the result
		// is null.
		if (!checkSourceByPath(pvContext, actName, pvSource))
		{
			actName = null;
		}

		return actName;
	}

	public static boolean checkSourceByPath(Context pvContext, String pvPath, TexSource pvSource)
	{
		boolean res = true;

		// A successful open returns true at once; an IOException means the asset is missing and
		// returns false.
		if (pvSource == TexSource.ASSET)
		{
			InputStream stream = null;
			try
			{
				stream = pvContext.getAssets().open(pvPath);

				if (stream != null)
				{
					stream.close();
					return res;
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return false;
			}
		}

		// Memory-card paths are checked on the file system; any source other than ASSET or
		// MEMORY_CARD gives false.
		if (pvSource == TexSource.MEMORY_CARD)
		{
			File file = new File(pvPath);

			if (!file.exists())
			{
				res = false;
			}
		}
		else
		{
			res = false;
		}

		return res;
	}

	private enum GraphicsModel
	{
		UNKNOWN, POVER_VR
	}
}

package com.mivavik.enginelw.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RawResourceReader {

	/**
	 * Reads a raw resource (e.g. a shader) as text, one line after another with '\n'. Returns null
	 * if it cannot be read.
	 */
	public static String readTextFileFromRawResource(final Context context, final int resourceId) {
		final InputStream inputStream = context.getResources().openRawResource(resourceId);
		final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		final StringBuilder body = new StringBuilder();
		String nextLine;
		try {
			while ((nextLine = bufferedReader.readLine()) != null) {
				body.append(nextLine);
				body.append('\n');
			}
			bufferedReader.close();
		} catch (IOException e) {
			return null;
		}
		return body.toString();
	}
}

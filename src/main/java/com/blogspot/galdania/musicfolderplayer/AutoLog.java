/*
 * Static wrappers around android.util.Log that forward only when DEBUG is true; since DEBUG is the
 * constant false, no call here logs anything. The Context overloads take the context's simple
 * class name as the tag and route through the String-tag methods.
 */
package com.blogspot.galdania.musicfolderplayer;

import android.content.Context;

public class AutoLog
{
	public static final boolean DEBUG = false;	// ログ出力のon/off

	public static final void v(String TAG, String msg)
	{
		if (DEBUG)
			android.util.Log.v(TAG, msg);
	}

	public static final void d(String TAG, String msg)
	{
		if (DEBUG)
			android.util.Log.d(TAG, msg);
	}

	public static final void i(String TAG, String msg)
	{
		if (DEBUG)
			android.util.Log.i(TAG, msg);
	}

	public static final void w(String TAG, String msg)
	{
		if (DEBUG)
			android.util.Log.w(TAG, msg);
	}

	public static final void e(String TAG, String msg)
	{
		if (DEBUG)
			android.util.Log.e(TAG, msg);
	}

	public static final void d(String tag, String msg, Throwable tr)
	{
		if(DEBUG)
			android.util.Log.d(tag, msg, tr);
	}

	/**
	 * A call from AppPreferenceActivity, for example, is tagged "AppPreferenceActivity".
	 */
	public static final void v(Context context, String msg)
	{
		if(DEBUG)
			v(context.getClass().getSimpleName(), msg);
	}

	public static final void d(Context context, String msg)
	{
		if(DEBUG)
			d(context.getClass().getSimpleName(), msg);
	}

	public static final void i(Context context, String msg)
	{
		if(DEBUG)
			i(context.getClass().getSimpleName(), msg);
	}

	public static final void w(Context context, String msg)
	{
		if(DEBUG)
			w(context.getClass().getSimpleName(), msg);
	}

	public static final void e(Context context, String msg)
	{
		if(DEBUG)
			e(context.getClass().getSimpleName(), msg);
	}
}

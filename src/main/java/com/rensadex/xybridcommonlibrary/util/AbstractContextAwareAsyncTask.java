/*
 * AsyncTask base that keeps a swappable Context, so a list can reattach or drop it.
 */
package com.rensadex.xybridcommonlibrary.util;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Basic abstract ASyncTask that includes a context variable
 */
abstract public class AbstractContextAwareAsyncTask<Params, Progress, Result>
	 extends AsyncTask<Params, Progress, Result> implements ContextAwareAsyncTask 
{
	/**
	 * Null after detachContext, so subclasses must check it.
	 */
	protected Context mContext;
	
	public void detachContext() 
	{
		mContext = null;
	}
	
	public void attachContext(Context context) 
	{
		mContext = context;
	}
}

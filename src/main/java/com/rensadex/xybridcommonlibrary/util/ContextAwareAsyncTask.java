/*
 * Contract for tasks whose Context can be replaced or dropped.
 */
package com.rensadex.xybridcommonlibrary.util;

import android.content.Context;

public interface ContextAwareAsyncTask {

	public abstract void detachContext();
	public abstract void attachContext(Context context);
	
}

package com.rensadex.xybridcommonlibrary.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * This class adds convenient ways to manage lists of AsyncTasks.
 * 
 */
public class AsyncTaskList 
{
	private List<AbstractContextAwareAsyncTask> mTaskList = null;
	
	/**
	 * Default constructor
	 */
	public AsyncTaskList() 
	{
		mTaskList = new ArrayList<AbstractContextAwareAsyncTask>();
	}
	
	/**
	 * Add an AsyncTask to the list
	 * @param task AsyncTask to be added
	 */
	public void addTask(AbstractContextAwareAsyncTask task) 
	{
		// Duplicates are allowed. Each removeTask call removes one occurrence.
		mTaskList.add(task);
	}
	
	/**
	 * Removes an AsyncTask from the list
	 * @param task The AsyncTask to be removed
	 */
	public void removeTask(AbstractContextAwareAsyncTask task) 
	{
		mTaskList.remove(task);
	}
	
	/**
	 * Update and change the Context on AsyncTasks
	 * @param context The object that invoked the AsyncTask
	 */
	public void attachContext(Context context) 
	{
		// Only tasks in the list right now receive the context. A task added later needs its own
		// attachContext call.
		for (AbstractContextAwareAsyncTask task : mTaskList) 
		{
			task.attachContext(context);
		}
	}
	
	/**
	 * Clears and resets Context in the AsyncTasks
	 */
	public void detachContext() 
	{
		// Tasks stay in the list. Only their context is dropped.
		for (AbstractContextAwareAsyncTask task : mTaskList) 
		{
			task.detachContext();
		}
	}
	
	/**
	 * Clears the task list and removes all tasks from the list
	 */
	public void clear() 
	{
		mTaskList.clear();
	}
	
	/**
	 * Requests cancellation of every listed task and may interrupt ones already running. The tasks
	 * remain listed until removed or cleared.
	 */
	public void cancel()
	{
		for (AbstractContextAwareAsyncTask task : mTaskList)
		{
			task.cancel(true);
		}
	}
}

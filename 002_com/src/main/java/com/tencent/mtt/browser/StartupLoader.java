/*
 * Runs startup work in two ways. run calls load on each added Loadable in order on the calling
 * thread, stops before the next one once ShutManager reports an exit type of zero or more, and
 * tells the optional callback after each load. runBackgroundTasks starts one lowest-priority
 * thread that executes the StartupTask list in order; if creating it runs out of memory, the tasks
 * are not run. Both lists skip duplicates by equals.
 */
package com.tencent.mtt.browser;

import com.tencent.mtt.ShutManager;

import java.util.ArrayList;
import java.util.List;

public class StartupLoader implements Runnable {

	public interface LoadCallback {
		void onLoaded(Loadable loader);
	}

	private LoadCallback listener;

	private List<Loadable> loaders = new ArrayList<Loadable>();

	List<StartupTask> backgroundTasks = new ArrayList<StartupTask>();
	
	public void runBackgroundTasks()
	{
		try
		{
    		Thread t = new Thread(new Runnable() {
    			
    			@Override
    			public void run() {
    				for (StartupTask task: backgroundTasks)
    				{
    					if (task != null)
    					{
    						task.execute();
    					}
    				}
    			}
    		});
    		
    		t.setPriority(Thread.MIN_PRIORITY);
    		
    		t.start();
		}
		catch(OutOfMemoryError undefined)
		{
		}
		
	}

	public void addBackgroundTask(StartupTask task)
	{
		if (! backgroundTasks.contains(task))
		{
		    backgroundTasks.add(task);
		}
	}
	
	public void setListener(LoadCallback listener) {
		this.listener = listener;
	}

	public void addLoader(Loadable loader) {
		if (!loaders.contains(loader)) {
			loaders.add(loader);
		}
	}

	@Override
	public void run() {

		for (Loadable loader : loaders) {
			if (ShutManager.getExitType() >= 0) {
				break;
			}

			if (loader != null) {
				loader.load();

				if (listener != null) {
					listener.onLoaded(loader);
				}
			}
		}
	}
}

package com.tencent.mtt.external.novel.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.mtt.base.task.HttpFetchTask;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.task.TaskListener;
import com.tencent.mtt.base.task.TaskManager;

import java.util.LinkedList;

/**
 * Keeps at most five HttpFetchTask downloads running at once. submit makes this dispatcher the
 * task's listener and puts the task in TaskQueue. The first activeCount entries of the queue's
 * list are running and the rest are waiting. Completion and failure are both posted to a
 * main-looper Handler, which calls finishTask, so removal frees a slot and starts the next waiting
 * task on the main thread.
 */
public class NovelTaskDispatcher2 implements TaskListener {

	
	/**
	 * 任务队列，限制同时执行的任务数
	 */
	public class TaskQueue {
		
		/**
		 * Running tasks sit at indices 0 to activeCount-1 and waiting tasks follow them; the list
		 * is also the lock for activeCount.
		 */
		private LinkedList<HttpFetchTask> pending = new LinkedList<HttpFetchTask>();
		private int maxConcurrent = 5;
		private int activeCount = 0;
		
		/**
		 * Starts at most one task per call: the element at index activeCount, which is the first
		 * waiting one. Example: 3 pending and 2 active starts index 2 and makes it 3 active; 7
		 * pending and 5 active returns at the limit.
		 */
		private void dispatchNext() {
			
			HttpFetchTask task = null;
			
			synchronized (pending) {
				if (activeCount >= maxConcurrent) {
					return;
				}

				if (pending.size() > activeCount) {
					task = pending.get(activeCount);
					activeCount++;
				}
			}
			
			// execute is called outside the lock, after the slot has already been counted.
			if (task != null) {				
				TaskManager.getInstance().execute(task);
			}
		}
		
		public void enqueue(HttpFetchTask task) {
			boolean dispatch = false;

			synchronized (pending) {
				// A task already queued (by equals) is ignored and triggers no dispatch.
				if (pending.contains(task) == false) {
					pending.addLast(task);	
					dispatch = true;
				}
			}
			
			if (dispatch) {
				dispatchNext();
			}
		}

		public void removeTask(HttpFetchTask task, boolean cancel) {
			
			boolean isActiveTask = false;
			
			synchronized (pending) {
				int pos = pending.indexOf(task);
				
				// Only a task in the running region lowers activeCount. Removing it shifts later
				// entries down, so the first waiting task lands at index activeCount. Example:
				// [A,B,C] with 2 active, remove A, gives [B,C] with 1 active, and dispatchNext
				// starts C.
				if (pos >=0 && pos < activeCount) {
					isActiveTask = true;
					activeCount--;
				}
				
				pending.remove(task);
			}
			
			// Waiting tasks are only dropped from the list; cancelFetch is called only for a task
			// that was running.
			if (isActiveTask && cancel) {
				TaskManager.getInstance().cancelFetch(task);
			}
			
			// Runs even when the task was absent or waiting, and then starts nothing unless a slot
			// is free.
			dispatchNext();
		}
	}
	
	
	private static NovelTaskDispatcher2 instance = null;
	private TaskQueue queue = new TaskQueue();
	private Handler handler = null;
	
	private NovelTaskDispatcher2() {
		// The main looper makes finishTask, and so every queue change after submit, run on the
		// main thread whatever thread reports the task result.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						if (msg.obj instanceof HttpFetchTask) {
							HttpFetchTask task = (HttpFetchTask) msg.obj;
							finishTask(task);
						}
						break;
	
					default:
						break;
				}
			}
		};
	}
	
	public static NovelTaskDispatcher2 getInstance() {
		if (instance == null) {
			instance = new NovelTaskDispatcher2();
		}
		
		return instance;
	}
	
	
	public void submit(HttpFetchTask task) {
		// The listener is attached before enqueue because enqueue may start the task at once.
		task.addListener(this);
		queue.enqueue(task);
	}
	
	public void finishTask(HttpFetchTask task) {
		// Always passes cancel=true, but cancelFetch still happens only if the task is in the
		// running region.
		queue.removeTask(task, true);
	}

	@Override
	public void onTaskCreated(NetTask task) {
		
	}

	@Override
	public void onTaskStarted(NetTask task) {
		
	}

	@Override
	public void onTaskProgress(NetTask task) {
		
	}

	@Override
	public void onTaskExtEvent(NetTask task) {
		
	}

	@Override
	public void onTaskCompleted(NetTask task) {

        // Completion and failure post the same message, so either outcome frees the task's slot.
        if (handler != null) {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = task;
            handler.sendMessage(msg);
        }
	}

	@Override
	public void onTaskFailed(NetTask task) {

        if (handler != null) {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = task;
            handler.sendMessage(msg);
        }
	}
}

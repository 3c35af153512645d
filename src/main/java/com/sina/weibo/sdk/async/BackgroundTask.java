/*
 * Runs doInBackground on a shared cached thread pool and hands its result to onPostExecute on the
 * main thread. execute stores the params, sets state to RUNNING and submits future. When the work
 * ends, future's done() posts a TaskMessage with what 1 to uiHandler, which calls onPostExecute
 * and then sets state to FINISHED. doInBackground takes no arguments, so subclasses read the
 * params field.
 */
package com.sina.weibo.sdk.async;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public abstract class BackgroundTask<Params, Progress, Result> {
	
	/**
	 * 任务状态
	 * 
	 */
	public static final class Status {
	    /**
	     * Indicates that the task has not been executed yet.
	     */
		public static final int PENDING = 1;
	    /**
	     * Indicates that the task is running.
	     */
		public static final int RUNNING = 1 << 1;
	    /**
	     * Indicates that {@link BackgroundTask#onPostExecute} has finished.
	     */
		public static final int FINISHED = 3;
		
		/**
		 * The values are PENDING 1, RUNNING 2 and FINISHED 3. values() returns a copy, so callers
		 * cannot change the shared array.
		 */
		private static final int[] valuesArray = new int[] { PENDING, RUNNING, FINISHED };
		public static int[] values () {
			return valuesArray.clone();
		}
		
		protected Status() {}
	}
	
	/**
	 * 任务优先级包装类
	 * 
	 */
	abstract class PrioritizedFuture extends FutureTask<Result> implements Comparable<Object> {
		
		int priority;
		
	    public PrioritizedFuture (WorkerCallable workerCallable) {
	    	super(workerCallable);
	    	priority = workerCallable.priority;
		}
	}
	
	/**
	 * 含有优先级信息的Callable接口
	 * 
	 */
	abstract static class WorkerCallable<Params, Result> implements Callable<Result> {
		Params[] params;
		int priority = Process.THREAD_PRIORITY_BACKGROUND;
	}
	
	/**
	 * 异步任务数组类
	 *
	 * @param <Data>
	 */
	static final class TaskMessage<Data> {
		/**
		 * owner is the task that receives the callback, and data[0] holds its result.
		 */
		final BackgroundTask owner;
		final Data[] data;
		TaskMessage(BackgroundTask owner, Data... data) {
			this.owner = owner;
			this.data = data;
		}
	}

	final WorkerCallable<Params, Result> worker;
	/**
	 * 任务的优先级
	 */
	int threadPriority = 5;
	/**
	 * 实际执行的任务
	 */
	final FutureTask<Result> future;
	
	Params[] params;
	/**
	 * volatile because execute writes RUNNING on the caller's thread while the handler writes
	 * FINISHED on the main thread.
	 */
	volatile int state = BackgroundTask.Status.PENDING;
	
	public BackgroundTask() {
		
		this.worker = new WorkerCallable<Params, Result>() {

			@Override
			public Result call() {
				// Pool threads are reused, so the priority is set again at the start of every run.
				Process.setThreadPriority(threadPriority);
				return doInBackground();
			}
		};
		
		// 任务完成后把结果投递到主线程
		this.future = new FutureTask<Result>(worker) {

			@Override
			protected void done() {
				try {
					// get() returns at once here because done() runs only after the work has
					// ended. A cancelled task throws from get() instead, and its handling depends
					// on the exception type.
					uiHandler.obtainMessage(1, new TaskMessage<Result>(BackgroundTask.this, get())).sendToTarget();
				} catch (InterruptedException e) {
					// 任务被中断时不回调
				} catch (ExecutionException e) {
					// 执行失败时不回调，异常抛给执行线程
					throw new RuntimeException("doInBackground failed", e.getCause());
				}
			}
		};
	}
	
	/**
	 * 后台执行任务的线程池
	 */
	static final Executor EXECUTOR = Executors.newCachedThreadPool();
	
	/**
	 * 开始执行任务：doInBackground 在后台线程运行，结果在主线程交给 onPostExecute
	 */
	public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
		this.params = params;
		worker.params = params;
		state = BackgroundTask.Status.RUNNING;
		EXECUTOR.execute(future);
		return this;
	}
	
	protected abstract Result doInBackground();
	
	protected void onPostExecute(Result result) {}
	
	Handler uiHandler = new Handler(Looper.getMainLooper()) {
		
		@Override
		@SuppressWarnings("unchecked")
        public final void handleMessage(Message message) {
            TaskMessage taskMessage = (TaskMessage) message.obj;
            switch (message.what) {
                case 1:
                    // Runs on the main looper; state becomes FINISHED only after onPostExecute
                    // returns.
                    taskMessage.owner.onPostExecute(taskMessage.data[0]);
                    taskMessage.owner.state = BackgroundTask.Status.FINISHED;
                    // Clearing obj drops the message's reference to the task and its result.
                    message.obj = null;
                    return;
                default:
                    return;
            }
        }
	};
	
}

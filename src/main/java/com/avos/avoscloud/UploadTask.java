package com.avos.avoscloud;

import android.os.Build;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

abstract class UploadTask {
  /**
   * Pool sizing example: with 4 processors the pool has 5 core and 9 maximum threads.
   */
  private static final int cpuCount = Runtime.getRuntime().availableProcessors();
  private static final int corePoolSize;
  private static final int maxPoolSize;
  private static final ThreadPoolExecutor executor;
  protected final int chunkSize;
  protected final UploadRequest request;
  protected UploadListener listener;
  protected long startTime;
  protected ProgressCallback progressCallback;
  /**
   * The volatile flags are written by the caller thread and by the pool thread running
   * UploadTaskRunner.
   */
  volatile boolean canceled = false;
  volatile boolean finished = false;
  private volatile Future future;

  static {
    corePoolSize = cpuCount + 1;
    maxPoolSize = 2 * cpuCount + 1;
    // The queue is unbounded, so extra uploads wait in it instead of growing the pool past
    // corePoolSize.
    executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue());

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      // From API 9, idle core threads also exit after the one-second keep-alive.
      executor.allowCoreThreadTimeOut(true);
    }
  }

  protected UploadTask(UploadRequest request, UploadListener listener, ProgressCallback progressCallback) {
    this.chunkSize = 40;
    this.request = request;
    this.listener = listener;
    this.progressCallback = progressCallback;
    canceled = false;
    finished = false;
  }

  public void start() {
    UploadTaskRunner runner = new UploadTaskRunner(this);
    future = executor.submit(runner);
  }

  private void notifyProgress(Integer percentage) {
    if (progressCallback != null) {
      progressCallback.onProgress(percentage, null);
    }
  }

  protected final void notifyResult(TaskResult result) {
    if (listener != null) {
      listener.onResult(result);
    }
  }

  abstract TaskResult execute();

  private static void logCancel() {
    LogHelper.logger.log("upload cancel");
  }

  /**
   * Succeeds only once and only before the runner marks the task finished. A forced cancel
   * interrupts a running upload. A soft cancel only stops an upload that has not started. Either
   * way the runner reports a 999 error instead of the result.
   */
  public boolean cancel(boolean force) {
    if (!canceled && !finished) {
      canceled = true;
      if (force) {
        cancelFuture();
      } else if (future != null) {
        future.cancel(false);
      }
      logCancel();
      return true;
    } else {
      return false;
    }
  }


  /**
   * cancel(true) interrupts the pool thread if execute is already running.
   */
  public void cancelFuture() {
    if (future != null) {
      future.cancel(true);
    }
  }

  public boolean isCanceled() {
    return canceled;
  }


  public void setProgress(int progress) {
    notifyProgress(progress);
  }
}

/*
 * Runs the task's execute on a pool thread, then reports either its result or, if the task was
 * canceled meanwhile, a 999 error.
 */
package com.avos.avoscloud;

final class UploadTaskRunner implements Runnable {
  final UploadTask task;

  UploadTaskRunner(UploadTask uploadTask) {
    this.task = uploadTask;
  }

  @Override
  public final void run() {
    TaskResult r = this.task.execute();
    if (!task.canceled) {
      this.task.finished = true;
      this.task.notifyResult(r);
    } else {
      this.task.notifyResult(ErrorFactory.create(999, "Uploading file task is canceled."));
    }
  }
}

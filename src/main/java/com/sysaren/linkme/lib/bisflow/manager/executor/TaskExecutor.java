/*
 * Runs HTTP requests and other work on one shared cached thread pool, either at once or after a
 * delay, behind a lazily created singleton.
 */
package com.sysaren.linkme.lib.bisflow.manager.executor;

import com.sysaren.linkme.lib.bisflow.net.http.base.AbstractHttpRequest;
import com.sysaren.linkme.lib.bisflow.utils.DLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
  private volatile static TaskExecutor  instance;
  /**
   * The pool is static, so every caller shares it, and it creates threads as needed.
   */
  private static ExecutorService executor = Executors.newCachedThreadPool();

  private TaskExecutor() {}

  public static TaskExecutor getInstance() {
     if(instance==null){
       synchronized (TaskExecutor.class){
         if(instance==null){
            instance=new TaskExecutor();
         }
       }
     }
     return instance;
  }

  public void execute(final AbstractHttpRequest request) {
    executor.submit(new Runnable() {
      @Override
      public void run() {
        request.exec();
      }
    });
  }

  public void executeDelayed(final AbstractHttpRequest request, final long delay) {
    executor.submit(
        new Runnable() {
          @Override
          public void run() {
            try {
              // The delay is spent sleeping on a pool thread, which stays occupied for that time;
              // if the sleep is interrupted, the error is logged and the request runs at once.
              Thread.sleep(delay);
            } catch (Exception e) {
              DLog.e("sleep Exception ", e);
            }
            request.exec();
          }
        });
  }

  public void execute(Runnable runnable) {
    DLog.i("post : " + runnable);
    executor.submit(runnable);
  }
}

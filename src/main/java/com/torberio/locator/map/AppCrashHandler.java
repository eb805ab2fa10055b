/*
 * Forwards each uncaught exception, with the thread it came from, to the App's handleCrash method.
 */
package com.torberio.locator.map;

class AppCrashHandler implements Thread.UncaughtExceptionHandler {

    final App app;


    AppCrashHandler(App app) {
       this.app = app;
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        app.handleCrash(thread, ex);
    }
}

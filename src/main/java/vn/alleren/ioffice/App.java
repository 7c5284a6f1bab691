/*
 * Keeps the one App instance in a static field set in onCreate, through which other code reaches
 * the shared DataManager and whatever MainActivity was registered through setMainActivity.
 */
package vn.alleren.ioffice;

import android.app.Application;

import vn.alleren.ioffice.service.DataManager;

/**
 * Application singleton: holds the session's DataManager and the running MainActivity.
 */
public class App extends Application {
    private static App instance;

    public DataManager dataManager = new DataManager();

    private MainActivity mainActivity;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here, so getInstance returns null until Android has created the application.
        instance = this;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}

/*
 * Builds the Dagger component once in onCreate and exposes it statically, so appComponent()
 * returns null before that. As a Configuration.Provider, it lets WorkManager start on demand with
 * the default configuration.
 */
package com.norvavex.bronline.launcher;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

public class App extends Application implements Configuration.Provider {
    private static AppComponent appComponent;

    public static AppComponent appComponent() {
        return appComponent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appComponent = DaggerAppComponent.factory().create(this);
        // Analytics starts with the app, so the SDK is running before the first activity.
        appComponent.analyticEngine();
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}

/*
 * Dagger graph for the whole app, created once by App with the Application bound as an instance.
 * It exposes the analytics engine, the network checker, the two flow holders and the preferences
 * wrapper, and it injects UpdateManagerFragment. @Singleton scoping gives one shared instance of
 * each scoped type per component, so the worker and the update screen share the same flows.
 */
package com.norvavex.bronline.launcher;

import android.app.Application;

import com.norvavex.bronline.analytics.AdjustPlugin;
import com.norvavex.bronline.analytics.AnalyticEngineAdjust;
import com.norvavex.bronline.analytics.IAnalyticEngine;
import com.norvavex.bronline.game.core.preferences.PreferencesRepository;
import com.norvavex.bronline.launcher.data.UpdateManagerCallbackData;
import com.norvavex.bronline.launcher.data.UpdateManagerErrorCallbackData;
import com.norvavex.bronline.launcher.fragments.UpdateManagerFragment;
import com.norvavex.bronline.launcher.update.NetworkConnectionChecker;

import java.util.Set;

import javax.inject.Singleton;

import dagger.Binds;
import dagger.BindsInstance;
import dagger.Component;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.Multibinds;

@Singleton
@Component(modules = AppComponent.AppModule.class)
public interface AppComponent {
    void inject(UpdateManagerFragment fragment);

    IAnalyticEngine analyticEngine();

    NetworkConnectionChecker networkConnectionChecker();

    UpdateManagerCallbackData updateManagerCallbackData();

    UpdateManagerErrorCallbackData updateManagerErrorCallbackData();

    PreferencesRepository preferencesRepository();

    @Component.Factory
    interface Factory {
        AppComponent create(@BindsInstance Application app);
    }

    @Module
    abstract class AppModule {
        @Binds
        abstract IAnalyticEngine bindAnalyticEngine(AnalyticEngineAdjust engine);

        // No plug-in is bound in this project, so the set stays empty.
        @Multibinds
        abstract Set<AdjustPlugin> adjustPlugins();

        /**
         * Scoped, so every networkConnectionChecker() call returns this one instance and its
         * registration state is shared by all callers.
         */
        @Provides
        @Singleton
        static NetworkConnectionChecker provideNetworkConnectionChecker() {
            return new NetworkConnectionChecker();
        }
    }
}

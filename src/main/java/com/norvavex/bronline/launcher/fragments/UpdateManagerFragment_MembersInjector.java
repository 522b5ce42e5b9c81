/*
 * Dagger-generated code that fills three fields of an UpdateManagerFragment from providers. create
 * wraps the providers in an injector. Each injectMembers call asks every provider for a value and
 * assigns it through the static inject methods, in this order: callback data, then error callback
 * data, then network checker. The static methods write the fragment's fields directly, so those
 * fields must stay non-private and reachable from this package.
 */
package com.norvavex.bronline.launcher.fragments;

import com.norvavex.bronline.launcher.data.UpdateManagerCallbackData;
import com.norvavex.bronline.launcher.data.UpdateManagerErrorCallbackData;
import com.norvavex.bronline.launcher.update.NetworkConnectionChecker;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class UpdateManagerFragment_MembersInjector implements MembersInjector<UpdateManagerFragment> {
  // The provider is queried on every injectMembers call; whether that yields a new or a shared
  // instance depends on its binding.
  private final Provider<UpdateManagerCallbackData> updateManagerCallbackDataProvider;

  private final Provider<UpdateManagerErrorCallbackData> updateManagerErrorCallbackDataProvider;

  private final Provider<NetworkConnectionChecker> networkConnectionCheckerProvider;

  // Private, so instances come only through create.
  private UpdateManagerFragment_MembersInjector(
      Provider<UpdateManagerCallbackData> updateManagerCallbackDataProvider,
      Provider<UpdateManagerErrorCallbackData> updateManagerErrorCallbackDataProvider,
      Provider<NetworkConnectionChecker> networkConnectionCheckerProvider) {
    this.updateManagerCallbackDataProvider = updateManagerCallbackDataProvider;
    this.updateManagerErrorCallbackDataProvider = updateManagerErrorCallbackDataProvider;
    this.networkConnectionCheckerProvider = networkConnectionCheckerProvider;
  }

  // Must run before the fragment uses any of the three fields. Calling it again reassigns all
  // three with fresh provider values.
  @Override
  public void injectMembers(UpdateManagerFragment instance) {
    injectUpdateManagerCallbackData(instance, updateManagerCallbackDataProvider.get());
    injectUpdateManagerErrorCallbackData(instance, updateManagerErrorCallbackDataProvider.get());
    injectNetworkConnectionChecker(instance, networkConnectionCheckerProvider.get());
  }

  public static MembersInjector<UpdateManagerFragment> create(
      Provider<UpdateManagerCallbackData> updateManagerCallbackDataProvider,
      Provider<UpdateManagerErrorCallbackData> updateManagerErrorCallbackDataProvider,
      Provider<NetworkConnectionChecker> networkConnectionCheckerProvider) {
    return new UpdateManagerFragment_MembersInjector(updateManagerCallbackDataProvider, updateManagerErrorCallbackDataProvider, networkConnectionCheckerProvider);
  }

  // The annotation records the fully qualified target field so Dagger tooling can map this method
  // to it.
  @InjectedFieldSignature("com.norvavex.bronline.launcher.fragments.UpdateManagerFragment.updateManagerCallbackData")
  public static void injectUpdateManagerCallbackData(UpdateManagerFragment instance,
      UpdateManagerCallbackData updateManagerCallbackData) {
    instance.updateManagerCallbackData = updateManagerCallbackData;
  }

  @InjectedFieldSignature("com.norvavex.bronline.launcher.fragments.UpdateManagerFragment.updateManagerErrorCallbackData")
  public static void injectUpdateManagerErrorCallbackData(UpdateManagerFragment instance,
      UpdateManagerErrorCallbackData updateManagerErrorCallbackData) {
    instance.updateManagerErrorCallbackData = updateManagerErrorCallbackData;
  }

  @InjectedFieldSignature("com.norvavex.bronline.launcher.fragments.UpdateManagerFragment.networkConnectionChecker")
  public static void injectNetworkConnectionChecker(UpdateManagerFragment instance,
      NetworkConnectionChecker networkConnectionChecker) {
    // Plain field assignment with no null check; whatever the provider returned, including null,
    // is stored as is.
    instance.networkConnectionChecker = networkConnectionChecker;
  }
}

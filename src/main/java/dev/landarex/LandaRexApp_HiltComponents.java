/*
 * Declares the app's Hilt component tree as abstract classes and builder interfaces, which Hilt
 * fills in with a generated implementation. The singleton component hands out service and
 * activity-retained builders. The retained component hands out activity builders. Activity
 * components hand out fragment, view and view-model builders, and fragment components hand out
 * view-with-fragment builders. Each builder must receive its Android object before build(). Each
 * component inherits injector and entry-point interfaces, so the listed activities, services,
 * receiver and entry points are served from it.
 */
package dev.landarex;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponent;

import dev.landarex.car.HelperBinderReceiver_GeneratedInjector;
import dev.landarex.cluster.ClusterKeyService_GeneratedInjector;
import dev.landarex.hud.HudAccessibilityService_GeneratedInjector;
import dev.landarex.hud.HudEntryPoint;
import dev.landarex.hud.HudNotificationListener_GeneratedInjector;
import dev.landarex.licence.LicenceGateEntryPoint;
import dev.landarex.service.IgnitionService_GeneratedInjector;
import dev.landarex.service.ProcessLifetimeEntryPoint;
import dev.landarex.ui.MainActivity_GeneratedInjector;
import dev.landarex.update.UpdateManagerEntryPoint;
import dev.landarex.voice.VoiceAssistActivity_GeneratedInjector;
import dev.landarex.voice.VoiceSessionActivity_GeneratedInjector;

import java.util.Map;
import java.util.Set;

public final class LandaRexApp_HiltComponents {
  /**
   * The private constructor keeps this holder from being instantiated, so only its nested types
   * are used.
   */
  private LandaRexApp_HiltComponents() {
  }

  /**
   * Binds the concrete builder to Hilt's generic builder type, so framework code can ask for it
   * without naming this class.
   */
  public interface ViewWithFragmentCBuilderModule {
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Leaf component for views created inside a fragment; it is reached only through FragmentC's
   * builder.
   */
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    public interface Builder extends ViewWithFragmentComponentBuilder {
      ViewWithFragmentComponentBuilder view(View view);

      ViewWithFragmentComponent build();
    }
  }

  public interface FragmentCBuilderModule {
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Fragment component created from ActivityC's fragment builder; it can in turn build
   * view-with-fragment components.
   */
  public abstract static class FragmentC implements FragmentComponent, GeneratedComponent {
    public abstract ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder();

    /**
     * Supplies the factory Hilt uses when a fragment asks for a view model.
     */
    public abstract DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory();

    public interface Builder extends FragmentComponentBuilder {
      FragmentComponentBuilder fragment(Fragment fragment);

      FragmentComponent build();
    }
  }

  public interface ViewCBuilderModule {
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * View component built from ActivityC for views attached to an activity rather than to a
   * fragment.
   */
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    public interface Builder extends ViewComponentBuilder {
      ViewComponentBuilder view(View view);

      ViewComponent build();
    }
  }

  public interface ViewModelCBuilderModule {
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * View-model component; the Hilt view-model factory reads its two maps to find the provider for
   * a requested view model, plain or assisted.
   */
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    @Override
    public abstract Map getHiltViewModelMap();

    @Override
    public abstract Map getHiltViewModelAssistedMap();

    /**
     * Both the saved-state handle and the view-model lifecycle must be set before build().
     */
    public interface Builder extends ViewModelComponentBuilder {
      @Override
      ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle);

      @Override
      ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle);

      @Override
      ViewModelComponent build();
    }
  }

  public interface ActivityCBuilderModule {
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Activity component; its three injector interfaces let it inject MainActivity,
   * VoiceAssistActivity and VoiceSessionActivity. Its entry-point interfaces give the activity's
   * default view-model factory access to it.
   */
  public abstract static class ActivityC implements ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, GeneratedComponent,
      MainActivity_GeneratedInjector,
      VoiceAssistActivity_GeneratedInjector,
      VoiceSessionActivity_GeneratedInjector {
    public abstract FragmentComponentBuilder fragmentComponentBuilder();

    @Override
    public abstract ViewModelComponentBuilder getViewModelComponentBuilder();

    public abstract ViewComponentBuilder viewComponentBuilder();

    @Override
    public abstract DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory();

    @Override
    public abstract Map getViewModelKeys();

    /**
     * Needs the activity instance before build(); the builder itself comes from ActivityRetainedC.
     */
    public interface Builder extends ActivityComponentBuilder {
      @Override
      ActivityComponentBuilder activity(Activity activity);

      @Override
      ActivityComponent build();
    }
  }

  public interface ActivityRetainedCBuilderModule {
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Component that lives across configuration changes of one activity and creates an ActivityC for
   * each activity instance.
   */
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
    @Override
    public abstract ActivityComponentBuilder activityComponentBuilder();

    /**
     * Exposes the retained lifecycle so cleanup callbacks can be registered against it.
     */
    @Override
    public abstract ActivityRetainedLifecycle getActivityRetainedLifecycle();

    public interface Builder extends ActivityRetainedComponentBuilder {
      /**
       * The holder must be set before build() so the retained scope can provide the saved-state
       * handle.
       */
      @Override
      ActivityRetainedComponentBuilder savedStateHandleHolder(
          SavedStateHandleHolder savedStateHandleHolder);

      @Override
      ActivityRetainedComponent build();
    }
  }

  public interface ServiceCBuilderModule {
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Service component; its four injector interfaces let it inject the cluster key, accessibility,
   * notification listener and ignition services.
   */
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent,
      ClusterKeyService_GeneratedInjector,
      HudAccessibilityService_GeneratedInjector,
      HudNotificationListener_GeneratedInjector,
      IgnitionService_GeneratedInjector {
    /**
     * Needs the service instance before build(); the builder comes from
     * SingletonC.serviceComponentBuilder().
     */
    public interface Builder extends ServiceComponentBuilder {
      @Override
      ServiceComponentBuilder service(Service service);

      @Override
      ServiceComponent build();
    }
  }

  /**
   * Root component: it injects the application and the helper broadcast receiver and exposes the
   * four entry-point interfaces. Within this file it is the only source of service and
   * retained-component builders.
   */
  public abstract static class SingletonC implements HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint, GeneratedComponent,
      LandaRexApp_GeneratedInjector,
      HelperBinderReceiver_GeneratedInjector,
      HudEntryPoint,
      LicenceGateEntryPoint,
      ProcessLifetimeEntryPoint,
      UpdateManagerEntryPoint {
    @Override
    public abstract ServiceComponentBuilder serviceComponentBuilder();

    @Override
    public abstract ActivityRetainedComponentBuilder retainedComponentBuilder();

    /**
     * Hilt reads this raw-typed set to decide whether fragment contexts keep the older getContext
     * behaviour.
     */
    public abstract Set getDisableFragmentGetContextFix();
  }
}

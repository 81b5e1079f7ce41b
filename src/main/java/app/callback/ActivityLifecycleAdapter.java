package app.callback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import checks.ParameterChecks;

/**
 * Lifecycle callbacks that only reject a null activity; subclasses override the events they need.
 */
public abstract class ActivityLifecycleAdapter implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        ParameterChecks.checkParameterNotNull(activity, "activity");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ParameterChecks.checkParameterNotNull(activity, "activity");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ParameterChecks.checkParameterNotNull(activity, "activity");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ParameterChecks.checkParameterNotNull(activity, "activity");
    }

    /**
     * The bundle is checked under the name outState, which is how it appears in failure messages.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        ParameterChecks.checkParameterNotNull(activity, "activity");
        ParameterChecks.checkParameterNotNull(bundle, "outState");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ParameterChecks.checkParameterNotNull(activity, "activity");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ParameterChecks.checkParameterNotNull(activity, "activity");
    }
}

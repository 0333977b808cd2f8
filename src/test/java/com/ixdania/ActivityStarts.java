package com.ixdania;

import android.app.IActivityTaskManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;

/**
 * Test code, named in robolectric.properties: the host's part of Activity.startActivityIfNeeded, which asks the
 * system's activity task manager itself rather than the instrumentation. The screen it starts is logged as the
 * instrumentation logs every other start, so AppDriver and the tests open it; other calls (among them the
 * instrumentation's own, already logged) go to Robolectric's manager.
 */
@Implements(className = "android.app.ActivityTaskManager")
public class ActivityStarts {

    @Implementation
    protected static IActivityTaskManager getService() {
        IActivityTaskManager robolectric = ReflectionHelpers.createDeepProxy(IActivityTaskManager.class);
        return (IActivityTaskManager) Proxy.newProxyInstance(IActivityTaskManager.class.getClassLoader(),
                new Class<?>[]{IActivityTaskManager.class}, (proxy, method, args) -> {
                    boolean ifNeeded = StackWalker.getInstance().walk(frames -> frames.anyMatch(
                            f -> f.getMethodName().contains("startActivityIfNeeded")));
                    if (!ifNeeded || !method.getName().equals("startActivity")) return method.invoke(robolectric, args);
                    Intent intent = null;
                    int request = -1;
                    for (Object a : args) {
                        if (a instanceof Intent) intent = (Intent) a;
                        else if (intent != null && a instanceof Integer) {
                            request = (Integer) a;
                            break;
                        }
                    }
                    ReflectionHelpers.callInstanceMethod(Shadow.extract(InstrumentationRegistry.getInstrumentation()),
                            "logStartedActivity", ClassParameter.from(Intent.class, intent), ClassParameter.from(String.class, null),
                            ClassParameter.from(int.class, request), ClassParameter.from(Bundle.class, null));
                    return 0;
                });
    }
}

/*
 * Switches the flashlight through the hidden hardware service, using reflection only. At class
 * load, the static block finds the service binder with ServiceManager.getService("hardware") and
 * wraps it with IHardwareService.Stub.asInterface. It then looks up setFlashlightEnabled(boolean)
 * on the class of the wrapped object. Both results sit in static final fields that every later
 * call shares. Each reflective step goes through maybeForName, maybeGetMethod or invoke, which
 * turn a failure into null, so a failure at any step leaves the fields null.
 */
package com.weltavia.wheat.barcode.camera;

import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Switches the flashlight through the system hardware service, as older devices offer it.
 * Devices without that service (all recent ones) simply keep the light as it is; nothing here
 * throws.
 */
final class FlashlightManager {

    private static final String TAG = FlashlightManager.class.getSimpleName();

    /**
     * Reflective handle to the hardware service, or null when any lookup step failed; set once in
     * the static block.
     */
    private static final Object iHardwareService;
    private static final Method setFlashEnabledMethod;

    static {
        // The service must be resolved first, because the method is looked up on the service
        // object's runtime class.
        iHardwareService = getHardwareService();
        setFlashEnabledMethod = getSetFlashEnabledMethod(iHardwareService);
        if (iHardwareService == null) {
            Log.v(TAG, "This device does not support control of a flashlight");
        } else {
            Log.v(TAG, "This device supports control of a flashlight");
        }
    }

    private FlashlightManager() {
    }

    static void enableFlashlight() {
        setFlashlight(true);
    }

    static void disableFlashlight() {
        setFlashlight(false);
    }

    /**
     * Each step feeds the next: ServiceManager class, its static getService(String), the
     * "hardware" binder, the Stub class, its static asInterface(IBinder), and finally the
     * interface object; a null at any step stops the chain.
     */
    private static Object getHardwareService() {
        Class<?> serviceManagerClass = maybeForName("android.os.ServiceManager");
        if (serviceManagerClass == null) {
            return null;
        }
        Method getServiceMethod = maybeGetMethod(serviceManagerClass, "getService", String.class);
        if (getServiceMethod == null) {
            return null;
        }
        // The instance is null because getService is static.
        Object hardwareService = invoke(getServiceMethod, null, "hardware");
        if (hardwareService == null) {
            return null;
        }
        Class<?> iHardwareServiceStubClass = maybeForName("android.os.IHardwareService$Stub");
        if (iHardwareServiceStubClass == null) {
            return null;
        }
        Method asInterfaceMethod = maybeGetMethod(iHardwareServiceStubClass, "asInterface", IBinder.class);
        if (asInterfaceMethod == null) {
            return null;
        }
        return invoke(asInterfaceMethod, null, hardwareService);
    }

    private static Method getSetFlashEnabledMethod(Object iHardwareService) {
        if (iHardwareService == null) {
            return null;
        }
        // getMethod searches only public methods, including inherited ones, on the concrete proxy
        // class.
        return maybeGetMethod(iHardwareService.getClass(), "setFlashlightEnabled", boolean.class);
    }

    /**
     * A missing class is the expected case on devices without the hidden API, so it returns null
     * silently; other runtime errors are logged as well.
     */
    private static Class<?> maybeForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            return null;
        } catch (RuntimeException re) {
            Log.w(TAG, "Unexpected error while finding class " + name, re);
            return null;
        }
    }

    private static Method maybeGetMethod(Class<?> clazz, String name, Class<?>... argClasses) {
        try {
            return clazz.getMethod(name, argClasses);
        } catch (NoSuchMethodException nsme) {
            return null;
        } catch (RuntimeException re) {
            Log.w(TAG, "Unexpected error while finding method " + name, re);
            return null;
        }
    }

    /**
     * Every failure returns null, so callers cannot tell a failed call from one that legitimately
     * returned null.
     */
    private static Object invoke(Method method, Object instance, Object... args) {
        try {
            return method.invoke(instance, args);
        } catch (IllegalAccessException e) {
            Log.w(TAG, "Unexpected error while invoking " + method, e);
            return null;
        } catch (InvocationTargetException e) {
            // The cause is logged rather than the wrapper, because it holds the exception the
            // service method threw.
            Log.w(TAG, "Unexpected error while invoking " + method, e.getCause());
            return null;
        } catch (RuntimeException re) {
            Log.w(TAG, "Unexpected error while invoking " + method, re);
            return null;
        }
    }

    private static void setFlashlight(boolean active) {
        // Both fields are checked, since the service can resolve while the method lookup still
        // fails.
        if (iHardwareService != null && setFlashEnabledMethod != null) {
            invoke(setFlashEnabledMethod, iHardwareService, active);
        }
    }
}

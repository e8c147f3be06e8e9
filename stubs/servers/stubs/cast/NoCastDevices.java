package stubs.cast;

import android.content.Context;
import android.os.Bundle;
import android.os.IInterface;

import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.SessionManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;

/**
 * Stand-in for Google Play services' Cast side (no Play services and no Cast devices here): makes
 * CastContext.getSharedInstance answer a context whose Cast services find no devices, select no
 * routes and start no sessions, so the app's player screen runs its own code.
 */
public final class NoCastDevices {

    /** A Cast service of this type: no devices, an empty route selector, no sessions. */
    private static Object service(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            if (r == int.class) return CastState.NO_DEVICES_AVAILABLE;
            if (r == boolean.class) return false;
            if (r == Bundle.class) return MediaRouteSelector.EMPTY.asBundle();
            if (r.isInterface() && IInterface.class.isAssignableFrom(r)) return service(r);
            return null; // listeners are kept by nobody: no device will ever call back
        });
    }

    public static void install(Context context) throws ReflectiveOperationException {
        Class<?> sessionService = Class.forName("com.google.android.gms.cast.framework.zzt");
        SessionManager sessions = SessionManager.class.getConstructor(sessionService, Context.class)
                .newInstance(service(sessionService), context);
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        CastContext cast = (CastContext) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, CastContext.class);
        for (Field f : CastContext.class.getDeclaredFields()) {
            f.setAccessible(true);
            if (f.getType() == SessionManager.class) f.set(cast, sessions);
            else if (f.getType() == Context.class) f.set(cast, context);
            else if (f.getType().isInterface() && IInterface.class.isAssignableFrom(f.getType())) f.set(cast, service(f.getType()));
            else if (f.getType() == CastContext.class && Modifier.isStatic(f.getModifiers())) f.set(null, cast);
        }
    }
}

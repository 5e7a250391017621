package com.elrolor.ysdhlibrary;

import com.elrolor.hdbaselibrary.common.callback.ShouldProcessListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The service registry: getService(XxxService.class) is the one XxxServiceImp beside it.
 */
public class YSSDK {
    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static ShouldProcessListener shouldProcessListener;

    public static synchronized <T> T getService(Class<T> service) {
        Object imp = services.get(service);
        if (imp == null) {
            try {
                imp = Class.forName(service.getName() + "Imp").newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No implementation of " + service.getName(), e);
            }
            services.put(service, imp);
        }
        return service.cast(imp);
    }

    /**
     * Each screen adds itself when it comes to the front, so the last one added is the one told.
     */
    public static void addShouldProcessListener(ShouldProcessListener listener) {
        shouldProcessListener = listener;
    }

    /**
     * A screen that goes away takes itself out, if it is still the one told.
     */
    public static void removeShouldProcessListener(ShouldProcessListener listener) {
        if (shouldProcessListener == listener) {
            shouldProcessListener = null;
        }
    }

    static ShouldProcessListener getShouldProcessListener() {
        return shouldProcessListener;
    }
}

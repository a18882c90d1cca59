package lorvivan.lib.oracle;

import android.content.Context;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.LinkedHashMap;

import lorvivan.lib.oracle.interfaces.ResultInterface;

/**
 * Turns an endpoint interface into an object: every call on it hands the method's annotations and
 * its arguments to a {@link BindComplete} together with a fresh {@link Rest}, which the call
 * returns so the caller can cancel it.
 */
public class Binder {

    public interface BindComplete {
        void onCall(ResultInterface caller, Rest rest, Annotation[] annotations, HashMap<BinderObject, Annotation[]> args);
    }

    /**
     * Wraps one argument. Keys compare by identity, so two equal values stay two entries.
     */
    public static class BinderObject {
        private final Object object;

        public BinderObject(Object object) {
            this.object = object;
        }

        public Object getObject() {
            return object;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T createInstance(Class<T> cls, final Context context, final BindComplete complete) {
        return (T) Proxy.newProxyInstance(cls.getClassLoader(), new Class[]{cls}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
                ResultInterface caller = null;
                // arguments keep their order, which the {} placeholders of the URL rely on
                final LinkedHashMap<BinderObject, Annotation[]> map = new LinkedHashMap<>();
                final Annotation[][] annotations = method.getParameterAnnotations();
                if (args != null) {
                    for (int i = 0; i < args.length; i++) {
                        if (caller == null && args[i] instanceof ResultInterface) caller = (ResultInterface) args[i];
                        else map.put(new BinderObject(args[i]), annotations[i]);
                    }
                }
                final Rest rest = new Rest(context);
                complete.onCall(caller, rest, method.getAnnotations(), map);
                return rest;
            }
        });
    }
}

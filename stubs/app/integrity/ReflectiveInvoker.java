package app.integrity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for the outside integrity library's guarded reflective call: a plain working
 * replacement that invokes the method.
 */
public final class ReflectiveInvoker {
    private ReflectiveInvoker() {}

    public static Object invokeGuarded(Method method, Object target, Object[] args)
            throws IllegalAccessException, InvocationTargetException {
        return method.invoke(target, args);
    }
}

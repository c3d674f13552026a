package com.obterex.sdk.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Utility class for common reflection logic
 */
public final class ReflectionUtils {

    /**
     * Returns the class with the given name.
     *
     * @param className the name of the class
     * @return The class
     * @throws ClassNotFoundException
     */
    public static Class forName(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    /**
     * Checks if a class with the given name exists.
     *
     * @param className the name of the class
     * @return if the class exists
     */
    public static boolean classExists(String className) {
        try {
            // Class.forName either returns a class or throws, so this only returns false through
            // the catch.
            return forName(className) != null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Check a method on an object exists
     *
     * @param className  Name of class the method should belong to
     * @param methodName Name of the method to check
     * @return Whether the method exists
     */
    public static boolean methodExists(String className, String methodName) {
        try {
            Class cls = forName(className);
            // getMethod finds only public methods, including inherited ones, with no parameters;
            // an overload that takes arguments is not matched.
            Method method = cls.getMethod(methodName);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @param className      name of the class
     * @param args           arguments passed to the constructor
     * @param parameterTypes parameter types of the constructor
     * @return the new instance
     */
    public static Object createInstance(String className, Class[] parameterTypes, Object... args)
            throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
        Class cls = forName(className);
        // getConstructor matches public constructors only, and parameterTypes must equal the
        // declared types exactly; a subclass type does not match.
        return cls.getConstructor(parameterTypes).newInstance(args);
    }

    /**
     * Creates new default instance.
     *
     * @param className name of the class
     * @return the new instance
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    public static Object createDefaultInstance(String className)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        return createDefaultInstance(forName(className));
    }

    /**
     * Creates new default instance.
     *
     * @param clazz the class
     * @return the new instance
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    public static Object createDefaultInstance(Class clazz)
            throws InstantiationException, IllegalAccessException {
        // Requires a public, accessible no-argument constructor; exceptions thrown by that
        // constructor propagate unwrapped.
        return clazz.newInstance();
    }

    /**
     * Reflection to call a static method.
     *
     * @param className      name of the class
     * @param methodName     name of the method
     * @param args           arguments passed to the method
     * @param parameterTypes parameter types of the method
     * @return method return value
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    public static Object invokeStaticMethod(String className, String methodName, Class[] parameterTypes, Object... args)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // The target is null because Method.invoke ignores the receiver for static methods; if the
        // named method is not static, invoke throws NullPointerException.
        return invokeMethod(forName(className), methodName, null, parameterTypes, args);
    }

    /**
     * Reflection to call a non-static method of a class
     *
     * @param className      name of the class
     * @param methodName     name of the method
     * @param args           arguments passed to the method
     * @param parameterTypes parameter types of the method
     * @return method return value
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    public static Object invokeInstanceMethod(String className, String methodName, Class[] parameterTypes, Object... args)
            throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
        // A fresh instance is built on every call, so state set by earlier calls is not carried
        // over.
        return invokeMethod(forName(className), methodName, createDefaultInstance(className), parameterTypes, args);
    }

    /**
     * Reflection to call a non-static method on an object.
     *
     * @param target         the object to call the method on
     * @param methodName     name of the method
     * @param args           arguments passed to the method
     * @param parameterTypes parameter types of the method
     * @return method return value
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    public static Object invokeInstanceMethod(Object target, String methodName,
                                              Class[] parameterTypes, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Lookup uses the runtime class of target, so a public method from a superclass or
        // interface is found, but target must not be null.
        return invokeMethod(target.getClass(), methodName, target, parameterTypes, args);
    }

    /**
     * Shared by the static and instance paths, which differ only in whether target is null.
     */
    private static Object invokeMethod(Class clazz, String methodName, Object target,
                                       Class[] parameterTypes, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Public methods only; parameterTypes must list the exact declared types, for example
        // int.class rather than Integer.class.
        Method method = clazz.getMethod(methodName, parameterTypes);
        return method.invoke(target, args);
    }

}

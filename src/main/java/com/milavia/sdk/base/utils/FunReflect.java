/*
 * Reflection helpers that load a class by name and then create an instance, call a public static
 * method or read a public static field. Each method catches failures, logs them and returns null.
 * This covers a missing class, a missing member, refused access and an exception thrown by the
 * target. A null result therefore looks the same as a member that really returned null.
 */
package com.milavia.sdk.base.utils;

import com.milavia.sdk.base.log.FunLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * @Description: 反射工具类
 * @Function: 提供反射的工具操作
 */
public final class FunReflect {
    /**
     * Private constructor, since all members are static.
     */
    private FunReflect() {

    }

    /**
     * 使用通用空参数构造函数 ,直接创建对象
     *
     * @param className Class的类名
     * @describe 使用通用空参数构造函数 ,直接创建一个className的Object
     */
    public static <T> T newInstance(String className) {
        T instance = null;
        try {
            Class<?> classObject = Class.forName(className);
            // Class.newInstance needs an accessible constructor with no arguments. The cast to T
            // is unchecked, so a wrong type fails only at the caller.
            instance = (T) classObject.newInstance();
        } catch (Exception e) {
            FunLog.w("[FunReflect|newInstance] create instance failed class:{0}", className, e);
        }
        return instance;
    }

    /**
     * 使用Class的类名执行该函数
     *
     * @param className         Class的类名
     * @param refStaticMethName Class中的一个静态方法
     * @describe 使用Class的类名执行该函数
     */
    public static <T> T callStatic(String className, String refStaticMethName) {
        T result = null;
        try {
            Class<?> classObject = Class.forName(className);
            // getMethod finds only public methods, including inherited ones, and here only the
            // overload with no arguments.
            Method staticMethod = classObject.getMethod(refStaticMethName);
            // A null receiver works for static methods, and a method declared void returns null.
            result = (T) staticMethod.invoke(null);
        } catch (Exception e) {
            FunLog.w("[FunReflect|callStatic] failed: {0}#{1}", className, refStaticMethName, e);
        }
        return result;
    }

    public static <T> T callStaticField(String className, String refFieldName) {
        T result = null;
        try {
            Class<?> classObject = Class.forName(className);
            Field staticField = classObject.getField(refFieldName);
            // Catching Throwable also covers errors such as ExceptionInInitializerError raised
            // while the class initializes.
            result = (T) staticField.get(null);
        } catch (Throwable e) {
            FunLog.w("[FunReflect|callStaticField] failed: {0}#{1}", className, refFieldName, e);
        }
        return result;
    }

    /**
     * 通过类名以及方法名,方法参数列表，方法参数值执行该方法，并将结果返回
     *
     * @param className             class类名
     * @param refStaticMethName     方法名
     * @param refStaticMethParams   参数列表
     * @param refStaticMethArgValue 参数值
     * @describe 通过类名以及方法名，方法参数列表，方法参数值来执行方法
     */
    public static Object callStatic(String className,
                                    String refStaticMethName,
                                    Class<?>[] refStaticMethParams,
                                    Object[] refStaticMethArgValue) {
        Object result = null;
        try {
            Class<?> classObject = Class.forName(className);
            // The parameter types must match the declaration exactly, with int.class for
            // primitives. Boxed values in the argument array are unboxed to fit those types.
            Method staticMethod = classObject.getMethod(refStaticMethName, refStaticMethParams);
            result = staticMethod.invoke(null, refStaticMethArgValue);
        } catch (Throwable e) {
            FunLog.w("[FPReflect|callStatic] failed: {0}#{1}\n{2}", className, refStaticMethName, e);
        }
        return result;
    }

}

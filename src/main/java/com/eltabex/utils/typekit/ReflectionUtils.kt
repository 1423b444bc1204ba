/*
 * Works in two steps: look up a Method or Field once, made accessible, then invoke, read or write
 * it on a target. The access calls take the nullable lookup result directly, so a failed lookup
 * turns them into no-ops.
 */
package com.eltabex.utils.typekit

import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * Reflection on framework members that are not public API. Each lookup or access that fails gives
 * null or does nothing, so callers can carry on without the feature.
 */
object ReflectionUtils {

    /** The first declared method of that name, made accessible. */
    @JvmStatic
    fun getMethod(clazz: Class<*>, methodName: String): Method? {
        // declaredMethods covers only this class, not its superclasses, and overloads are not told
        // apart; the first one with the name is taken.
        val method = clazz.declaredMethods.firstOrNull { it.name == methodName } ?: return null
        return try {
            method.isAccessible = true
            method
        } catch (e: RuntimeException) {
            null
        }
    }

    @JvmStatic
    fun invokeMethod(target: Any, method: Method?, vararg args: Any?) {
        try {
            method?.invoke(target, *args)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun getField(clazz: Class<*>, fieldName: String): Field? {
        return try {
            // getDeclaredField also sees only this class's own fields; a missing one throws
            // NoSuchFieldException, caught below.
            val field = clazz.getDeclaredField(fieldName)
            field.isAccessible = true
            field
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun getValue(field: Field?, target: Any): Any? {
        return try {
            field?.get(target)
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun setValue(field: Field?, target: Any, value: Any?) {
        try {
            field?.set(target, value)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/*
 * Finds the type argument that a subclass gives its generic superclass, so callbacks can tell Gson
 * at runtime which type to build, and builds List types for parsing JSON arrays.
 */
package com.privetor.net;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * generic type resolver
 */
public class GenericTypes {
    public static Type resolveTypeArgument(Class<?> clazz) {
        // Works only when clazz directly extends a parameterized class, as an anonymous new
        // ResultCallback<Car>(){} does; a raw superclass comes back as a Class and is rejected.
        // Only the first type argument is used.
        Type genericSuperclass = clazz.getGenericSuperclass();
        if (genericSuperclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) genericSuperclass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    public static <T> List<T> parseList(String json, Class<T> clazz) {
        // Builds List<clazz> so Gson creates clazz elements rather than generic maps.
        ParameterizedType type = $Gson$Types.newParameterizedTypeWithOwner(null, List.class, new Type[]{clazz});
        com.google.gson.Gson gson = new com.google.gson.Gson();
        return gson.fromJson(json, type);
    }
}

/*
 * Converts between JSON and objects with one Gson shared by all callers. Malformed JSON makes
 * toObj throw Gson's syntax exception rather than return a value.
 */
package com.elnodex.tvapp.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * One shared Gson for JSON to objects and back.
 */
public class GsonBinder {

    private static final Gson gson = new Gson();

    /**
     * type may be a Class or a full generic Type such as HttpCallBack.mType.
     */
    public static <T> T toObj(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static String toJsonStr(Object o) {
        return gson.toJson(o);
    }
}

/*
 * Base callback for HTTP replies. Creating it as an anonymous subclass lets the constructor read
 * the type argument T by reflection, and AdOkHttp passes mType to Gson to turn reply JSON into T.
 */
package com.elnodex.tvapp.http;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * @param <T> 返回类型<br>
 *            实例化时使用匿名内部类创建对象 new HttpCallBack<XXX>(){}<br>
 */
public abstract class HttpCallBack<T> {
    public Type mType;
    //嵌套类型
    public Type argType;

    /**
     * 构造方法通过反射获取第一个泛型参数的类型
     */
    public HttpCallBack() {
        Type superclass = getClass().getGenericSuperclass();
        // A raw subclass with no type argument has a plain Class as its superclass, so mType stays
        // null.
        if (superclass instanceof Class) {
            //HttpCallBack不期望获取直接通过HttpCallBack类获取泛型类型
            mType = null;
        } else {
            //获取第一个泛型类型<T>
            Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
            // For a T such as List<Foo>, argType becomes Foo; when T has no type arguments,
            // argType stays null.
            if (type instanceof ParameterizedType) {
                argType = $Gson$Types.canonicalize(((ParameterizedType) type).getActualTypeArguments()[0]);
            }
            mType = $Gson$Types.canonicalize(type);
        }
    }

    /**
     * 开始时
     */
    public void start() {

    }

    /**
     * 返回正确的结果或者错误的结果时
     *
     * @param obj 转换之后正确的结果或者错误的结果
     */
    public abstract void success(T obj);

    /**
     * 返回错误的信息及错误的具体信息
     *
     * @param result 转换之后正确的结果异常
     */
    public abstract void error(T result);

    /**
     * 结束
     */
    public void end() {

    }
}

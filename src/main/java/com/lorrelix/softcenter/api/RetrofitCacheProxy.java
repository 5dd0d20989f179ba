/*
 * Wraps a Retrofit interface implementation in a dynamic proxy that serves RxJava responses from a
 * disk cache when a recent copy exists, and otherwise calls through and stores the result. Each
 * proxied call builds an MD5 key from the GET or POST path and the arguments (or from the CACHE
 * annotation's key and parameter indexes) and reads the reuse window in minutes from CACHE. A
 * per-directory SharedPreferences timestamp then decides between cache and network. Responses are
 * converted with Gson using the element type unwrapped from the declared return type. The
 * Observable built internally is adapted back to Single or Completable to match the interface
 * signature.
 */
package com.lorrelix.softcenter.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jakewharton.disklrucache.DiskLruCache;
import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.baselibrary.utils.LogManager;
import com.lorrelix.baselibrary.utils.PrefUtil;
import com.lorrelix.baselibrary.utils.Utils;
import com.lorrelix.softcenter.utils.BusinessUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

import retrofit2.Response;
import retrofit2.adapter.rxjava.Result;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Completable;
import rx.Observable;
import rx.Single;

/**
 * 代理RxJava类型的Retrofit接口，增加CACHE注解，使其可以自动缓存
 */
class RetrofitCacheProxy {
    private final static String TAG = RetrofitCacheProxy.class.getSimpleName();
    private Gson mGson = new Gson();
    private ResponseTypeGenerator mResponseTypeGenerator;
    private ResponseCache mResponseCache;
    /**
     * Stores, per cache key, the millisecond time of the last network load; the preference name
     * includes the cache directory, so separate caches keep separate timestamps.
     */
    private PrefUtil mResponseSaveTpSharedPref;

    /**
     * Convenience overloads: dir selects the DiskLruCache directory and the default generator
     * unwraps RxJava types; each one ends in the five-argument overload.
     */
    public static <T> T createInstance(final Context context, final T api, final Class<T> clzz, final String dir) {
        return createInstance(context, api, clzz, new DefaultCacheImpl(context, dir), new ResponseTypeGeneratorRxJavaImpl());
    }

    public static <T> T createInstance(final Context context, final T api, final Class<T> clzz,
                                       final String dir, ResponseTypeGenerator responseTypeGenerator) {
        return createInstance(context, api, clzz, new DefaultCacheImpl(context, dir), responseTypeGenerator);
    }

    public static <T> T createInstance(final Context context, final T api, final Class<T> clzz, final ResponseCache responseCache) {
        return createInstance(context, api, clzz, responseCache, new ResponseTypeGeneratorRxJavaImpl());
    }

    public static <T> T createInstance(final Context context, final T api, final Class<T> clzz,
                                       final ResponseCache responseCache, ResponseTypeGenerator responseTypeGenerator) {
        // A new instance per proxy, so the fields above belong to a single proxied interface.
        return new RetrofitCacheProxy().create(context, api, clzz, responseCache, responseTypeGenerator);
    }

    private RetrofitCacheProxy() {
    }

    private <T> T create(final Context context, final T api, final Class<T> clzz,
                         final ResponseCache responseCache, final ResponseTypeGenerator responseTypeGenerator) {
        mResponseCache = responseCache;
        mResponseTypeGenerator = responseTypeGenerator;
        mResponseSaveTpSharedPref = PrefUtil.getInstance(context, "response_save_tp_shared_pref_" + responseCache.getDirName());
        // Every call on the proxy goes through the cache logic. Failures reach the caller as
        // an error stream instead of being thrown.
        return (T) Proxy.newProxyInstance(clzz.getClassLoader(), new Class[]{clzz}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Object methods such as toString or hashCode run on the handler itself instead of
                // reaching api or the cache path.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                } else {
                    Object resultObservable;
                    try {
                        resultObservable = handleMethodInvoke(context, api, method, args);
                    } catch (Exception e) {
                        resultObservable = Observable.error(e);
                    }
                    return adaptReturnType(method, resultObservable);
                }
            }
        });
    }

    /**
     * handleMethodInvoke produces an Observable, which is converted here when the method declares
     * Single or Completable; toSingle signals an error unless exactly one item is emitted.
     */
    private static Object adaptReturnType(Method method, Object resultObservable) {
        Class<?> returnClass = method.getReturnType();
        if (returnClass == Single.class) {
            return ((Observable<?>) resultObservable).toSingle();
        } else if (returnClass == Completable.class) {
            return Completable.fromObservable((Observable<?>) resultObservable);
        }
        return resultObservable;
    }


    /**
     * Key and duration come from annotations and the element type from the generator; a duration
     * of -1 skips the cache check entirely. A stored string that is empty or fails Gson parsing is
     * deleted, and the call falls back to the network.
     */
    private <T> Object handleMethodInvoke(final Context context, final T api, Method method, final Object[] args) {
        Object resultObservable;
        final String key = generateKey(method, args);
        final int duration = getCacheDuration(method);
        Type returnType = method.getGenericReturnType();
        final Type responseType;
        try {
            responseType = mResponseTypeGenerator.getResponseType(returnType);
            if (responseType == null) {
                throw new RuntimeException("can't find type token!");
            }
        } catch (Exception e1) {
            // A type that cannot be resolved is returned as an error stream instead of being
            // thrown.
            return Observable.error(e1);
        }
        // When shouldFromCache picks the network it also stamps the current time, so later calls
        // within the window read the disk copy.
        if (duration != -1 && shouldFromCache(context, key, duration)) {
            final String cacheJson = mResponseCache.getCache(key);
            try {
                if (Utils.isEmpty(cacheJson)) {
                    throw new RuntimeException("can't find local cache!");
                }
                LogManager.d(TAG, "From cache get:" + cacheJson);
                resultObservable = Observable.just(mGson.fromJson(cacheJson, responseType));
            } catch (Exception e) {
                mResponseCache.removeCache(key);
                resultObservable = loadFromService(api, method, args, key, duration, responseType);
            }
        } else {
            resultObservable = loadFromService(api, method, args, key, duration, responseType);
        }
        return resultObservable;
    }

    /**
     * Calls the real api method by reflection and turns Single or Completable into an Observable
     * so storing can be attached with doOnNext; reflection failures become an error stream.
     */
    private <T> Observable loadFromService(final T api, final Method method,
                                           final Object[] args, final String key, final int duration, final Type responseType) {
        Observable observable;
        try {
            Object invoked;
            // The proxy passes null args for methods without parameters, which is handled by this
            // branch.
            if (args == null || args.length == 0) {
                invoked = method.invoke(api);
            } else {
                invoked = method.invoke(api, args);
            }
            if (invoked instanceof Single) {
                observable = ((Single) invoked).toObservable();
            } else if (invoked instanceof Completable) {
                observable = ((Completable) invoked).toObservable();
            } else {
                observable = (Observable) invoked;
            }
            observable = observable
                    .doOnNext(o -> {
                        if (duration != -1) {
                            String result = mGson.toJson(o, responseType);
                            // Empty replies, replies containing an empty list and replies with
                            // result -1 are not stored; on the next call isCached is false, so
                            // shouldFromCache returns false and the network is used again.
                            if (!TextUtils.isEmpty(result) && !result.contains("\"list\":[]") && !result.contains("\"result\":-1")) {
                                mResponseCache.saveCache(key, result);
                            }
                        }
                    });
        } catch (Exception e) {
            observable = Observable.error(e);
        }
        return observable;
    }

    /**
     * Key priority: CACHE.key when non-empty; otherwise, if CACHE is present and paramIndexOfKeys
     * is not exactly {-1}, the url plus the selected arguments; otherwise the url plus all
     * arguments joined by commas. An empty index array yields the bare url, so every argument
     * combination shares one entry.
     */
    private String generateKey(Method method, Object[] args) {
        GET get = method.getAnnotation(GET.class);
        POST post = method.getAnnotation(POST.class);
        CACHE cache = method.getAnnotation(CACHE.class);
        String url = "empty_url_replace";
        if (get != null) {
            url = get.value();
        } else if (post != null) {
            url = post.value();
        }
        if (Utils.isEmpty(url)) {
            url = "empty_url_replace";
        }
        int[] indexOfParams;
        if (cache != null) {
            indexOfParams = cache.paramIndexOfKeys();
        } else {
            indexOfParams = new int[0];
        }
        return Utils.MD5((cache != null && !Utils.isEmpty(cache.key())) ? cache.key() :
                ((cache != null && (indexOfParams.length != 1 || indexOfParams[0] != -1)) ?
                        url + getParamIndexString(indexOfParams, args) : url + (args != null ? Utils.join(",", args) : "")));
    }

    /**
     * Example: indexes {0, 2} with args ("a", 0, 10) append ",a,10" to the url.
     */
    private CharSequence getParamIndexString(int[] indexOfParams, Object[] args) {
        StringBuilder sb = new StringBuilder();
        for (int i : indexOfParams) {
            // Out-of-range indexes and null arguments are skipped without error.
            if (args != null && i >= 0 && i < args.length) {
                Object obj = args[i];
                if (obj != null) {
                    sb.append(",").append(obj.toString());
                }
            }
        }
        return sb;
    }

    /**
     * No CACHE gives a three-minute window; CACHE(false) gives -1, which disables caching;
     * otherwise the annotation's duration is used.
     */
    private int getCacheDuration(Method method) {
        int duration = -1;
        CACHE cache = method.getAnnotation(CACHE.class);
        if (cache == null) {
            duration = 3;
        } else if (cache.value()) {
            duration = cache.duration();
        }
        return duration;
    }

    /**
     * Returns false (network) only when AppUtils.isAvailable is true and either the window has
     * passed or nothing is stored; when it is false the stored copy is used regardless of age.
     * Example: duration 5 is 300 000 ms, and the first call reads saved 0, so the difference
     * exceeds it.
     */
    private boolean shouldFromCache(Context context, String key, int duration) {
        boolean cached;
        // A CACHE duration of 0 reaches this check; the exception propagates to the invocation
        // handler and reaches the caller as an error stream.
        if (duration <= 0) {
            throw new RuntimeException("cache duration can't less equals zero.");
        }
        long saved = mResponseSaveTpSharedPref.getLong(key, 0);
        long current = System.currentTimeMillis();
        // The product is computed in int, so durations must stay below 35 792 minutes to remain
        // positive.
        if (AppUtils.isAvailable(context) && ((current - saved > duration * 1000 * 60) || !mResponseCache.isCached(key))) {
            cached = false;
            mResponseSaveTpSharedPref.putLong(key, current);
            Log.d(TAG, "Load from service!");
        } else {
            cached = true;
            Log.d(TAG, "Load from local!");
        }
        return cached;
    }

    /**
     * Finds the type Gson reads and writes: for Observable<T> the argument T, unwrapped one more
     * level when it is Response<T> or Result<T>. Single declarations resolve to Void.class and
     * Completable to void.class, and any other return type yields null, which the caller turns
     * into an error.
     */
    private static class ResponseTypeGeneratorRxJavaImpl implements ResponseTypeGenerator {

        @Override
        public Type getResponseType(Type returnType) throws Exception {
            Class<?> rawType = getRawType(returnType);
            String canonicalName = rawType.getCanonicalName();
            boolean isSingle = "rx.Single".equals(canonicalName);
            boolean isCompletable = "rx.Completable".equals(canonicalName);
            Type responseType = null;
            if (rawType == Observable.class || isSingle || isCompletable) {
                if (!isCompletable && !(returnType instanceof ParameterizedType)) {
                    String name = isSingle ? "Single" : "Observable";
                    throw new IllegalStateException(name + " return type must be parameterized"
                            + " as " + name + "<Foo> or " + name + "<? extends Foo>");
                }
                if (isCompletable) {
                    // Add Completable-/Observable<Void> hack.
                    responseType = void.class;
                } else if (isSingle) {
                    // Add Single<Void> hack
                    responseType = Void.class;
                } else {
                    responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
                }
                Class<?> rawObservableType = getRawType(responseType);
                if (rawObservableType == Response.class) {
                    if (!(responseType instanceof ParameterizedType)) {
                        throw new IllegalStateException("Response must be parameterized"
                                + " as Response<Foo> or Response<? extends Foo>");
                    }
                    responseType = getParameterUpperBound(0, (ParameterizedType) responseType);
                } else if (rawObservableType == Result.class) {
                    if (!(responseType instanceof ParameterizedType)) {
                        throw new IllegalStateException("Result must be parameterized"
                                + " as Result<Foo> or Result<? extends Foo>");
                    }
                    responseType = getParameterUpperBound(0, (ParameterizedType) responseType);
                }
            }
            return responseType;
        }

        /**
         * A wildcard resolves to its first upper bound, so Observable<? extends Foo> yields Foo.
         */
        private Type getParameterUpperBound(int index, ParameterizedType type) {
            Type[] types = type.getActualTypeArguments();
            if (index < 0 || index >= types.length) {
                throw new IllegalArgumentException(
                        "Index " + index + " not in range [0," + types.length + ") for " + type);
            }
            Type paramType = types[index];
            return paramType instanceof WildcardType ? ((WildcardType) paramType).getUpperBounds()[0]
                    : paramType;
        }

        /**
         * Reduces any Type to a Class, recursing through arrays and wildcards; for example,
         * List<String>[] becomes List[] via a zero-length array instance.
         */
        private Class<?> getRawType(Type type) {
            if (type == null) throw new NullPointerException("type == null");

            if (type instanceof Class<?>) {
                // Type is a normal class.
                return (Class<?>) type;
            }
            if (type instanceof ParameterizedType) {
                ParameterizedType parameterizedType = (ParameterizedType) type;

                // getRawType() returns Type instead of Class; only a Class is accepted here.
                Type rawType = parameterizedType.getRawType();
                if (!(rawType instanceof Class)) throw new IllegalArgumentException();
                return (Class<?>) rawType;
            }
            if (type instanceof GenericArrayType) {
                Type componentType = ((GenericArrayType) type).getGenericComponentType();
                return Array.newInstance(getRawType(componentType), 0).getClass();
            }
            if (type instanceof TypeVariable) {
                // We could use the variable's bounds, but that won't work if there are multiple. Having a raw
                // type that's more general than necessary is okay.
                return Object.class;
            }
            if (type instanceof WildcardType) {
                return getRawType(((WildcardType) type).getUpperBounds()[0]);
            }

            throw new IllegalArgumentException("Expected a Class, ParameterizedType, or "
                    + "GenericArrayType, but <" + type + "> is of type " + type.getClass().getName());
        }

    }

    /**
     * One value per entry with a 10 MB cap; the app version code is passed as the cache version,
     * so DiskLruCache discards stored entries after an app update.
     */
    private static class DefaultCacheImpl implements ResponseCache {
        private final DiskLruCache mDiskLruCache;
        private String mDirName;

        DefaultCacheImpl(Context context, String dirName) {
            DiskLruCache temp = null;
            try {
                mDirName = dirName;
                temp = DiskLruCache.open(BusinessUtil.getDiskCacheDir(context, dirName, true),
                        AppUtils.getVersionCode(context), 1, 10 * 1024 * 1024);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If opening fails, the field stays null and every method below returns null or does
            // nothing.
            mDiskLruCache = temp;
        }

        @Override
        public boolean isCached(String key) {
            return !TextUtils.isEmpty(getCache(key));
        }

        @Override
        public String getCache(String key) {
            if (mDiskLruCache == null) {
                return null;
            }
            synchronized (mDiskLruCache) {
                String cache = null;
                DiskLruCache.Editor edit = null;
                try {
                    // Reads through edit() rather than get(); any failure along this path,
                    // including a null editor, lands in the catch and yields null.
                    edit = mDiskLruCache.edit(key);
                    cache = edit.getString(0);
                    edit.commit();
                } catch (Exception e) {
                    // ignore
                }
                return cache;
            }
        }

        @Override
        public void saveCache(String key, String cache) {
            if (mDiskLruCache == null) {
                return;
            }
            // Locking on the cache object serializes reads, writes and removals across threads.
            synchronized (mDiskLruCache) {
                try {
                    DiskLruCache.Editor edit = mDiskLruCache.edit(key);
                    OutputStream outputStream = edit.newOutputStream(0);
                    try {
                        try {
                            outputStream.write(cache.getBytes());
                        } finally {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        // Aborting discards the partial write, so the entry keeps its previous
                        // value.
                        edit.abort();
                        throw e;
                    }
                    edit.commit();
                    LogManager.d(TAG, "Saved cache:" + cache);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public String removeCache(String key) {
            if (mDiskLruCache == null) {
                return null;
            }
            synchronized (mDiskLruCache) {
                try {
                    // getCache locks the same monitor again, which is allowed because Java
                    // monitors are reentrant; the value read before removal is returned.
                    String cache = getCache(key);
                    mDiskLruCache.remove(key);
                    return cache;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

        @Override
        public String getDirName() {
            return mDirName;
        }
    }

    /**
     * Maps a method's generic return type to the type used for JSON conversion, or null when none
     * applies.
     */
    interface ResponseTypeGenerator {
        Type getResponseType(Type type) throws Exception;
    }

    /**
     * Storage behind the proxy, keyed by the MD5 strings; getDirName also names the timestamp
     * preferences.
     */
    interface ResponseCache {
        boolean isCached(String key);

        String getCache(String key);

        void saveCache(String key, String cache);

        String removeCache(String key);

        String getDirName();
    }
}

/*
 * Builds the Retrofit-backed ApiService the app uses for its server calls. getApiService creates
 * it lazily through createService, which assembles an OkHttp client with logging and header
 * interceptors and a Retrofit instance using the shared Gson. The result is then wrapped in
 * RxCallProxy, so each Observable it returns is scheduled and checked by BaseBeanTransformer. The
 * service and the Gson are kept in static fields and reused by later calls.
 */
package api;

import com.zalredor.drivingrecorder.MyApplication;
import okhttp3.logging.HttpLoggingInterceptor;

import app.util.DoubleTypeAdapter;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import retrofit2.Retrofit;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import retrofit2.converter.gson.GsonConverterFactory;

import io.reactivex.schedulers.Schedulers;

import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class ApiClient {

    public static ApiService service;
    public static Gson gson;


    /**
     * Creates the Gson on first use and reuses it afterwards. The adapter is registered for the
     * primitive double type only, so boxed Double fields keep Gson's default handling.
     */
    public static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                    .create();
        }
        return gson;
    }

    /**
     * BASIC level logs the request and response lines only, without headers or bodies.
     */
    public static HttpLoggingInterceptor createLogInterceptor() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        return logging;
    }

    /**
     * Built once. Callers always get the proxied service, never the raw Retrofit one.
     * The base URL is the system property api.base.url when set, so runs and tests can point the
     * app at another server.
     */
    public static ApiService getApiService() {
        // The outer check skips the lock once the service exists. The inner check stops a thread
        // that waited on the lock from building a second client.
        if (service == null) {
            synchronized (ApiClient.class) {
                if (service == null) {
                    service = new RxCallProxy<ApiService>().bind(
                            createService(ApiService.class, System.getProperty("api.base.url", "https://api.example/common/")));
                }
            }
        }
        return service;
    }

    public static <T> T createService(Class<T> clazz, String url) {
        // The logger is an application interceptor, so it runs once per call and never sees the
        // headers added by the network interceptor. The network interceptor runs on each network
        // attempt, including retries and redirects.
        OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .addInterceptor(createLogInterceptor())
                .addNetworkInterceptor(createHeaderInterceptor())
                .build();

        Retrofit.Builder builder = new Retrofit.Builder();
        // Retrofit asks the converter factories in order, so scalar types such as String go to the
        // scalars converter before Gson sees them.
        builder.client(client)
                .baseUrl(url)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());

        return builder.build().create(clazz);
    }

    public static Interceptor createHeaderInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                Request.Builder requestBuilder = originalRequest.newBuilder();
                // header() replaces any value of the same name already on the request. The
                // signature value is read from the application on every request rather than
                // cached.
                requestBuilder.header("system_type", "android");
                requestBuilder.header("version_code", "225");
                requestBuilder.header("version_name", "2.2.5");
                requestBuilder.header("signature", MyApplication.getInstance().getChannel());
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        };
    }

    /**
     * Wraps the service so every returned Observable subscribes on the io scheduler,
     * goes through the common response check and is observed on the main thread.
     */
    public static class RxCallProxy<T> implements InvocationHandler {

        public T target;

        @SuppressWarnings("unchecked")
        public T bind(T target) {
            this.target = target;
            // Retrofit's service is itself a dynamic proxy, so the interfaces of its class are the
            // service interface that this second proxy implements.
            return (T) Proxy.newProxyInstance(target.getClass().getClassLoader(), target.getClass().getInterfaces(), this);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object result = method.invoke(target, args);
            // Calls that return anything but an Observable pass through unchanged. The response
            // check and its logout handling run before observeOn, so they run off the main thread;
            // only the final result or error is delivered on the main thread.
            if (result != null && result instanceof Observable<?>) {
                return ((Observable) result)
                        .subscribeOn(Schedulers.io())
                        .compose(new BaseBeanTransformer())
                        .observeOn(AndroidSchedulers.mainThread());
            }
            return result;
        }
    }

}

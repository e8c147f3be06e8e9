/*
 * Stand-in for Retrofit's RxJava 2 call adapter (com.squareup.retrofit2:adapter-rxjava2, served by
 * Maven Central but not in this machine's offline Maven repository): turns ApiInterface's
 * Observable<T> and Observable<Response<T>> methods into calls. Written from the app's callers;
 * replace it with the served artifact when the pom can have it.
 */
package retrofit2.adapter.rxjava2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class RxJava2CallAdapterFactory extends CallAdapter.Factory {

    public static RxJava2CallAdapterFactory create() {
        return new RxJava2CallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != Observable.class) return null;
        Type item = getParameterUpperBound(0, (ParameterizedType) returnType);
        boolean wholeResponse = getRawType(item) == Response.class;
        Type body = wholeResponse ? getParameterUpperBound(0, (ParameterizedType) item) : item;
        return new CallAdapter<Object, Observable<?>>() {
            @Override
            public Type responseType() {
                return body;
            }

            @Override
            public Observable<?> adapt(Call<Object> call) {
                // each subscription runs its own copy of the call, on the subscribing thread
                return Observable.fromCallable(() -> {
                    Response<Object> response = call.clone().execute();
                    if (wholeResponse) return response;
                    if (!response.isSuccessful() || response.body() == null) throw new IOException("HTTP " + response.code());
                    return response.body();
                });
            }
        };
    }
}

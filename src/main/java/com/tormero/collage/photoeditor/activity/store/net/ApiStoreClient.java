package com.tormero.collage.photoeditor.activity.store.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tormero.collage.photoeditor.utils.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit client of the store server, built on first use. Its base is the store
 * address of Constants plus "api/"; replies are delivered on the main thread, where the store
 * screens update their lists. The context may be null (a detached fragment) and is not needed.
 */
public class ApiStoreClient {
    private static ApiStoreClient instance;
    private Retrofit retrofit;

    public static synchronized ApiStoreClient getInstance() {
        if (instance == null) {
            instance = new ApiStoreClient();
        }
        return instance;
    }

    public synchronized Retrofit getStoreClient(Context context) {
        if (retrofit == null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.storeBaseUrl + "api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build();
        }
        return retrofit;
    }
}

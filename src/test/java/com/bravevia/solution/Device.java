package com.bravevia.solution;

import android.content.Context;

import com.bravevia.solution.http.RetrofitClient;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import backend.BackendServer;

/**
 * The host's part that a device plays and Robolectric does not: the backend on this machine,
 * Firebase started as the manifest's FirebaseInitProvider does, and Retrofit's callbacks on the
 * main thread as on Dalvik.
 */
public final class Device {
    private Device() {
    }

    public static BackendServer start() throws Exception {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        Class.forName("retrofit2.Platform");
        System.setProperty("java.vm.name", vm);
        Context context = RuntimeEnvironment.getApplication();
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(context);
        // nor has Firebase Messaging opened its token store yet
        Method clearStore = FirebaseMessaging.class.getDeclaredMethod("clearStoreForTest");
        clearStore.setAccessible(true);
        clearStore.invoke(null);
        BackendServer server = BackendServer.start();
        RetrofitClient.BASE_URL = server.url();
        // a fresh process: no client built yet, so the next getInstance uses BASE_URL
        Field client = RetrofitClient.class.getDeclaredField("retrofitClient");
        client.setAccessible(true);
        client.set(null, null);
        return server;
    }
}

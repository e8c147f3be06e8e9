/*
 * Prepares each test's application so that the app's onCreate runs as in a freshly started
 * process. Loading the class fixes Retrofit's platform choice and starts the ChatBackendStandIn
 * once for the whole JVM, kept in CHAT. Each onCreate then tears down the chat SDK singleton left
 * by an earlier test, clears the server's recorded requests, and installs the androidx.startup
 * provider that Robolectric skips. Only after that does it call the app's own onCreate. The
 * reflection steps null private static fields of library classes, so they depend on those fields'
 * names.
 */
package com.solrivan.mobile;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import chatbackend.ChatBackendStandIn;

import com.synevik.library.core.SyneVik;
import com.synevik.library.repository.socket.SocketRepository;

import java.lang.reflect.Field;

import kotlin.jvm.JvmClassMappingKt;

import org.robolectric.shadows.ShadowApplication;

/**
 * The application Robolectric makes for the tests (it takes Test + the manifest's application
 * class when one stands beside it): it starts the chat SDK's backend stand-in once, so the settings
 * point at it before the app's own onCreate initialises the SDK, then runs that onCreate.
 */
public class TestSolrivanApplication extends SolrivanApplication {
    /**
     * The field is initialised during class loading, before any instance exists. The server is
     * therefore running before the first onCreate reads the settings, and a failure in start()
     * fails the class's initialisation.
     */
    public static final ChatBackendStandIn CHAT = start();

    /**
     * Retrofit picks its Android platform (callbacks on the main looper, as on a device) by the VM's
     * name; let it see the device's name while it makes that choice, then restore it.
     */
    private static void retrofitOnAndroid() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Class.forName with initialize set to true runs retrofit2.Platform's static
            // initialiser now, while the VM name reads Dalvik, so the Android platform is chosen
            // and kept after the name is restored.
            Class.forName("retrofit2.Platform", true, TestSolrivanApplication.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            // Restoring the name in finally means later code that reads the VM name sees the real
            // one, even when loading fails.
            System.setProperty("java.vm.name", vm);
        }
    }

    private static ChatBackendStandIn start() {
        // This must run before the server or anything else loads Retrofit, because the platform is
        // fixed on the class's first initialisation.
        retrofitOnAndroid();
        ChatBackendStandIn server = new ChatBackendStandIn();
        try {
            server.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    @Override
    public void onCreate() {
        if (CHAT == null) throw new IllegalStateException("chat stand-in not started");
        // The old SDK is forgotten and the request log cleared before the providers and
        // super.onCreate run, so only the new SDK's requests are recorded for this test.
        forgetChatSdk();
        CHAT.requests.clear();
        installProviders();
        super.onCreate();
    }

    /**
     * Android creates the manifest's content providers before the application's onCreate; Robolectric
     * leaves them out. androidx.startup's provider initialises WorkManager (the chat SDK's uploads)
     * from its meta-data, once per process: an earlier test's initializers and WorkManager are forgotten first. The
     * process has the application's name, as the app's default process does (WorkManager runs work there).
     */
    private void installProviders() {
        // Giving the process the application's processName lets WorkManager treat it as the app's
        // default process.
        ShadowApplication.setProcessName(getApplicationInfo().processName);
        try {
            // Nulling these statics makes WorkManager and AppInitializer build new instances,
            // instead of returning ones made for an earlier test's application object.
            for (Field field : new Field[] {WorkManagerImpl.class.getDeclaredField("sDelegatedInstance"),
                    WorkManagerImpl.class.getDeclaredField("sDefaultInstance"), AppInitializer.class.getDeclaredField("sInstance")}) {
                field.setAccessible(true);
                field.set(null, null);
            }
            ComponentName name = new ComponentName(this, InitializationProvider.class);
            // attachInfo receives the provider info read with GET_META_DATA, so the provider sees
            // the manifest's meta-data and runs the initializers declared there before the app's
            // onCreate.
            new InitializationProvider().attachInfo(this, getPackageManager().getProviderInfo(name, PackageManager.GET_META_DATA));
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each test is a fresh process of the app, but the test process keeps the chat SDK's singleton:
     * close the sockets and the Koin graph (its modules keep their singletons) of an earlier test's SDK
     * and forget it, as a new process would.
     */
    private static void forgetChatSdk() {
        try {
            Field koin = SyneVik.class.getDeclaredField("koin");
            koin.setAccessible(true);
            // Before the first test no SDK has been initialised, koin is null, and only the fields
            // are cleared.
            if (koin.get(null) != null) {
                ((SocketRepository) SyneVik.getKoinApp().getKoin().get(JvmClassMappingKt.getKotlinClass(SocketRepository.class), null, null)).disconnect();
                SyneVik.getKoinApp().close();
            }
            // Both koin and facade are cleared so that the next SDK initialisation starts from
            // nothing.
            koin.set(null, null);
            Field facade = SyneVik.class.getDeclaredField("facade");
            facade.setAccessible(true);
            facade.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

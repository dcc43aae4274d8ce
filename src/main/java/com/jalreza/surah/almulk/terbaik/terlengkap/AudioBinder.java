/*
 * Wraps a Service in a Binder for clients in the same process, typed by the service class so a
 * client reads its service through serviceRef without a cast.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.app.Service;
import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * The binder that the app's local services hand to their clients. It keeps its service only
 * weakly, so a client holding the binder after the service is gone gets null from serviceRef.
 */
public class AudioBinder<S extends Service> extends Binder {

    public final WeakReference<S> serviceRef;

    public AudioBinder(S service) {
        // The weak reference lets the service be collected while clients still hold this binder.
        this.serviceRef = new WeakReference<>(service);
    }
}

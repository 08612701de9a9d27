/*
 * Watches the folder of each registered path for newly created files. Each file is handed to a
 * callback once it stops growing, with its lowercase extension and the path object that owns the
 * folder. start opens a watch service, registers every path and runs a daemon thread, and stop
 * closes the service, which ends that thread. setPaths restarts a running watcher so a new list
 * takes effect. The public methods and the thread's key lookup synchronize on this object.
 */
package zaldetra.lib;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Vigila la carpeta de cada plantilla; cada archivo nuevo va a Callback.watchFile con su
 * extension en minusculas, y cada error a Callback.onFaild.
 */
public class WatchFiles {

    public interface Callback {
        /**
         * This may throw; the watcher thread catches the exception and passes it to onFaild, so
         * the remaining owners still get the file.
         */
        void watchFile(File file, String ext, OnPath onPath) throws Exception;
        void onFaild(Exception e);
    }

    /** La carpeta que vigila una plantilla. */
    public interface OnPath {
        File getPath();
    }

    /**
     * The list stays empty until setPaths is called, so an earlier start registers nothing.
     */
    private List<? extends OnPath> paths = new ArrayList<>();
    private Callback callback;
    private WatchService service;
    /**
     * Registering the same folder twice on one service returns the same key, so a key lists every
     * owner that watches that folder.
     */
    private final Map<WatchKey, List<OnPath>> keys = new HashMap<>();

    /** Con el servicio corriendo, vuelve a registrar las carpetas. */
    public synchronized void setPaths(List<? extends OnPath> paths) {
        this.paths = paths;
        if (service != null) {
            // The callback is saved before stop, because start needs it again.
            Callback cb = callback;
            stop();
            start(cb);
        }
    }

    public synchronized void start(Callback callback) {
        this.callback = callback;
        try {
            service = FileSystems.getDefault().newWatchService();
        } catch (Exception e) {
            // If the service cannot be opened, the error is reported and no thread starts.
            callback.onFaild(e);
            return;
        }
        for (OnPath onPath : paths) {
            try {
                WatchKey key = onPath.getPath().toPath().register(service, StandardWatchEventKinds.ENTRY_CREATE);
                keys.computeIfAbsent(key, k -> new ArrayList<>()).add(onPath);
            } catch (Exception e) {
                // A folder that fails to register, for example a missing one, is reported and
                // skipped; the other folders still get registered.
                callback.onFaild(e);
            }
        }
        // The thread gets its own reference to this service. After a restart the old thread keeps
        // the closed service and ends, instead of reading the new one.
        final WatchService watch = service;
        Thread hilo = new Thread(() -> vigilar(watch, callback), "watch-files");
        hilo.setDaemon(true);
        hilo.start();
    }

    public synchronized void stop() {
        if (service != null) {
            Archivo.close(service);
            service = null;
            // Closing the service makes take() in the watcher thread throw, which ends its loop.
            keys.clear();
        }
    }

    private void vigilar(WatchService watch, Callback callback) {
        try {
            while (true) {
                WatchKey key = watch.take();
                List<OnPath> owners;
                synchronized (this) {
                    // The lookup is locked because stop and start can clear or refill the map from
                    // another thread. A key from a closed service finds null, and its events are
                    // skipped.
                    owners = keys.get(key);
                }
                for (WatchEvent<?> event : key.pollEvents()) {
                    if (owners == null || !(event.context() instanceof Path)) continue;
                    // An event's context is a path relative to the watched folder, so it is
                    // resolved against that folder to get the full file.
                    File file = ((Path) key.watchable()).resolve((Path) event.context()).toFile();
                    esperarCopia(file);
                    for (OnPath onPath : owners) {
                        // If an earlier owner's callback moved or renamed the file, the remaining
                        // owners are skipped.
                        if (!file.isFile()) break;
                        try {
                            callback.watchFile(file, Archivo.ext(file).toLowerCase(), onPath);
                        } catch (Exception e) {
                            callback.onFaild(e);
                        }
                    }
                }
                // Resetting re-arms the key; without it the folder would deliver no further
                // events.
                key.reset();
            }
        } catch (Exception e) {
            // Servicio cerrado o hilo interrumpido: termina.
        }
    }

    /** Espera a que el archivo deje de crecer (se esta copiando). */
    private static void esperarCopia(File file) throws InterruptedException {
        long size = -1;
        // The size is polled every 300 ms until two reads agree. Lengths 0, 4096, 8192, 8192 stop
        // after the third sleep. The loop also stops at once when the path is no longer a regular
        // file.
        while (file.isFile() && file.length() != size) {
            size = file.length();
            Thread.sleep(300);
        }
    }
}

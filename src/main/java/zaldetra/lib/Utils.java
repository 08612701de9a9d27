package zaldetra.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Utils {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread hilo = new Thread(r, "tareas");
        hilo.setDaemon(true);
        return hilo;
    });

    /** Ejecuta la tarea fuera del hilo de eventos, una tras otra. */
    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    /** Da formato a la MAC: mayusculas separadas por ':'. */
    public static String fmac(String mac) {
        return mac == null ? "" : mac.replace('-', ':').toUpperCase();
    }
}

package zaldetra.lib;

import zaldetra.config.Conf;

/**
 * Bitacora: los mensajes de depuracion solo salen en modo debug; los errores siempre.
 */
public class Log {

    public static boolean isDebug() {
        return Conf.APP_DEBUG;
    }

    public static void d(String msg) {
        if (isDebug()) System.out.println(msg);
    }

    public static void d(String format, Object... args) {
        if (isDebug()) System.out.println(String.format(format, args));
    }

    public static void e(Exception e) {
        e.printStackTrace();
    }
}

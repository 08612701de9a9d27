/*
 * Holds application constants; the three File fields go through Archivo.path, which calls
 * Sys.mkdirs on them when the interface is initialized.
 */
package zaldetra.config;

import java.io.File;

import zaldetra.lib.Archivo;

public interface Conf {

    public final String APP_NAME = "PDF Label CUT";
    public final String APP_VERSION = "2.1.0";
    public final boolean APP_DEBUG = false;
    public final String APP_KEY = "YOUR_APP_KEY";
    public final File PATH_APP_HOME = Archivo.path(Archivo.userHome(), "Documents", APP_NAME);
    public final File PATH_LOG_DEBUG = Archivo.path(Archivo.userDataPath, "log");
    public final File PATH_CACHE = Archivo.path(Archivo.appTmpPath, "cache");
}

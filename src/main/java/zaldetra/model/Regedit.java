/*
 * Application preferences kept in one properties file in the app home and loaded once, when the
 * singleton is created. Three of them are public fields copied from the properties at load and
 * copied back only by guardar. The others, such as the MAC address, the interface, the licence and
 * the tutorial flag, go straight into the properties through setters. Nothing reaches the disk
 * until guardar is called.
 */
package zaldetra.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import zaldetra.config.Conf;
import zaldetra.lib.Archivo;
import zaldetra.lib.Log;

/**
 * Preferencias de la aplicacion, guardadas en un archivo de propiedades.
 */
public class Regedit {

    /**
     * The singleton is created eagerly, so the file is read on the first use of the class.
     */
    private static final Regedit REGEDIT = new Regedit();
    private final File archivo = new File(Conf.PATH_APP_HOME, "regedit.properties");
    private final Properties props = new Properties();

    public boolean accionExportar;
    public boolean accionImprimir = true;
    /**
     * -1 means no layout has been saved.
     */
    public int layoutIndex = -1;

    private Regedit() {
        // A missing file leaves the defaults. An unreadable file is logged and also leaves the
        // defaults.
        if (archivo.exists()) {
            try (InputStream in = new FileInputStream(archivo)) {
                props.load(in);
            } catch (Exception e) {
                Log.e(e);
            }
        }
        accionExportar = Boolean.parseBoolean(props.getProperty("accionExportar", "false"));
        accionImprimir = Boolean.parseBoolean(props.getProperty("accionImprimir", "true"));
        // A stored value that is not an integer makes parseInt throw from the constructor.
        layoutIndex = Integer.parseInt(props.getProperty("layoutIndex", "-1"));
    }

    public static Regedit get() {
        return REGEDIT;
    }

    private void set(String key, String value) {
        // A null value removes the key, so the matching getter returns null, or its default.
        if (value == null) props.remove(key);
        else props.setProperty(key, value);
    }

    public String macAddr() {
        return props.getProperty("macAddr");
    }
    public String macAddr(String defaultVal) {
        return props.getProperty("macAddr", defaultVal);
    }
    public void setMacAddr(String macAddr) {
        set("macAddr", macAddr);
    }

    public String ifaceAddr() {
        return props.getProperty("ifaceAddr");
    }
    public void setIfaceAddr(String ifaceAddr) {
        set("ifaceAddr", ifaceAddr);
    }

    /** Licencia cifrada con Cifrar, como la entrega el servidor. */
    public String licencia() {
        return props.getProperty("licencia");
    }
    public void setLicencia(String licencia) {
        set("licencia", licencia);
    }

    public boolean tutorialVisto() {
        // An absent key gives parseBoolean(null), which is false.
        return Boolean.parseBoolean(props.getProperty("tutorialVisto"));
    }
    public void setTutorialVisto(boolean visto) {
        set("tutorialVisto", String.valueOf(visto));
    }

    public void guardar() {
        set("accionExportar", String.valueOf(accionExportar));
        set("accionImprimir", String.valueOf(accionImprimir));
        set("layoutIndex", String.valueOf(layoutIndex));
        // This writes every property, including those set through setters, replacing the file's
        // earlier content.
        try (OutputStream out = new FileOutputStream(Archivo.file(archivo))) {
            props.store(out, Conf.APP_NAME);
        } catch (Exception e) {
            Log.e(e);
        }
    }
}

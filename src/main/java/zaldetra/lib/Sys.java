/*
 * System-level helpers. They look up network interfaces and format their MAC addresses as
 * colon-separated uppercase hex, and they check whether a MAC is still present on this machine.
 * They also create folders, move files into the freedesktop trash and open URLs in the desktop
 * browser. Interface lookups throw when the network API fails, while trash and browser failures
 * are only logged, the trash one also returning false.
 */
package zaldetra.lib;

import java.awt.Desktop;
import java.io.File;
import java.net.NetworkInterface;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import juno.util.Util;

public class Sys {

    public static NetworkInterface iface(String name) throws Exception {
        // A null or empty name returns null instead of asking the system.
        return Util.isNotEmpty(name) ? NetworkInterface.getByName(name) : null;
    }

    /** La primera interfaz que tiene direccion fisica. */
    public static NetworkInterface ifaceAny() throws Exception {
        for (NetworkInterface iface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            // Loopback interfaces and interfaces without a hardware address are skipped, and the
            // method throws when none is left.
            if (!iface.isLoopback() && iface.getHardwareAddress() != null) {
                return iface;
            }
        }
        throw new Exception("No network interface with a MAC address");
    }

    public static String fMacAddr(NetworkInterface iface) throws Exception {
        byte[] mac = iface.getHardwareAddress();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; mac != null && i < mac.length; i++) {
            // Each byte becomes two uppercase hex digits joined by colons, so bytes 0x0A, 0x1B
            // give "0A:1B" and a byte of -1 gives "FF". A null address gives "".
            sb.append(i > 0 ? ":" : "").append(String.format("%02X", mac[i]));
        }
        return sb.toString();
    }

    /** Verdadero si la interfaz, o alguna otra, tiene todavia esa MAC. */
    public static boolean valid_macaddr(String iface, String mac) throws Exception {
        for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            // The comparison ignores case, so "0a:1b" matches the formatted "0A:1B". Interfaces
            // without a hardware address are never compared.
            if (n.getHardwareAddress() != null && fMacAddr(n).equalsIgnoreCase(mac)) {
                return true;
            }
        }
        return false;
    }

    public static void mkdirs(File path) {
        if (!path.exists()) path.mkdirs();
    }

    /**
     * Mueve el archivo a la papelera del usuario (Trash de freedesktop).
     */
    public static boolean moveToTrash(File file) {
        File trash = new File(Archivo.userHome(), ".local/share/Trash");
        // The info file below is named after dest, not after the original file, so the entry in
        // files and its .trashinfo share one name.
        File dest = Archivo.newFileIfExists(Archivo.path(trash, "files").getPath(), file.getName());
        try {
            // The info file is written before the move. If writing fails, the method returns false
            // and the file stays where it was.
            Archivo.write(Archivo.file(trash, "info", dest.getName() + ".trashinfo"), "[Trash Info]\nPath="
                    + file.getAbsolutePath() + "\nDeletionDate="
                    + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()) + "\n");
        } catch (Exception e) {
            Log.e(e);
            return false;
        }
        // The result is the outcome of the rename itself.
        return file.renameTo(dest);
    }

    public static void openUrl(String url) {
        try {
            // Failures such as a malformed URL or a desktop without browse support are only
            // logged.
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception e) {
            Log.e(e);
        }
    }
}

package zaldetra.lib;

import juno.util.Util;

import zaldetra.model.Regedit;

/**
 * Revisa la licencia guardada: activa solo si, descifrada con Cifrar, es para esta MAC.
 * Aqui no se crea ninguna llave; la da el servidor al activar.
 */
public class KeyGen {

    private static final KeyGen KEY_GEN = new KeyGen();
    private boolean activa;

    public static KeyGen get() {
        return KEY_GEN;
    }

    public void generarLlave(String macAddr) throws Exception {
        activa = false;
        String licencia = Regedit.get().licencia();
        if (Util.isBlank(licencia) || Util.isBlank(macAddr)) return;
        String llave = Cifrar.descifrar(licencia, "");
        activa = llave.startsWith(macAddr + ",");
    }

    public boolean llave_activa() {
        return activa;
    }
}

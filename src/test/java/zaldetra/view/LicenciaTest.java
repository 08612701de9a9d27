/*
 * Checks two cases where no license becomes active. In the first, a LicenciaServer on port 18088
 * rejects the key entered in AcercaDeDialog, the rejection message is shown and no license is
 * stored. In the second, a license encrypted for one MAC address is not active under another.
 */
package zaldetra.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.LicenciaServer;
import zaldetra.Pruebas;
import zaldetra.lib.Cifrar;
import zaldetra.lib.KeyGen;
import zaldetra.model.Regedit;

public class LicenciaTest {

    @Test
    public void laActivacionRechazadaSeMuestraYNoActiva() throws Exception {
        HttpServer servidor = LicenciaServer.start(18088);
        try {
            Regedit.get().setLicencia(null);
            AcercaDeDialog acerca = new AcercaDeDialog(null, false);
            acerca.txtLicencia.setText("ABCD-1234");
            acerca.txtCorreo.setText("yo@mail.example");

            // The reply is handled after this call, so the test waits for the message dialog that
            // the Pruebas timer records.
            acerca.aceptar();

            Pruebas.esperar("respuesta del servidor", () -> Pruebas.vistos.contains("Licencia no valida"));
            assertNull(Regedit.get().licencia());
            // The key is regenerated for this machine before the check, with no license stored.
            KeyGen.get().generarLlave(Regedit.get().macAddr());
            assertFalse(KeyGen.get().llave_activa());
        } finally {
            servidor.stop(0);
        }
    }

    @Test
    public void unaLicenciaDeOtraMacNoEstaActiva() throws Exception {
        // The stored text names MAC ...:99, but the key is generated for ...:01.
        Regedit.get().setLicencia(Cifrar.cifrar("02:00:00:00:00:99,b,", ""));
        KeyGen.get().generarLlave("02:00:00:00:00:01");
        assertFalse(KeyGen.get().llave_activa());
        // Cleared so that later tests start with no license.
        Regedit.get().setLicencia(null);
    }
}

/*
 * Shows the activation state and sends activation on a background thread. The button handler
 * copies the fields on the event thread and runs the request and the license update through
 * Utils.execute. It then returns to the event thread to re-enable the button, refresh the status
 * and show the reply.
 */
package zaldetra.view;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.json.JSONObject;

import restlight.ResponseBody;

import zaldetra.apirest.Route;
import zaldetra.config.Conf;
import zaldetra.lang.Lang;
import zaldetra.lib.KeyGen;
import zaldetra.lib.Log;
import zaldetra.lib.Utils;
import zaldetra.model.Regedit;

/**
 * Acerca de: version, estado de la licencia y el formulario de activacion,
 * que manda licencia y correo a Route.activar y muestra la respuesta del servidor.
 */
public class AcercaDeDialog extends Dialogo {

    final JTextField txtLicencia = new JTextField(24);
    final JTextField txtCorreo = new JTextField(24);
    final JCheckBox chkPromociones = new JCheckBox(Lang.get("acerca.promociones"), true);
    final JLabel lblEstado = new JLabel();
    JButton btnActivar;

    public AcercaDeDialog(Frame parent, boolean modal) {
        super(parent, modal);
        setTitle(Lang.get("acerca.titulo"));
        JPanel p = new JPanel(new GridBagLayout());
        // fila places rows in call order, so these calls fix the row order.
        fila(p, null, new JLabel(Conf.APP_NAME + " " + Conf.APP_VERSION));
        fila(p, "acerca.estado", lblEstado);
        fila(p, "acerca.licencia", txtLicencia);
        fila(p, "acerca.correo", txtCorreo);
        fila(p, null, chkPromociones);
        add(p);
        JPanel barra = botones("acerca.activar", true);
        // botones adds the accept button first, so component 0 is the button labeled
        // acerca.activar.
        btnActivar = (JButton) barra.getComponent(0);
        add(barra, BorderLayout.SOUTH);
        estado();
    }

    private void estado() {
        // Reads the key state on each call, so calling it after activation shows the new status.
        lblEstado.setText(Lang.get(KeyGen.get().llave_activa() ? "acerca.activa" : "acerca.inactiva"));
    }

    /** Activa en segundo plano; el dialogo sigue abierto para mostrar la respuesta. */
    @Override
    protected void aceptar() {
        // Fields are read here on the event thread; the background task uses only these copies.
        final String licencia = txtLicencia.getText();
        final String correo = txtCorreo.getText();
        final boolean promociones = chkPromociones.isSelected();
        // Stays disabled until the reply is shown, so requests cannot overlap.
        btnActivar.setEnabled(false);
        Utils.execute(() -> {
            String mensaje;
            try (ResponseBody response = Route.getRoute().activar(licencia, correo, promociones).execute()) {
                JSONObject json = new JSONObject(response.string());
                // Uses the reply's message, or the HTTP status code when it has none.
                mensaje = json.optString("message", String.valueOf(response.code));
                // Any 2xx status counts as success, e.g. 201 / 100 is 2. The server's licencia, or
                // the trimmed input, is then saved and a key generated from the MAC address.
                if (response.code / 100 == 2) {
                    Regedit regedit = Regedit.get();
                    regedit.setLicencia(json.optString("licencia", licencia.trim()));
                    regedit.guardar();
                    KeyGen.get().generarLlave(regedit.macAddr());
                }
            } catch (Exception e) {
                // Network failures and replies that are not JSON both land here, and the exception
                // message is shown instead.
                Log.e(e);
                mensaje = e.getMessage();
            }
            final String texto = mensaje;
            SwingUtilities.invokeLater(() -> {
                btnActivar.setEnabled(true);
                estado();
                JOptionPane.showMessageDialog(this, texto, Lang.get("acerca.titulo"), JOptionPane.INFORMATION_MESSAGE);
            });
        });
    }

    public static void mostrarAcercaDe() {
        // With no owner, showDialog(null) centers the dialog on screen and blocks until it closes.
        new AcercaDeDialog(null, true).showDialog(null);
    }
}

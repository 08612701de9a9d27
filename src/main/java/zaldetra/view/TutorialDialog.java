/*
 * Shows a modal first-run help dialog with localized title and text and one accept button, and
 * records the fact that it was seen in the Regedit settings so that later calls skip it.
 */
package zaldetra.view;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import zaldetra.lang.Lang;
import zaldetra.model.Regedit;

/**
 * Ayuda del primer uso: los pasos para cortar etiquetas. Se muestra una sola vez.
 */
public class TutorialDialog extends Dialogo {

    public TutorialDialog(Frame parent, boolean modal) {
        super(parent, modal);
        setTitle(Lang.get("tutorial.titulo"));
        JLabel texto = new JLabel(Lang.get("tutorial.texto"));
        texto.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        add(texto);
        add(botones("aceptar", false), BorderLayout.SOUTH);
    }

    public static void mostrarTutorial() {
        Regedit regedit = Regedit.get();
        // Returns before building anything once the flag is set, so the dialog is shown until the
        // first run that reaches the lines below.
        if (regedit.tutorialVisto()) return;
        new TutorialDialog(null, true).showDialog(null);
        // The flag is set and saved only after showDialog returns, so it is never recorded as seen
        // before the dialog has been shown.
        regedit.setTutorialVisto(true);
        regedit.guardar();
    }
}

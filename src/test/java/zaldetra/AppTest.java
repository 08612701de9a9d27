/*
 * End-to-end startup test. It clears the templates, removes the license and marks the tutorial as
 * unseen, then runs App.main. It expects the main window to appear, the about dialog to be the
 * first dialog closed, the tutorial to be shown and marked as seen, and the license key to be
 * inactive.
 */
package zaldetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.EventQueue;
import java.util.Collections;

import org.junit.Test;

import zaldetra.lib.KeyGen;
import zaldetra.model.PdfTemplate;
import zaldetra.model.Regedit;
import zaldetra.view.MainFrame;

public class AppTest {

    @Test
    public void arrancaDetrasDeLaLicenciaYMuestraElTutorial() throws Exception {
        PdfTemplate.write(Collections.emptyList());
        Regedit.get().setLicencia(null);
        Regedit.get().setTutorialVisto(false);
        // Touching Pruebas loads it, which starts its timer that answers and records every dialog
        // App.main opens.
        Pruebas.vistos.clear();
        // Cleared so that the wait below only passes for a window opened by this run.
        MainFrame.instance = null;

        App.main(new String[0]);

        Pruebas.esperar("ventana principal", () -> MainFrame.instance != null && MainFrame.instance.isShowing());
        // The tutorial is marked as seen once its dialog has closed, after Pruebas records it.
        Pruebas.esperar("tutorial", () -> Pruebas.vistos.contains("TutorialDialog") && Regedit.get().tutorialVisto());
        // Index 0 is the first dialog the timer closed, so the about dialog must come before the
        // tutorial.
        assertEquals("AcercaDeDialog", Pruebas.vistos.get(0));
        assertFalse(KeyGen.get().llave_activa());
        assertFalse(Regedit.get().macAddr().isEmpty());
        // Disposed on the EDT so that the window does not stay open for later tests.
        EventQueue.invokeAndWait(() -> MainFrame.instance.dispose());
    }
}

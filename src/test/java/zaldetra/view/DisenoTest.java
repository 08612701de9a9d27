/*
 * Tests the design view. Opening a two-page PDF must load two pages. A template without cuts must
 * get one cut covering the whole 288 x 432 page, saved at once. An unsupported file must throw and
 * leave the view as it was. Each edit to the frame's nodes, such as duplicating a cut, adding an
 * image or removing both, must be in the saved template when it is read right after.
 */
package zaldetra.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import java.awt.EventQueue;
import java.io.File;

import org.junit.Test;

import zaldetra.Pruebas;
import zaldetra.model.PdfCut;
import zaldetra.model.PdfTemplate;
import zaldetra.swing.PDPanelView;

public class DisenoTest {

    @Test
    public void abrePdfEnLaVistaConElCortePorDefecto() throws Exception {
        File dir = Pruebas.carpeta("abrir");
        MainFrame frame = Pruebas.ventana(Pruebas.plantilla("Abrir", dir));
        PDPanelView vista = Pruebas.buscar(frame.getContentPane(), PDPanelView.class);

        frame.setFile(Pruebas.pdf(new File(dir, "dos.pdf"), 2));

        assertEquals(2, vista.pages().size());
        PdfCut corte = frame.getTemplateSelected().cuts.get(0);
        // The default cut takes the page size: 288 x 432 points.
        assertEquals(288f, corte.width, 0);
        assertEquals(432f, corte.height, 0);
        // read() with no argument reads the saved templates, so this shows that the default cut
        // was stored.
        assertEquals(1, PdfTemplate.read().get(0).cuts.size());

        File doc = new File(dir, "nota.doc");
        // The .doc file is never created; its extension alone must make setFile throw.
        assertThrows(Exception.class, () -> frame.setFile(doc));
        // The two pages loaded before are still there after the failed open.
        assertEquals(2, vista.pages().size());
        EventQueue.invokeAndWait(frame::dispose);
    }

    @Test
    public void losCambiosDelModeloSeGuardanEnLaPlantilla() throws Exception {
        File dir = Pruebas.carpeta("modelo");
        MainFrame frame = Pruebas.ventana(Pruebas.plantilla("Modelo", dir));
        PDPanelView vista = Pruebas.buscar(frame.getContentPane(), PDPanelView.class);
        frame.setFile(Pruebas.pdf(new File(dir, "una.pdf"), 1));

        // The copy is placed below the original, so with the one-page cut of height 432 it starts
        // at y 432.
        EventQueue.invokeAndWait(() -> vista.duplicateCutDown(frame.nodes.cuts.get(0)));
        assertEquals(432f, PdfTemplate.read().get(0).cuts.get(1).y, 0);

        // Opening a PNG adds it to the template as an image.
        frame.setFile(Pruebas.png(new File(dir, "logo.png")));
        assertEquals(1, PdfTemplate.read().get(0).images.size());

        // Removals are made on the EDT, and the saved template is read right after.
        EventQueue.invokeAndWait(() -> {
            frame.nodes.cuts.remove(0);
            frame.nodes.images.remove(0);
        });
        PdfTemplate guardada = PdfTemplate.read().get(0);
        assertEquals(1, guardada.cuts.size());
        // The cut that remains is the copy at y 432, so index 0 was the original.
        assertEquals(432f, guardada.cuts.get(0).y, 0);
        assertTrue(guardada.images.isEmpty());
        EventQueue.invokeAndWait(frame::dispose);
    }
}

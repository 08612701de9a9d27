/*
 * Checks PdfTemplate's JSON round trip and its file rules. The first test sets non-default values
 * in every kind of field, including ZPL settings, a cut and an image with position and opacity. It
 * writes a one-item list to a file and expects the same values when reading it back. The second
 * test checks which extensions and names are accepted and how changeExt renames a file.
 */
package zaldetra.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;

import org.junit.Test;

import zaldetra.Pruebas;

public class PdfTemplateTest {

    @Test
    public void guardaYLeeConCortesEImagenes() throws Exception {
        File dir = Pruebas.carpeta("plantilla");
        PdfTemplate t = Pruebas.plantilla("Etiquetas", dir);
        // Each value differs from a new template, so a field that is not saved or not read shows
        // up as a mismatch.
        t.paguinaInicio = 2;
        t.paguinaFin = 3;
        t.impresora = "PDF";
        t.isUnzip = true;
        t.postProccesingFieAction = 1;
        t.zpl.dpmm = 12;
        t.zpl.ancho = 2;
        t.cuts.add(new PdfCut(1, 2, 30, 40));
        // A real PNG on disk backs the image, with size 20 x 10.
        PdfImg img = new PdfImg(Pruebas.png(new File(dir, "logo.png")), 20, 10);
        img.x = 5;
        img.opacidad = 0.5f;
        t.images.add(img);
        File json = new File(dir, "p.json");

        PdfTemplate.write(Collections.singletonList(t), json);
        PdfTemplate r = PdfTemplate.read(json).get(0);

        assertEquals("Etiquetas", r.nombre);
        assertEquals(dir.getPath(), r.rutaArchivo);
        assertEquals(2, r.paguinaInicio);
        assertEquals(3, r.paguinaFin);
        assertEquals("PDF", r.impresora);
        assertTrue(r.isUnzip);
        assertEquals(1, r.postProccesingFieAction);
        assertEquals(12, r.zpl.dpmm);
        assertEquals(2f, r.zpl.ancho, 0);
        // Cuts and images are compared through their bounds rectangles and their fields, not as
        // objects.
        assertEquals(t.cuts.get(0).bounds(), r.cuts.get(0).bounds());
        assertEquals(img.bounds(), r.images.get(0).bounds());
        assertEquals(img.ruta, r.images.get(0).ruta);
        assertEquals(0.5f, r.images.get(0).opacidad, 0);
    }

    @Test
    public void reglasDeArchivos() throws Exception {
        PdfTemplate t = new PdfTemplate();
        // pdf, txt and zpl pass; zip, doc and bak are rejected on the next line.
        assertTrue(t.validExt("pdf") && t.validExt("txt") && t.validExt("zpl"));
        assertFalse(t.validExt("zip") || t.validExt("doc") || t.validExt("bak"));

        assertTrue(t.validLookFileName(new File("etiqueta.pdf")));
        // Names that start with a dot or a tilde are refused even with a valid extension.
        assertFalse(t.validLookFileName(new File(".etiqueta.pdf")));
        assertFalse(t.validLookFileName(new File("~etiqueta.pdf")));

        File dir = Pruebas.carpeta("ext");
        File txt = new File(dir, "a.txt");
        assertTrue(txt.createNewFile());
        // changeExt appends ".bak" and moves the file: a.txt becomes a.txt.bak and a.txt no longer
        // exists.
        File bak = t.changeExt(txt);
        assertEquals("a.txt.bak", bak.getName());
        assertTrue(bak.isFile() && !txt.exists());
        // Called again on the now-missing a.txt, it returns the same File it was given.
        assertEquals(txt, t.changeExt(txt));
    }
}

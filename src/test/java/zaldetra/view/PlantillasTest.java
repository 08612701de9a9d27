/*
 * Round-trips templates through the export and import dialogs. Two saved templates are exported to
 * a JSON file picked in the chooser. The saved template file is then deleted. Importing that JSON
 * must restore both, in their original order.
 */
package zaldetra.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import zaldetra.Pruebas;
import zaldetra.model.PdfTemplate;

public class PlantillasTest {

    @Test
    public void exportaEImportaEnUnaCasaNueva() throws Exception {
        File dir = Pruebas.carpeta("exportar");
        PdfTemplate.write(Arrays.asList(Pruebas.plantilla("A", dir), Pruebas.plantilla("B", dir)));
        File archivo = new File(dir, "plantillas.json");

        ExportPlantillaDialog exportar = new ExportPlantillaDialog(null, false);
        exportar.chooser.setSelectedFile(archivo);
        // approveSelection acts as if the approve button were pressed, without showing the
        // chooser.
        exportar.chooser.approveSelection();
        assertTrue(archivo.isFile());

        // The saved templates are removed, so the import starts from an empty store.
        assertTrue(PdfTemplate.ARCHIVO.delete());
        ImportPlantillaDialog importar = new ImportPlantillaDialog(null, false);
        importar.chooser.setSelectedFile(archivo);
        importar.chooser.approveSelection();

        // aceptado shows that the import dialog completed its approve path.
        assertTrue(importar.aceptado);
        List<PdfTemplate> leidas = PdfTemplate.read();
        assertEquals(2, leidas.size());
        assertEquals("B", leidas.get(1).nombre);
    }
}

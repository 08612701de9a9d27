package zaldetra.lib.pdf;

import java.io.File;

import zaldetra.config.Conf;
import zaldetra.lib.Archivo;
import zaldetra.model.PdfTemplate;

/**
 * Guarda las piezas en un PDF dentro de la carpeta con el nombre de la plantilla.
 */
public class PdfFileDoc extends PdfDoc {

    public PdfFileDoc(PdfTemplate template) {
        super(template);
    }

    @Override
    protected boolean guardar() throws Exception {
        File carpeta = Archivo.path(Conf.PATH_APP_HOME, template.nombre);
        piezas.save(Archivo.newFileIfExists(carpeta.getPath(), Archivo.basename(template.pdfFileCache), "pdf"));
        return piezas.getNumberOfPages() > 0;
    }
}

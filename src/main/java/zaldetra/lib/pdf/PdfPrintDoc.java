/*
 * Sends all the cut pieces as one print job, named after the template, to the print service whose
 * name equals the template's printer name. When no service matches, it logs the name in debug mode
 * and returns false.
 */
package zaldetra.lib.pdf;

import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.apache.pdfbox.printing.PDFPageable;

import zaldetra.lib.Log;
import zaldetra.model.PdfTemplate;

/**
 * Manda las piezas a la impresora que nombra la plantilla.
 */
public class PdfPrintDoc extends PdfDoc {

    public PdfPrintDoc(PdfTemplate template) {
        super(template);
    }

    @Override
    protected boolean guardar() throws Exception {
        for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
            // The name must match exactly, including case.
            if (service.getName().equals(template.impresora)) {
                PrinterJob job = PrinterJob.getPrinterJob();
                job.setPrintService(service);
                job.setJobName(template.nombre);
                job.setPageable(new PDFPageable(piezas));
                job.print();
                return true;
            }
        }
        // This message appears only in debug mode, so a missing printer otherwise shows up only as
        // the false result.
        Log.d("Printer '%s' not found", template.impresora);
        return false;
    }
}

/*
 * Cuts PDF pages into pieces. Each page in the list is imported once as a form, then drawn once
 * per cut onto a new page the size of that cut, shifted so that only the cut's region shows. Every
 * template image is then drawn over the piece with its opacity. All pieces collect in one
 * document, which the subclass's guardar saves or prints and close releases. Converted images are
 * cached per PdfImg, so an image repeated on many pieces is embedded once.
 */
package zaldetra.lib.pdf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.multipdf.LayerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.util.Matrix;

import zaldetra.model.PdfCut;
import zaldetra.model.PdfImg;
import zaldetra.model.PdfTemplate;

/**
 * El corte, en un solo lugar: cada corte de cada pagina da una pieza (su propia pagina,
 * del tamaño del corte) con las imagenes de la plantilla encima. Las subclases deciden
 * que hacer con las piezas.
 */
public abstract class PdfDoc implements AutoCloseable {

    protected final PdfTemplate template;
    /**
     * This object owns the document and only close releases it, so callers should open PdfDoc with
     * try-with-resources.
     */
    protected final PDDocument piezas = new PDDocument();
    /**
     * PdfImg has no equals or hashCode of its own, so entries are keyed by object identity.
     */
    private final Map<PdfImg, PDImageXObject> imagenes = new HashMap<>();

    public PdfDoc(PdfTemplate template) {
        this.template = template;
    }

    public boolean cutPagesAndSave(List<PDPage> pages) throws Exception {
        LayerUtility layer = new LayerUtility(piezas);
        for (PDPage page : pages) {
            // The pages must belong to template.pdfDocCache, which therefore has to be loaded
            // beforehand.
            PDFormXObject form = layer.importPageAsForm(template.pdfDocCache, page);
            PDRectangle box = page.getCropBox();
            for (PdfCut cut : template.cuts) {
                // The piece's size in PDF points equals the cut's width and height.
                PDPage pieza = new PDPage(new PDRectangle(cut.width, cut.height));
                piezas.addPage(pieza);
                try (PDPageContentStream cs = new PDPageContentStream(piezas, pieza)) {
                    cs.saveGraphicsState();
                    // Cuts are measured from the page top, while PDF draws from the bottom left.
                    // On a 792-point-high page, a cut at y 100 with height 200 shifts by 100 + 200
                    // - 792 = -492, so its region from 492 to 692 lands at 0 to 200.
                    cs.transform(Matrix.getTranslateInstance(-cut.x, cut.y + cut.height - box.getHeight()));
                    cs.drawForm(form);
                    // Restoring here keeps the page shift from moving the images drawn next.
                    cs.restoreGraphicsState();
                    for (PdfImg img : template.images) {
                        PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
                        gs.setNonStrokingAlphaConstant(img.opacidad);
                        cs.saveGraphicsState();
                        cs.setGraphicsStateParameters(gs);
                        cs.drawImage(imagen(img),
                                img.x, cut.height - img.y - img.height, img.width, img.height);
                        cs.restoreGraphicsState();
                    }
                }
            }
        }
        // guardar is called even when the list held no pages, leaving the result to the subclass.
        return guardar();
    }

    private PDImageXObject imagen(PdfImg img) throws Exception {
        if (!imagenes.containsKey(img)) {
            // The image file is read and converted only the first time this PdfImg is drawn in
            // this document.
            imagenes.put(img, LosslessFactory.createFromImage(piezas, img.imagen()));
        }
        return imagenes.get(img);
    }

    protected abstract boolean guardar() throws Exception;

    @Override
    public void close() throws Exception {
        piezas.close();
    }
}

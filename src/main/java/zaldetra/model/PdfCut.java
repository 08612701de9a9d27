package zaldetra.model;

import org.json.JSONObject;

import zaldetra.swing.PDNodeView;

/**
 * Rectangulo de corte: cada pagina del rango de la plantilla da una pieza por corte.
 */
public class PdfCut extends PDNodeView {

    public PdfCut(float x, float y, float width, float height) {
        super(x, y, width, height);
    }

    public PdfCut(JSONObject json) {
        super(json);
    }
}

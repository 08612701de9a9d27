package zaldetra.model;

import org.json.JSONObject;

import zaldetra.lib.ZplViewer;

/**
 * Ajustes ZPL de la plantilla: densidad (puntos por mm) y tamaño de etiqueta en pulgadas.
 */
public class Zpl {

    public int dpmm = 8;
    public float ancho = 4, alto = 6;

    public Zpl() {
    }

    public Zpl(JSONObject json) {
        dpmm = json.optInt("dpmm", dpmm);
        ancho = (float) json.optDouble("ancho", ancho);
        alto = (float) json.optDouble("alto", alto);
    }

    public JSONObject toJson() {
        return new JSONObject().put("dpmm", dpmm).put("ancho", ancho).put("alto", alto);
    }

    public ZplViewer api() {
        return new ZplViewer(dpmm, ancho, alto);
    }
}

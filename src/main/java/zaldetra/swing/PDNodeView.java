package zaldetra.swing;

import java.awt.geom.Rectangle2D;

import org.json.JSONObject;

/**
 * Un nodo sobre la pagina (corte o imagen): posicion y tamaño en puntos PDF,
 * medidos desde la esquina superior izquierda de la pagina.
 */
public class PDNodeView {

    public float x, y, width, height;

    public PDNodeView(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public PDNodeView(JSONObject json) {
        this((float) json.optDouble("x"), (float) json.optDouble("y"),
                (float) json.optDouble("width"), (float) json.optDouble("height"));
    }

    public Rectangle2D.Float bounds() {
        return new Rectangle2D.Float(x, y, width, height);
    }

    public JSONObject toJson() {
        return new JSONObject().put("x", x).put("y", y).put("width", width).put("height", height);
    }

    @Override
    public String toString() {
        return String.format("%.0f, %.0f  (%.0f x %.0f)", x, y, width, height);
    }
}

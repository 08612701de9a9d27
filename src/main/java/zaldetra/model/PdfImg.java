/*
 * An image drawn over each cut piece, stored as a file path, an opacity and a position. The pixels
 * are read from the path on first use and kept. The JSON form adds the path and the opacity to the
 * position fields.
 */
package zaldetra.model;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import zaldetra.swing.PDNodeView;

/**
 * Imagen que se dibuja sobre cada pieza cortada; x, y son relativos a la esquina
 * superior izquierda de la pieza.
 */
public class PdfImg extends PDNodeView {

    public String ruta;
    /**
     * 1 is fully opaque; PdfDoc uses this value as the constant fill alpha.
     */
    public float opacidad = 1f;
    private BufferedImage imagen;

    public PdfImg(File file, float width, float height) {
        super(0, 0, width, height);
        // A new image starts at the top-left corner of the piece.
        ruta = file.getPath();
    }

    public PdfImg(JSONObject json) {
        super(json);
        ruta = json.optString("ruta");
        // A missing opacity defaults to 1, that is, fully opaque.
        opacidad = (float) json.optDouble("opacidad", 1);
    }

    public BufferedImage imagen() throws IOException {
        if (imagen == null) {
            // ImageIO.read returns null when no reader fits the file. A null result is not cached,
            // so the next call reads the file again.
            imagen = ImageIO.read(new File(ruta));
        }
        return imagen;
    }

    @Override
    public JSONObject toJson() {
        return super.toJson().put("ruta", ruta).put("opacidad", opacidad);
    }

    @Override
    public String toString() {
        return new File(ruta).getName() + "  " + super.toString();
    }
}

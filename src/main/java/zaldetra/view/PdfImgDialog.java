/*
 * Edits one image node's opacity on a 0 to 100 slider and writes it back on accept; cancel leaves
 * the node unchanged.
 */
package zaldetra.view;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JSlider;

import zaldetra.lang.Lang;
import zaldetra.model.PdfImg;

/**
 * Ajustes graficos de una imagen: la opacidad en porcentaje.
 */
public class PdfImgDialog extends Dialogo {

    private PdfImg model;
    final JSlider sldOpacidad = new JSlider(0, 100, 100);

    public PdfImgDialog(Frame parent, boolean modal) {
        super(parent, modal);
        setTitle(Lang.get("imagen.titulo"));
        sldOpacidad.setMajorTickSpacing(25);
        sldOpacidad.setPaintTicks(true);
        sldOpacidad.setPaintLabels(true);
        JPanel p = new JPanel(new GridBagLayout());
        fila(p, "imagen.opacidad", sldOpacidad);
        add(p);
        add(botones("aceptar", true), BorderLayout.SOUTH);
    }

    public void setModel(PdfImg img) {
        model = img;
        // Fraction to rounded percent: 0.456 becomes 46.
        sldOpacidad.setValue(Math.round(img.opacidad * 100));
    }

    @Override
    protected void aceptar() {
        if (model != null) {
            // Percent back to a fraction: 46 becomes 0.46.
            model.opacidad = sldOpacidad.getValue() / 100f;
        }
        super.aceptar();
    }
}

/*
 * Shows a short message in a borderless window near the bottom of a component and closes it after
 * a delay. makeToast only stores the arguments. show builds and places the window on the event
 * dispatch thread, green for SUCCESS and red for ERROR. A single-shot Swing timer disposes it
 * after millis milliseconds.
 */
package zaldetra.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Aviso breve en la parte baja del componente que se cierra solo.
 */
public class Toast {

    public enum Style { SUCCESS, ERROR }

    private final Component parent;
    private final String mensaje;
    private final int millis;
    private final Style style;

    private Toast(Component parent, String mensaje, int millis, Style style) {
        this.parent = parent;
        this.mensaje = mensaje;
        this.millis = millis;
        this.style = style;
    }

    public static Toast makeToast(Component parent, String mensaje, int millis, Style style) {
        return new Toast(parent, mensaje, millis, style);
    }

    public void show() {
        SwingUtilities.invokeLater(() -> {
            Window owner = SwingUtilities.getWindowAncestor(parent);
            JWindow ventana = new JWindow(owner);
            JLabel lbl = new JLabel(mensaje);
            lbl.setOpaque(true);
            lbl.setForeground(Color.WHITE);
            lbl.setBackground(style == Style.SUCCESS ? new Color(46, 125, 50) : new Color(198, 40, 40));
            lbl.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
            ventana.add(lbl);
            ventana.pack();
            // Centered horizontally on the parent with its bottom 40 pixels above the parent's
            // bottom; getLocationOnScreen throws for a component not on screen, so that case
            // centers on the screen.
            if (parent.isShowing()) {
                Point p = parent.getLocationOnScreen();
                ventana.setLocation(p.x + (parent.getWidth() - ventana.getWidth()) / 2,
                        p.y + parent.getHeight() - ventana.getHeight() - 40);
            } else {
                ventana.setLocationRelativeTo(null);
            }
            ventana.setVisible(true);
            Timer timer = new Timer(millis, e -> ventana.dispose());
            // A repeating timer would keep firing after the window is disposed.
            timer.setRepeats(false);
            timer.start();
        });
    }
}

/*
 * Static helpers for the Swing UI. They set the platform look and feel, show message and error
 * dialogs titled with the application name, open file choosers, copy items between lists and list
 * models, and enable or disable whole component trees. The class keeps no state, and a failure to
 * set the look and feel is only logged, so startup carries on.
 */
package zaldetra.lib;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import zaldetra.config.Conf;
import zaldetra.model.PdfTemplate;

public class SwingUtil {

    public static void init() {
        try {
            // If the system look and feel cannot be set, the exception is logged and Swing keeps
            // its default look.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            Log.e(e);
        }
    }

    public static void mostrar_mensaje(Component parent, String msg) {
        JOptionPane.showMessageDialog(parent, msg, Conf.APP_NAME, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void mostrar_error(Component parent, Exception e) {
        Log.e(e);
        // The full stack trace goes to the log, but the dialog shows only the exception message,
        // which may be null.
        JOptionPane.showMessageDialog(parent, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    public static JFileChooser chooser(String dir) {
        return new JFileChooser(dir);
    }

    @SuppressWarnings("unchecked")
    public static void fill(List<?> list, DefaultListModel model) {
        for (Object item : list) {
            model.addElement(item);
        }
    }

    public static List<PdfTemplate> asList(DefaultListModel model) {
        List<PdfTemplate> list = new ArrayList<>();
        for (int i = 0; i < model.getSize(); i++) {
            // Every element must be a PdfTemplate; any other type in the model throws
            // ClassCastException here.
            list.add((PdfTemplate) model.get(i));
        }
        return list;
    }

    /** Habilita o deshabilita el componente y todos sus hijos. */
    public static void enable(Component c, boolean b) {
        c.setEnabled(b);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                // The call recurses into nested containers, so a panel inside a panel is switched
                // too, all the way down.
                enable(child, b);
            }
        }
    }

    public static void frameFocus(JFrame frame) {
        // Restoring the NORMAL state first brings a minimized frame back, so toFront and the focus
        // request have a visible window to act on.
        frame.setState(JFrame.NORMAL);
        frame.toFront();
        frame.requestFocus();
    }
}

package zaldetra.view;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import zaldetra.lang.Lang;

/**
 * Base de los dialogos: showDialog lo muestra y dice si se acepto.
 */
public abstract class Dialogo extends JDialog {

    protected boolean aceptado;

    public Dialogo(Frame parent, boolean modal) {
        super(parent, modal);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /** Modal: vuelve al cerrarse; true cuando se acepto. */
    public boolean showDialog(Component parent) {
        pack();
        setLocationRelativeTo(parent);
        setVisible(true);
        return aceptado;
    }

    /** Las subclases escriben los campos en el modelo y llaman a super.aceptar(). */
    protected void aceptar() {
        aceptado = true;
        dispose();
    }

    /** Barra inferior: boton de aceptar (texto okKey) y, si se pide, cancelar. */
    protected JPanel botones(String okKey, boolean cancelar) {
        JPanel barra = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton(Lang.get(okKey));
        ok.addActionListener(e -> aceptar());
        barra.add(ok);
        if (cancelar) {
            JButton cancel = new JButton(Lang.get("cancelar"));
            cancel.addActionListener(e -> dispose());
            barra.add(cancel);
        }
        getRootPane().setDefaultButton(ok);
        return barra;
    }

    /** Agrega una fila etiqueta / componente a un panel con GridBagLayout. */
    protected static void fila(JPanel p, String key, Component c) {
        GridBagConstraints g = new GridBagConstraints();
        g.gridy = p.getComponentCount() / 2;
        g.anchor = GridBagConstraints.WEST;
        g.insets = new Insets(3, 6, 3, 6);
        p.add(new JLabel(key == null ? "" : Lang.get(key)), g);
        g.gridx = 1;
        g.weightx = 1;
        g.fill = GridBagConstraints.HORIZONTAL;
        p.add(c, g);
    }

    protected static JSpinner spinner(Number valor, Comparable<?> min, Number paso) {
        return new JSpinner(new SpinnerNumberModel(valor, min, null, paso));
    }

    protected static float valor(JSpinner s) {
        return ((Number) s.getValue()).floatValue();
    }

    /** Selecciona el valor en el combo y lo agrega si no estaba. */
    protected static <T> void seleccionar(JComboBox<T> combo, T valor) {
        boolean existe = false;
        for (int i = 0; i < combo.getItemCount(); i++) {
            existe |= combo.getItemAt(i).equals(valor);
        }
        if (!existe) {
            combo.addItem(valor);
        }
        combo.setSelectedItem(valor);
    }
}

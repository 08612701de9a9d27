/*
 * Edits a PdfTemplate: name, folder, page range, printer, dots per millimeter, label size, unzip
 * flag and post-processing action. setTemplateModel copies the template into the controls, and the
 * folder button picks a directory. Accepting writes every control back into the same template
 * object before closing. The constructor loads a new PdfTemplate, so model is set before aceptar
 * can run.
 */
package zaldetra.view;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import zaldetra.lang.Lang;
import zaldetra.lib.SwingUtil;
import zaldetra.model.PdfTemplate;

/**
 * Edita todos los datos de una plantilla.
 */
public class TemplateDialog extends Dialogo {

    private PdfTemplate model;
    final JTextField txtNombre = new JTextField(24);
    final JTextField txtRuta = new JTextField(24);
    /**
     * Start page defaults to 1 and end page to 0, both bounded below by 0 and stepping by 1.
     */
    final JSpinner spnInicio = spinner(1, 0, 1);
    final JSpinner spnFin = spinner(0, 0, 1);
    final JComboBox<String> cmbImpresora = new JComboBox<>();
    /**
     * Fixed dpmm choices; seleccionar appends a stored value that is not among them.
     */
    final JComboBox<Integer> cmbDpmm = new JComboBox<>(new Integer[]{6, 8, 12, 24});
    final JSpinner spnAncho = spinner(0.0, null, 0.1);
    final JSpinner spnAlto = spinner(0.0, null, 0.1);
    final JCheckBox chkUnzip = new JCheckBox(Lang.get("plantilla.descomprimir"));
    final JComboBox<String> cmbAccion = new JComboBox<>(new String[]{
        Lang.get("plantilla.accion_basurero"), Lang.get("plantilla.accion_extension")});

    public TemplateDialog(Frame parent, boolean modal) {
        super(parent, modal);
        setTitle(Lang.get("plantilla.titulo"));
        // Printers are listed once, when the dialog is built.
        for (PrintService ps : PrintServiceLookup.lookupPrintServices(null, null)) {
            cmbImpresora.addItem(ps.getName());
        }
        JButton btnRuta = new JButton("...");
        btnRuta.addActionListener(e -> examinar());
        JPanel ruta = new JPanel(new BorderLayout());
        ruta.add(txtRuta);
        ruta.add(btnRuta, BorderLayout.EAST);

        JPanel p = new JPanel(new GridBagLayout());
        fila(p, "plantilla.nombre", txtNombre);
        fila(p, "plantilla.ruta", ruta);
        fila(p, "plantilla.pag_inicio", spnInicio);
        fila(p, "plantilla.pag_fin", spnFin);
        fila(p, "plantilla.impresora", cmbImpresora);
        fila(p, "plantilla.dpmm", cmbDpmm);
        fila(p, "plantilla.ancho", spnAncho);
        fila(p, "plantilla.alto", spnAlto);
        fila(p, null, chkUnzip);
        fila(p, "plantilla.accion", cmbAccion);
        add(p);
        add(botones("aceptar", true), BorderLayout.SOUTH);
        setTemplateModel(new PdfTemplate());
    }

    /**
     * Opens a directory-only chooser at the current path; cancel leaves the field unchanged.
     */
    void examinar() {
        JFileChooser chooser = SwingUtil.chooser(txtRuta.getText());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            txtRuta.setText(chooser.getSelectedFile().getPath());
        }
    }

    public void setTemplateModel(PdfTemplate t) {
        model = t;
        txtNombre.setText(t.nombre);
        txtRuta.setText(t.rutaArchivo);
        spnInicio.setValue(t.paguinaInicio);
        spnFin.setValue(t.paguinaFin);
        // A stored printer name is selected, and added if not installed; with none stored, the
        // system default printer is chosen when one exists.
        if (t.impresora != null && !t.impresora.isEmpty()) {
            seleccionar(cmbImpresora, t.impresora);
        } else {
            PrintService ps = PrintServiceLookup.lookupDefaultPrintService();
            if (ps != null) cmbImpresora.setSelectedItem(ps.getName());
        }
        seleccionar(cmbDpmm, t.zpl.dpmm);
        spnAncho.setValue((double) t.zpl.ancho);
        spnAlto.setValue((double) t.zpl.alto);
        chkUnzip.setSelected(t.isUnzip);
        // Action 1 selects the second entry; any other value falls back to the first.
        cmbAccion.setSelectedIndex(t.postProccesingFieAction == 1 ? 1 : 0);
    }

    public PdfTemplate getTemplateModel() {
        return model;
    }

    @Override
    protected void aceptar() {
        model.nombre = txtNombre.getText();
        model.rutaArchivo = txtRuta.getText();
        model.paguinaInicio = (int) valor(spnInicio);
        model.paguinaFin = (int) valor(spnFin);
        Object impresora = cmbImpresora.getSelectedItem();
        // With no printers installed nothing is selected, so an empty name is stored.
        model.impresora = impresora == null ? "" : impresora.toString();
        model.zpl.dpmm = (Integer) cmbDpmm.getSelectedItem();
        model.zpl.ancho = valor(spnAncho);
        model.zpl.alto = valor(spnAlto);
        model.isUnzip = chkUnzip.isSelected();
        // Stored as the combo index, matching the mapping in setTemplateModel.
        model.postProccesingFieAction = cmbAccion.getSelectedIndex();
        super.aceptar();
    }
}

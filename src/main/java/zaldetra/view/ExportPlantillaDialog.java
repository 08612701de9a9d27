/*
 * Embeds a save-mode chooser, filtered to JSON, as the dialog body. Its listener fires on both
 * approve and cancel. Approve writes every stored template from PdfTemplate.read() to the chosen
 * file and sets aceptado. Either way the dialog closes, so showDialog reports whether an export
 * happened.
 */
package zaldetra.view;

import java.awt.Frame;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import zaldetra.lang.Lang;
import zaldetra.lib.SwingUtil;
import zaldetra.model.PdfTemplate;

/**
 * Guarda todas las plantillas en el archivo JSON que elija el usuario.
 */
public class ExportPlantillaDialog extends Dialogo {

    final JFileChooser chooser = SwingUtil.chooser(null);

    public ExportPlantillaDialog(Frame parent, boolean modal) {
        super(parent, modal);
        setTitle(Lang.get("MainFrame.menuItemSettingsExport.text"));
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setFileFilter(new FileNameExtensionFilter("JSON", "json"));
        chooser.addActionListener(e -> {
            if (JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand())) {
                PdfTemplate.write(PdfTemplate.read(), chooser.getSelectedFile());
                aceptado = true;
            }
            dispose();
        });
        add(chooser);
    }
}

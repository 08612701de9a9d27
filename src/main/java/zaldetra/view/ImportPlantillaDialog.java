/*
 * Embeds an open-mode chooser filtered to JSON; its listener runs on approve and cancel alike and
 * always closes the dialog.
 */
package zaldetra.view;

import java.awt.Frame;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import zaldetra.lang.Lang;
import zaldetra.lib.SwingUtil;
import zaldetra.model.PdfTemplate;

/**
 * Agrega a las plantillas guardadas las de un archivo JSON exportado.
 */
public class ImportPlantillaDialog extends Dialogo {

    final JFileChooser chooser = SwingUtil.chooser(null);

    public ImportPlantillaDialog(Frame parent, boolean modal) {
        super(parent, modal);
        setTitle(Lang.get("MainFrame.menuItemSettingsImport.text"));
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        chooser.setFileFilter(new FileNameExtensionFilter("JSON", "json"));
        chooser.addActionListener(e -> {
            if (JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand())) {
                List<PdfTemplate> nuevas = PdfTemplate.read(chooser.getSelectedFile());
                // A file that yields no templates only shows a notice and leaves aceptado false.
                if (nuevas.isEmpty()) {
                    SwingUtil.mostrar_mensaje(this, Lang.get("importar.vacio"));
                } else {
                    List<PdfTemplate> guardadas = PdfTemplate.read();
                    // Imported templates are appended after the stored ones and the whole list is
                    // written back; nothing here checks for duplicates, so importing the same file
                    // twice keeps both copies.
                    guardadas.addAll(nuevas);
                    PdfTemplate.write(guardadas);
                    aceptado = true;
                }
            }
            dispose();
        });
        add(chooser);
    }
}

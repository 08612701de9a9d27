/*
 * A drop target that accepts dropped file lists as a copy and passes each file in turn to
 * dropFile. If the data is not a file list, or dropFile throws, the error is logged and the drop
 * is reported as failed. Files handed over before the failure stay handed over.
 */
package zaldetra.swing;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

import zaldetra.lib.Log;

/**
 * Recibe los archivos que se sueltan sobre la ventana y entrega cada uno a dropFile.
 */
public abstract class ArrastreYSuelte extends DropTargetAdapter {

    public abstract void dropFile(File file);

    @Override
    public void drop(DropTargetDropEvent evt) {
        try {
            // The drop has to be accepted before its transfer data can be read.
            evt.acceptDrop(DnDConstants.ACTION_COPY);
            List<?> files = (List<?>) evt.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            for (Object file : files) {
                dropFile((File) file);
            }
            evt.dropComplete(true);
        } catch (Exception e) {
            Log.e(e);
            evt.dropComplete(false);
        }
    }
}

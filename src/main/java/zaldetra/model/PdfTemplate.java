/*
 * One cutting template. It holds the folder watched for incoming files, the page range, the
 * printer, the ZPL settings, the post-processing action, and the cuts and images of the design. A
 * template converts itself to and from JSON, and a list of templates is kept in one JSON file in
 * the app home. leerPdf copies an incoming PDF into the cache and loads it; crearPaguinas renders
 * it, PdfDoc cuts it, and cerrarPdf releases it. It also decides which files the watcher accepts
 * and renames processed ones.
 */
package zaldetra.model;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

import zaldetra.config.Conf;
import zaldetra.lib.Archivo;
import zaldetra.lib.Log;
import zaldetra.lib.WatchFiles;
import zaldetra.swing.PDPanelView;

/**
 * Plantilla de corte: carpeta que vigila, rango de paginas, impresora, ajustes ZPL,
 * accion posterior y los cortes e imagenes del diseño.
 */
public class PdfTemplate implements WatchFiles.OnPath {

    /**
     * Resolved when the class loads, from the app home in Conf.
     */
    public static final File ARCHIVO = new File(Conf.PATH_APP_HOME, "plantillas.json");

    public String nombre = "";
    public String rutaArchivo = Archivo.userHome();
    /**
     * Pages are counted from 1.
     */
    public int paguinaInicio = 1;
    /** 0: hasta la ultima pagina. */
    public int paguinaFin = 0;
    public String impresora = "";
    public Zpl zpl = new Zpl();
    public boolean isUnzip;
    /** 0 mover al basurero, 1 cambiar la extension. */
    public int postProccesingFieAction;
    /**
     * These lists are final because NodesModel edits them in place; replacing them would leave the
     * models on stale lists.
     */
    public final List<PdfCut> cuts = new ArrayList<>();
    public final List<PdfImg> images = new ArrayList<>();

    /**
     * These stay null until leerPdf succeeds, and cerrarPdf sets them back to null.
     */
    public PDDocument pdfDocCache;
    public File pdfFileCache;

    public PdfTemplate() {
    }

    public PdfTemplate(JSONObject json) {
        nombre = json.optString("nombre");
        // A missing key gives the JSON library's default "", not the user's home folder.
        rutaArchivo = json.optString("rutaArchivo");
        paguinaInicio = json.optInt("paguinaInicio", 1);
        paguinaFin = json.optInt("paguinaFin");
        impresora = json.optString("impresora");
        // A missing or non-object "zpl" entry gives the defaults: 8 dpmm on a 4 x 6 label.
        zpl = new Zpl(json.optJSONObject("zpl") == null ? new JSONObject() : json.getJSONObject("zpl"));
        isUnzip = json.optBoolean("isUnzip");
        postProccesingFieAction = json.optInt("postProccesingFieAction");
        JSONArray array = json.optJSONArray("cuts");
        // A missing array leaves the list empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            cuts.add(new PdfCut(array.getJSONObject(i)));
        }
        array = json.optJSONArray("images");
        for (int i = 0; array != null && i < array.length(); i++) {
            images.add(new PdfImg(array.getJSONObject(i)));
        }
    }

    public JSONObject toJson() {
        JSONArray jsonCuts = new JSONArray();
        for (PdfCut cut : cuts) {
            jsonCuts.put(cut.toJson());
        }
        JSONArray jsonImages = new JSONArray();
        for (PdfImg img : images) {
            jsonImages.put(img.toJson());
        }
        // The keys match the ones the JSON constructor reads, so a write and a read bring every
        // field back.
        return new JSONObject().put("nombre", nombre).put("rutaArchivo", rutaArchivo)
                .put("paguinaInicio", paguinaInicio).put("paguinaFin", paguinaFin)
                .put("impresora", impresora).put("zpl", zpl.toJson()).put("isUnzip", isUnzip)
                .put("postProccesingFieAction", postProccesingFieAction)
                .put("cuts", jsonCuts).put("images", jsonImages);
    }

    @Override
    public File getPath() {
        // The watcher registers this folder for the template.
        return new File(rutaArchivo);
    }

    /**
     * Copia el archivo a la cache (asi el original se puede mover) y lo carga.
     */
    public void leerPdf(File pdf) throws Exception {
        // Any earlier document is closed first, so a template holds at most one open PDF.
        cerrarPdf();
        // Processing works on this copy in the cache, so the original can be moved or trashed
        // while the document is open.
        File copia = Archivo.newFileIfExists(Conf.PATH_CACHE.getPath(), pdf.getName());
        Archivo.copy(pdf, copia);
        pdfFileCache = copia;
        // If loading throws, pdfFileCache already points at the copy while pdfDocCache stays null.
        pdfDocCache = PDDocument.load(copia);
    }

    public void cerrarPdf() {
        Archivo.close(pdfDocCache);
        pdfDocCache = null;
        pdfFileCache = null;
    }

    /**
     * Dibuja las paginas en el panel y marca las del rango; sin cortes, el panel
     * puede crear el corte de pagina completa.
     */
    public void crearPaguinas(PDPanelView panel) throws Exception {
        PDFRenderer renderer = new PDFRenderer(pdfDocCache);
        panel.clearPages();
        for (int i = 0; i < pdfDocCache.getNumberOfPages(); i++) {
            // renderImage at its default scale renders at 72 dpi. The panel gets 1-based page
            // numbers.
            BufferedImage imagen = renderer.renderImage(i);
            panel.addPage(i + 1, pdfDocCache.getPage(i), imagen);
        }
        panel.paintBorde(paguinaInicio, paguinaFin);
        if (panel.crear_cut_default && cuts.isEmpty() && pdfDocCache.getNumberOfPages() > 0) {
            // A start page of 0 or less uses the first page; otherwise page N uses index N - 1, so
            // a start page of 3 reads index 2. The default cut covers that page's whole crop box.
            PDRectangle box = pdfDocCache.getPage(Math.max(paguinaInicio, 1) - 1).getCropBox();
            cuts.add(new PdfCut(0, 0, box.getWidth(), box.getHeight()));
            // This tells the panel the cuts changed, so their listeners can react, for example by
            // saving.
            panel.nodosCambiados();
        }
    }

    public boolean validExt(String ext) {
        // The comparison is exact and lowercase; the watcher passes extensions already lowercased.
        return ext.equals("pdf") || ext.equals("txt") || ext.equals("zpl");
    }

    /**
     * Deja fuera los archivos ocultos y los de bloqueo que dejan los editores.
     */
    public boolean validLookFileName(File file) {
        String name = file.getName();
        // For example, ".~lock.report.odt#" and "~$report.docx" are both rejected.
        return !name.startsWith(".") && !name.startsWith("~");
    }

    /**
     * Renombra el archivo con la extension "bak"; si no se puede, devuelve el mismo.
     */
    public File changeExt(File file) {
        // The suffix is added to the full name, so "a.pdf" becomes "a.pdf.bak".
        File renombrado = Archivo.newFileIfExists(file.getParent(), file.getName() + ".bak");
        return file.renameTo(renombrado) ? renombrado : file;
    }

    @Override
    public String toString() {
        return nombre;
    }

    public static List<PdfTemplate> read() {
        return read(ARCHIVO);
    }

    public static List<PdfTemplate> read(File file) {
        List<PdfTemplate> list = new ArrayList<>();
        try {
            String json = Archivo.read(file);
            // A null read result gives an empty list.
            JSONArray array = json == null ? new JSONArray() : new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(new PdfTemplate(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            // On a parse error the exception is logged, and the templates read before it are still
            // returned.
            Log.e(e);
        }
        return list;
    }

    public static void write(List<PdfTemplate> templates) {
        write(templates, ARCHIVO);
    }

    public static void write(List<PdfTemplate> templates, File file) {
        JSONArray array = new JSONArray();
        for (PdfTemplate template : templates) {
            array.put(template.toJson());
        }
        try {
            // The JSON is written indented by two spaces; write failures are only logged.
            Archivo.write(file, array.toString(2));
        } catch (Exception e) {
            Log.e(e);
        }
    }
}

/*
 * File-system helpers for building paths that are created on demand, reading and writing UTF-8
 * text, listing, sorting, deleting and unzipping files. The path and file factories join their
 * arguments with fPath and pass the folder, or the file's parent, to Sys.mkdirs, so computing a
 * location also creates directories. The static folder fields are computed this way at class load,
 * on top of the per-OS bases from appData and userData. Zip extraction picks free names with
 * newFileIfExists and skips entries whose canonical path falls outside the target folder.
 */
package zaldetra.lib;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import juno.util.Util;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.SystemUtils;

import zaldetra.config.Conf;

public class Archivo {

    public static final File appPath = new File(System.getProperty("user.dir"));
    public static final File appDataPath = path(appData(), Conf.APP_NAME);
    public static final File userDataPath = path(userData(), Conf.APP_NAME);
    public static final File appTmpPath = path(System.getProperty("java.io.tmpdir"), Conf.APP_NAME);

    public static File path(File path) {
        Sys.mkdirs(path);
        return path;
    }
    public static File path(String path) {
        return path(new File(path));
    }
    /**
     * A single File or String argument resolves to the more specific overloads; this one is chosen
     * for two or more arguments.
     */
    public static File path(Object... paths) {
        return path(fPath(paths));
    }

    /**
     * Creates only the parent folder, never the file itself.
     */
    public static File file(File file) {
        path(file.getParentFile());
        return file;
    }
    public static File file(String filename) {
        return file(new File(filename));
    }
    public static File file(Object... childs) {
        return file(fPath(childs));
    }

    /**
     * Adds a separator only when the text so far does not already end with one. For example,
     * ("/tmp/", "a", "b") appends /tmp/, then a with no separator, then a separator and b, giving
     * /tmp/a/b on Unix. Each element is converted with toString.
     */
    public static String fPath(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            if (i > 0 && sb.charAt(sb.length()-1) != File.separatorChar)
                sb.append(File.separator);
            sb.append(args[i]);
        }
        return sb.toString();
    }

    /**
     * Returns null instead of throwing when the file does not exist; other read errors still
     * propagate as IOException.
     */
    public static String read(File filename) throws IOException {
        if (!filename.exists()) {
            return null;
        }
        return FileUtils.readFileToString(filename, "UTF-8");
    }
    public static String read(String filename) throws IOException {
        return read(new File(filename));
    }

    /**
     * Maps each byte to the char with the same unsigned value, from 0 to 255, without any charset
     * decoding. For example, byte -23 becomes char 233.
     */
    public static char[] read_chars(File file) throws IOException {
        byte[] bytes = FileUtils.readFileToByteArray(file);
        char[] chars = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            chars[i] = (char) (bytes[i] & 0xFF);
        }
        return chars;
    }

    public static void write(File filename, String contents) throws IOException {
        FileUtils.write(filename, contents, "UTF-8");
    }
    public static void write(String filename, String contents) throws IOException {
        write(new File(filename), contents);
    }

    public static void copy(File src, File dest) throws IOException {
        FileUtils.copyFile(src, dest);
    }

    /**
     * Matches a case-sensitive substring of each name in this one directory only, and returns an
     * empty list if path is not an existing directory.
     */
    public static List<File> findByNameContaining(File path, String substring) {
        List<File> result = new ArrayList<>();
        if (path.exists() && path.isDirectory()) {
            String[] files = path.list();
            for (String fileName : files) {
                if (fileName.contains(substring)) {
                    result.add(new File(path,fileName));
                }
            }
        }
        return result;
    }

    public static String ext(File file) {
        return FilenameUtils.getExtension(file.toString());
    }
    public static String ext(String file) {
        return FilenameUtils.getExtension(file);
    }

    public static String basename(File file) {
        return FilenameUtils.getBaseName(file.toString());
    }
    public static String basename(String file) {
        return FilenameUtils.getBaseName(file);
    }

    /**
     * Returns every entry it handled, including directories. Existing files are not overwritten:
     * each file entry gets a free name from newFileIfExists, so an existing a.txt leads to a
     * 2.txt, while directory entries keep their exact name.
     */
    public static List<File> descomprimirZipEn(File zip, File carpeta) throws IOException {
        if (Log.isDebug()) Log.d("Archivo.descomprimirZipEn : "+carpeta);
        ArrayList<File> result = new ArrayList<>();

        byte[] buffer = new byte[1024*4];
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry salida;
            while ((salida = zis.getNextEntry()) != null) {
                File fichero = salida.isDirectory() ? new File(carpeta, salida.getName()) : newFileIfExists(carpeta.toString(), salida.getName());
                // Skip entries that would land outside the target folder
                if (!fichero.getCanonicalPath().startsWith(carpeta.getCanonicalPath() + File.separator)) {
                    zis.closeEntry();
                    continue;
                }
                if (salida.isDirectory()) {
                    if (Log.isDebug()) Log.d("   Creando carpeta: "+salida.getName());
                    fichero.mkdirs();
                } else if (fichero.getParentFile().exists() || fichero.getParentFile().mkdirs()) {
                    if (Log.isDebug()) Log.d("   Extrayendo: "+salida.getName());
                    try (FileOutputStream fos = new FileOutputStream(fichero)) {
                        int leer;
                        // read returns -1 at the end of the current entry, which ends the copy
                        // loop for that entry.
                        while (0 < (leer = zis.read(buffer))) {
                            fos.write(buffer, 0, leer);
                        }
                    }
                }
                zis.closeEntry();
                result.add(fichero);
            }
        }
        return result;
    }
    /**
     * Unlike the other helpers this is an instance method. It returns the text of the first entry
     * whose name ends in .txt, in any letter case, decoded as UTF-8, or null if there is none.
     */
    public String leerTxtDeZip(File zip) throws IOException {
        if (Log.isDebug()) Log.d("Archivo.leerTxtDeZip("+zip+")");
        byte[] buffer = new byte[1024*4];
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry salida;
            while ((salida = zis.getNextEntry()) != null) {
                String name = salida.getName().toLowerCase();
                if (name.endsWith(".txt")) {
                    ByteArrayOutputStream result = new ByteArrayOutputStream();
                    int leer;
                    while (0 < (leer = zis.read(buffer))) {
                        result.write(buffer, 0, leer);
                    }
                    zis.closeEntry();
                    return new String(result.toByteArray(), "UTF-8");
                }
                zis.closeEntry();
            }
        }
        return null;
    }
    /**
     * Empties the extractor folder first so that leftovers from earlier runs neither cause new
     * entries to be renamed nor get returned. It then returns the first extracted .txt file in
     * entry order, or null.
     */
    public static File descomprimeYObtenTxt(File zip) throws IOException {
        File dest = path(appTmpPath, "extractor");
        borrar(dest.listFiles());
        List<File> files = descomprimirZipEn(zip, dest);
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (name.endsWith(".txt")) {
                return file;
            }
        }
        return null;
    }

    /**
     * Tries name.ext, then name 2.ext, name 3.ext and so on until a name is unused. For example,
     * with report.pdf and report 2.pdf present it returns report 3.pdf. The method only checks for
     * existence and creates nothing.
     */
    public static File newFileIfExists(String dir, String filename, String ext) {
        File ret = new File(dir, String.format("%s.%s", filename, ext));
        if (!ret.exists()) {
            return ret;
        }
        for (int i = 2; i < Integer.MAX_VALUE; i++) {
            ret = new File(dir, String.format("%s %d.%s", filename, i, ext));
            if (!ret.exists()) {
                return ret;
            }
        }
        throw new IllegalStateException("What the...");
    }

    /**
     * A name without an extension gets a plain numeric suffix, so an existing notes becomes notes
     * 2.
     */
    public static File newFileIfExists(String dir, String name) {
        File ret = new File(dir, name);
        if (!ret.exists()) {
            return ret;
        }
        String basename = basename(name);
        String ext = ext(name);
        if (Util.isNotEmpty(ext)) {
            return newFileIfExists(dir, basename, ext);
        }
        for (int i = 2; i < Integer.MAX_VALUE; i++) {
            ret = new File(dir, String.format("%s %d", basename, i));
            if (!ret.exists()) {
                return ret;
            }
        }
        throw new IllegalStateException("What the...");
    }

    /**
     * Deletes folder contents first because File.delete removes only empty directories; the result
     * of each delete is ignored.
     */
    public static void borrar(File file) {
        if (file.isDirectory())
            borrar(file.listFiles());
        if (Log.isDebug()) {
            Log.d("Archivo.borrar(%s)", file);
        }
        file.delete();
    }
    /**
     * A null array, such as listFiles returns for a non-directory, is ignored.
     */
    public static void borrar(File... files) {
        if (files == null) {
            return;
        }
        for (File file : files) {
            borrar(file);
        }
    }
    
    public static void borrar(List<File> files) {
        borrar(files.toArray(new File[0]));
    }

    public static boolean moverBasurero(File file) {
        return Sys.moveToTrash(file);
    }

    /**
     * Sorts in place by last-modified time. asc is compared case-insensitively, and any value
     * other than DESC sorts oldest first. Missing files report time 0, so they come first in
     * ascending order.
     */
    public static void orderByDate(List<File> files, final String asc) {
        final boolean isAsc = asc.toUpperCase().equals("ASC");
        final boolean isDesc = asc.toUpperCase().equals("DESC");
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                if (isAsc) return Long.compare(o1.lastModified(), o2.lastModified());
                if (isDesc) return Long.compare(o2.lastModified(), o1.lastModified());
                return Long.compare(o1.lastModified(), o2.lastModified());
            }
        });
    }

    /**
     * Swallows any exception from close, for use in cleanup paths.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Uses fixed per-OS roots. An unknown OS gets the relative path var, which resolves against
     * the working directory.
     */
    public static String appData() {
        if (SystemUtils.IS_OS_WINDOWS)
            return "C:\\ProgramData";
        if (SystemUtils.IS_OS_LINUX)
            return "/var";
        if (SystemUtils.IS_OS_MAC)
            return "/usr/local/var";
        return "var";
    }

    /**
     * Builds the per-user folder from the given user name rather than from user.home. For example,
     * user u on Linux gives /home/u/.config.
     */
    public static String userData(String you) {
        if (SystemUtils.IS_OS_WINDOWS)
            return "C:\\Users\\"+you+"\\AppData\\Local";
        if (SystemUtils.IS_OS_LINUX)
            return "/home"+File.separator+you+"/.config";
        if (SystemUtils.IS_OS_MAC)
            return "/Users"+File.separator+you+"/Library/Application Support";
        return "var"+File.separator+you;
    }
    public static String userData() {
        return userData(System.getProperty("user.name"));
    }
    public static String userHome() {
        return System.getProperty("user.home");
    }
}

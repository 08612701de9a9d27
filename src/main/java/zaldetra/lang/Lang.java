/*
 * Serves localized strings and icons from one shared instance created when the class loads.
 * Strings come from the zaldetra/lang/string resource bundle, and MessageFormat fills placeholders
 * when arguments are given. Icons are looked up first under a folder named after the user.language
 * property and then under the common image folder. The static helpers delegate to that instance.
 */
package zaldetra.lang;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import zaldetra.lib.Log;

@SuppressWarnings("NonConstantStringShouldBeStringBuffer")
public final class Lang {

    final String language = System.getProperty("user.language");
    final String pack_imgs = "/zaldetra/img/";
    final String pack_imgs_lang = pack_imgs+language+'/';

    private Lang() {
        if (Log.isDebug()) {
            Log.d("Lang.init(language : '%s', pack_imgs : '%s', pack_imgs_lang : '%s')", language, pack_imgs, pack_imgs_lang);
        }
        reload();
    }

    ResourceBundle bundle;
    public void reload() {
        // getBundle chooses the locale file from the JVM default Locale, and calling this again
        // replaces the cached bundle.
        bundle = ResourceBundle.getBundle("zaldetra/lang/string");
    }
    public boolean containsKey(String key) {
        return bundle.containsKey(key);
    }
    public String trans(String key, Object... args) {
        String str = trans(key);
        return MessageFormat.format(str, args);
    }
    /**
     * Throws MissingResourceException for an unknown key; call has first when a key may be absent.
     */
    public String trans(String key) {
        return bundle.getString(key);
    }

    public Icon iconToPack(String name) {
        // With language es and name x.png, this tries /zaldetra/img/es/x.png and then
        // /zaldetra/img/x.png, returning null if neither exists.
        URL src = this.getClass().getResource(pack_imgs_lang+name);
        if (src == null) {
            src = this.getClass().getResource(pack_imgs+name);
        }
        if (src == null) {
            return null;
        }
        return new ImageIcon(src);
    }

    private static final Lang INSTANCE = new Lang();
    public static Lang getLang() {
        return INSTANCE;
    }
    public static String get(String key, Object... args) {
        return getLang().trans(key, args);
    }
    public static String get(String key) {
        return getLang().trans(key);
    }
    public static boolean has(String key) {
        return getLang().containsKey(key);
    }
    public static Icon getIcon(String name) {
        return getLang().iconToPack(name);
    }
}

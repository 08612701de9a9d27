// Small working replacement for the juno library, which no registry serves: only the members this project calls.
package juno.util;

public class Util {
    public static boolean isNull(Object o) {
        return o == null;
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}

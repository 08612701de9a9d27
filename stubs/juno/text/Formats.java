// Small working replacement for the juno library, which no registry serves: only the members this project calls.
package juno.text;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Formats {
    public static String datetime(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }
}

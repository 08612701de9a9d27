// Small working replacement for the restlight library, which no registry serves: ordered header name/value pairs.
package restlight;

import java.util.ArrayList;
import java.util.List;

public class Headers {
    private final List<String> list = new ArrayList<>();

    public static Headers of(String... namesAndValues) {
        if (namesAndValues.length % 2 != 0) throw new IllegalArgumentException("names and values must be pairs");
        Headers h = new Headers();
        for (int i = 0; i < namesAndValues.length; i += 2) h.add(namesAndValues[i], namesAndValues[i + 1]);
        return h;
    }

    public Headers add(String name, String value) {
        list.add(name);
        list.add(value);
        return this;
    }

    public int size() {
        return list.size() / 2;
    }

    public String name(int i) {
        return list.get(i * 2);
    }

    public String value(int i) {
        return list.get(i * 2 + 1);
    }
}

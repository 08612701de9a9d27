// Small working replacement for the restlight library, which no registry serves: holds the stack requests run through.
package restlight;

public class Restlight {
    private static volatile Restlight instance;
    public final HttpUrlStack stack;
    public final int maxThreads;

    public Restlight(HttpUrlStack stack, int maxThreads) {
        this.stack = stack;
        this.maxThreads = maxThreads;
    }

    public static void set(Restlight r) {
        instance = r;
    }

    public static Restlight get() {
        if (instance == null) throw new IllegalStateException("Restlight.set was not called");
        return instance;
    }
}

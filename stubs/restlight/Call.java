// Small working replacement for the restlight library, which no registry serves: a call run on execute().
package restlight;

public interface Call<T> {
    T execute() throws Exception;
}

// Small working replacement for the juno library, which no registry serves: callback used by juno.concurrent.Call.
package juno.concurrent;

public interface Callback<T> {
    void onResponse(T result) throws Exception;

    void onFailure(Exception e);
}

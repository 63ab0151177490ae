package app.network;

/**
 * A reply whose "result" field tells whether the call went through ("ok").
 */
public interface ResultHolder {
    String getResult();
}

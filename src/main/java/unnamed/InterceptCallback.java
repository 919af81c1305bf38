/*
 * A single-method callback, so a lambda can serve as one.
 */
package unnamed;

/**
 * Hears that the AB values of a serve are there; live is true when they are the current ones.
 */
public interface InterceptCallback {

    void onResult(int serveId, boolean live);
}

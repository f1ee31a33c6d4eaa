/*
 * Callback that receives a source string together with a latitude and a longitude.
 */
package app.passport;

public interface PositionListener {

    void onPosition(String source, double latitude, double longitude);
}

/*
 * Empty interface with no methods, so implementing it requires nothing of a class.
 */
package app.passport;

public interface  Marker {}

/*
 * Empty marker interface that declares no methods for its implementers.
 */
package app.log;

public interface Sentinel {

}

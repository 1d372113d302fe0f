/*
 * Callback contract with two notifications, one for a change and one for a reset.
 */
package app.lang2;

public interface ConfigChangeListener {

    void onChanged();

    void onReset();
}

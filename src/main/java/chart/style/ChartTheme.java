/*
 * Marker subtype of ChartSettings that adds no methods of its own.
 */
package chart.style;

public interface ChartTheme extends ChartSettings {
}

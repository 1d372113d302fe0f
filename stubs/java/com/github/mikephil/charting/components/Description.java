/* Stand-in for MPAndroidChart 3.x (not served): the chart's description (not drawn by this stand-in). */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}

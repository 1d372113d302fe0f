/*
 * Declares a chart settings contract as abstract accessors for text, colors, axis limits, grid,
 * legend form, alignment and entries, and implementers supply every value. AppConfigHolder entries
 * are reached by index through getEntryAt, mapped back to an int through getIndexOf, and found
 * from an x,y point through findEntry.
 */
package chart.style;

import android.graphics.DashPathEffect;
import android.graphics.Typeface;

import component.ChartLegend;
import component.ValueFormatter;

import java.util.List;

import renderer.Renderer;

import data.AppConfigHolder;

public interface ChartSettings {
    float getLabelSpacing();

    boolean isGridEnabled();

    List getEntries();

    float getLineWidth();

    boolean isAntiAlias();

    DashPathEffect getDashEffect();

    boolean isVisible();

    int getIndexOf(AppConfigHolder entry);

    ValueFormatter.Callback getValueFormatter();

    int getMaxLabelCount();

    String getTitle();

    float getAxisMinimum();

    /**
     * setRenderer is the only mutator declared here; every other method is a query.
     */
    void setRenderer(Renderer renderer);

    AppConfigHolder getEntryAt(int index);

    float getAxisMaximum();

    int getColorAt(int index);

    boolean isEnabled();

    Renderer getHighlighter();

    AppConfigHolder findEntry(float x, float y);

    int getTextColor(int index);

    float getTextSize();

    ChartLegend.Form getFormatter();

    float getOffset();

    Typeface getTypeface();

    float getGranularity();

    layout.Alignment getAlignment();

    boolean isLabelVisible();
}

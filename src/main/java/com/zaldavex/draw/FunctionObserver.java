/*
 * Gives the drawing module one shared config, reached through the static instance. It holds the
 * app context and the draw style, which starts as DefaultDrawStyle.
 */
package com.zaldavex.draw;

import android.content.Context;

/** Entry point of the drawing module: the app attaches its context and style once at start. */
public class FunctionObserver {
    public static final Builder instance = new Builder();

    public static class Builder {
        private final Config config = new Config();

        public Config getConfig() {
            return config;
        }
    }

    public static class Config {
        private Context context;
        private DrawStyle drawStyle = new DefaultDrawStyle();

        public void attach(Context context) {
            // Keeps the application context, not the given one; the argument must not be null, and
            // getContext returns null until attach runs.
            this.context = context.getApplicationContext();
        }

        public Context getContext() {
            return context;
        }

        public DrawStyle getDrawStyle() {
            return drawStyle;
        }

        public void setDrawStyle(DrawStyle drawStyle) {
            this.drawStyle = drawStyle;
        }
    }
}

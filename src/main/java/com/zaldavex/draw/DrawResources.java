package com.zaldavex.draw;

/** The module's resources, read through the context the app attached. */
public final class DrawResources {
    public static final DrawResources INSTANCE = new DrawResources();

    private DrawResources() {
    }

    public float getDimension(int resId) {
        return FunctionObserver.instance.getConfig().getContext().getResources().getDimension(resId);
    }
}

package app.ui.event;

/** The assets of the user's accounts changed (an order filled, a transfer arrived): lists reload. */
public class AssetChangeEvent {
}

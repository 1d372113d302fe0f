package event

/** Asks the visible market pages to load their data again. */
class ReloadEvent

package event

/** The chart indicator settings were changed. */
class SettingsChangedEvent

package event

/** The user's quote permission changed (for example switched to delayed quotes). */
class QuotePermissionEvent

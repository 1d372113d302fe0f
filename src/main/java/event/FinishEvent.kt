package event

/** Asks the screen whose class has this name to close. */
class FinishEvent(val className: String) {
    val activityName: String get() = className
}

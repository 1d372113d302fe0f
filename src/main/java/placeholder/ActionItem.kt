package placeholder

/** A list row that runs its action when tapped (such as "more orders"). */
class ActionItem(val action: () -> Unit)

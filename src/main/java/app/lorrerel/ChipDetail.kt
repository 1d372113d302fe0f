/*
 * Holds bindable seek bar state and start and end date texts.
 */
package app.lorrerel

import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt

/**
 * Defaults start at zero or null, with fresh observables per instance.
 */
internal data class ChipDetail(
    var seekBarVisibility: ObservableInt = ObservableInt(),
    var seekBarMax: ObservableInt = ObservableInt(),
    var seekBarProgress: ObservableInt = ObservableInt(),
    var dateEnd: ObservableField<String> = ObservableField(),
    var dateStart: ObservableField<String> = ObservableField()
)

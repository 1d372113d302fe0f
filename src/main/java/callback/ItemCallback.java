package callback;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** A row's event handler in the IPO centre lists: takes the row's data (or an event about it). */
public interface ItemCallback extends Function1<Object, Unit> {
}

package placeholder;

/**
 * Final and memberless, so an instance holds no data of its own.
 */
public final class ReservedToken {
}

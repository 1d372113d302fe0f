package placeholder;

/**
 * Final with no members, so equality is plain object identity.
 */
public final class StubMarker {
}

package skin;

/** A kind of view attribute that follows the skin (resolved again when a screen is recreated). */
public interface SkinPlugin {
}

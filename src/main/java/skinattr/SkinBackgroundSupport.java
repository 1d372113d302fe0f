package skinattr;

import skin.SkinPlugin;

/** Backgrounds follow the skin. */
public class SkinBackgroundSupport implements SkinPlugin {
}

package skinattr;

import skin.SkinPlugin;

/** Text colours follow the skin. */
public class SkinTextSupport implements SkinPlugin {
}

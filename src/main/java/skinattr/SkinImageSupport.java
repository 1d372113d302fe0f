package skinattr;

import skin.SkinPlugin;

/** Image sources follow the skin. */
public class SkinImageSupport implements SkinPlugin {
}

package skinattr;

import skin.SkinPlugin;

/** Custom view attributes follow the skin. */
public class SkinAttrSupport implements SkinPlugin {
}

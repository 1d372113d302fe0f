package skinview;

import skin.SkinPlugin;

/** Whole custom views follow the skin. */
public class SkinViewSupport implements SkinPlugin {
}

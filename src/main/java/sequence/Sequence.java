/*
 * Minimal sequence contract: one method returning a raw Iterator over elements.
 */
package sequence;

import java.util.Iterator;

public interface Sequence {
    Iterator iterator();
}

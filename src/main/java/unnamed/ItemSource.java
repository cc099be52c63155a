/*
 * Exposes a list of items together with a count.
 */
package unnamed;

import java.util.List;

public interface ItemSource {
    List getItems();

    int getCount();
}

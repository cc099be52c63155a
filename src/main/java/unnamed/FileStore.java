/*
 * A FileHandle built from a File, adding nothing to it.
 */
package unnamed;

import java.io.File;

public class FileStore extends FileHandle {
    public FileStore(final File file) {
        super(file);
    }
}

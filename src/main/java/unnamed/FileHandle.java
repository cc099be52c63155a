/*
 * Holds the File it was built from.
 */
package unnamed;

import java.io.File;

public class FileHandle {

    protected final File file;

    public FileHandle(final File file) {
        this.file = file;
    }
}

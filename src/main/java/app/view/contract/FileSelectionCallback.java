/*
 * Actions that move or copy a set of file paths, or delete them.
 */
package app.view.contract;

import java.io.File;
import java.util.Set;

public interface FileSelectionCallback {
    public void moveFiles(Set<String> paths, File targetDir, boolean move);
    public void deleteFiles(Set<String> paths);
}

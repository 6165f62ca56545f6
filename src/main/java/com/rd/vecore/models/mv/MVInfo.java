/*
 * What MV playback needs from an unpacked package: the composition file and every file in the
 * package.
 */
package com.rd.vecore.models.mv;

import java.util.List;

/**
 * The files of an unpacked MV package.
 */
public interface MVInfo {
    /**
     * The AE fragment (composition JSON) of the package, or null.
     */
    String getAEFragmentPath();

    /**
     * Absolute paths of all files under the package folder, subfolders included, as MVParser lists
     * them.
     */
    List<String> getFilePaths();
}

// Stand-in for the crosswalk engine's XWalkViewDelegate: only the flag that tells whether the
// engine's native library is loaded.
package org.xwalk.core.internal;

public class XWalkViewDelegate {
    // Set by reflection once the library is loaded outside the delegate (H5Utils.initCrossWalk).
    private static boolean sLibraryLoaded = false;

    public static boolean isLibraryLoaded() {
        return sLibraryLoaded;
    }
}

// Stand-in for the crosswalk engine's (Chromium's) LibraryLoader: one loader a process, bound to the
// process type it was first asked for. Nothing native is loaded here; mLoaded is set by reflection
// (H5Utils.initCrossWalk) once the library was loaded another way.
package org.chromium.base.library_loader;

public class LibraryLoader {
    private static LibraryLoader sInstance;
    private final int mLibraryProcessType;
    private boolean mLoaded = false;

    private LibraryLoader(int libraryProcessType) {
        mLibraryProcessType = libraryProcessType;
    }

    public static synchronized LibraryLoader get(int libraryProcessType) throws ProcessInitException {
        if (sInstance == null) {
            sInstance = new LibraryLoader(libraryProcessType);
        } else if (sInstance.mLibraryProcessType != libraryProcessType) {
            throw new ProcessInitException("library process type " + libraryProcessType
                    + " differs from " + sInstance.mLibraryProcessType);
        }
        return sInstance;
    }
}

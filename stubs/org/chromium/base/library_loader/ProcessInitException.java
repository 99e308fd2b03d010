// Stand-in for the crosswalk engine's (Chromium's) ProcessInitException.
package org.chromium.base.library_loader;

public class ProcessInitException extends Exception {
    public ProcessInitException(String message) {
        super(message);
    }
}

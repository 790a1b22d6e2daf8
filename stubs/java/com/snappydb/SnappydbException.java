// Stand-in for SnappyDB's com.snappydb.SnappydbException (the library's native code cannot load
// here): what every DB call throws on failure.
package com.snappydb;

public class SnappydbException extends Exception {

    public SnappydbException(String message) {
        super(message);
    }

    public SnappydbException(String message, Throwable cause) {
        super(message, cause);
    }
}

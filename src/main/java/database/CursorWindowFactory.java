/*
 * Creates an Android CursorWindow with the given name and size in bytes.
 */
package database;

import android.database.CursorWindow;

public abstract class CursorWindowFactory {
    public static CursorWindow newCursorWindow(String name, long windowSizeBytes) {
        return new CursorWindow(name, windowSizeBytes);
    }
}

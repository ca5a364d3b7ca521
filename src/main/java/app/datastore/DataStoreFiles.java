package app.datastore;

import android.content.Context;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

/**
 * Pliki DataStore w prywatnym katalogu aplikacji.
 */
public abstract class DataStoreFiles {

    /**
     * Zwraca plik DataStore o podanej nazwie w katalogu {@code filesDir/datastore/}.
     */
    public static final File getDataStoreFile(Context context, String fileName) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        // The application context gives the same files directory whichever Context the caller
        // passes in.
        return new File(context.getApplicationContext().getFilesDir(), Intrinsics.stringPlus("datastore/", fileName));
    }
}

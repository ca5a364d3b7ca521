package app.datastore;

import android.content.Context;

import java.io.File;

import w3.k_2;

/**
 * Pliki DataStore w prywatnym katalogu aplikacji.
 */
public abstract class DataStoreFiles {

    /**
     * Zwraca plik DataStore o podanej nazwie w katalogu {@code filesDir/datastore/}.
     */
    public static final File getDataStoreFile(Context context, String fileName) {
        k_2.e(context, "<this>");
        k_2.e(fileName, "fileName");
        // The application context gives the same files directory whichever Context the caller
        // passes in.
        return new File(context.getApplicationContext().getFilesDir(), k_2.k("datastore/", fileName));
    }
}

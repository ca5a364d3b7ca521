/*
 * Turns Android Uris and streams into local file paths or files. getPathFromUri sorts a Uri by
 * kind: a document Uri is handled by its provider authority, tested with the is...Document
 * helpers; otherwise a content Uri is queried, and a file Uri gives its own path. Provider lookups
 * go through queryDataPath, which reads the MediaStore data column of the first matching row.
 * resolveVideoFilePath instead rewrites the Uri path as text and accepts it only if an existing
 * file with a video extension is found. copyToCacheFile copies a stream into the app's cache "db"
 * folder.
 */
package app.gpx.io;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public abstract class UriFileResolver {

    /**
     * Returns the written file, or null if any step throws. An existing file of the same name is
     * overwritten, because append is false. On success it closes both the input and output
     * streams.
     */
    public static File copyToCacheFile(Context context, String filename, InputStream inputStream) {

        File dbFolder = new File(context.getCacheDir(), "db");
        // A failed mkdirs is only logged; the FileOutputStream below then throws, and the method
        // returns null.
        if (!dbFolder.exists()) {
            if (!dbFolder.mkdirs()) {
                Log.d("dbFolder", "Error while creating folder");
            }
        }

        FileOutputStream fos = null;
        try {
            File dbFile = new File(dbFolder, filename);
            fos = new FileOutputStream(dbFile, false);
            byte[] buffer = new byte[1024];
            int nread;

            // Copies in 1024-byte chunks until read reports no more bytes.
            while((nread = inputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, nread);
            }

            inputStream.close();
            fos.close();

            return dbFile;

        } catch(Exception e) {
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }

        return null;
    }

    /**
     * Returns the data column of the first row, or null when the query gives no cursor or no rows.
     * getColumnIndexOrThrow throws when the provider lacks that column, and that exception
     * propagates to the caller. The finally block closes the cursor on every path.
     */
    public static String queryDataPath(Context context, Uri uriParam, String selection, String[] selectionArgs) {

        String result;
        String column = MediaStore.Video.Media.DATA;
        String[] projection = { column };

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query( uriParam, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(column);
                result = cursor.getString(index);
                return result;
            } else {
                return null;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Rewrites the path as text. For example, "/document/primary:Movies/a.mp4" becomes
     * "/storage/primary/Movies/a.mp4". It returns the result only if that file exists and ends in
     * .mp4, .3gp or .avi, with a case-sensitive match. Any exception, such as a Uri with no path,
     * yields null.
     */
    public static String resolveVideoFilePath(Uri uri){
        try {
            String videoPathToReturn = uri.getPath();
            //real path is accessible replacing /document/ by /storage/
            if(videoPathToReturn.contains("/document/"))
                videoPathToReturn = videoPathToReturn.replace("/document/", "/storage/");

            if(videoPathToReturn.contains(":"))
                videoPathToReturn = videoPathToReturn.replace(":", "/");

            File file = new File(videoPathToReturn);
            if(file.exists()){
                String filePathTmp = file.getPath();
                //must be video path
                if(filePathTmp.endsWith(".mp4") || filePathTmp.endsWith(".3gp") || filePathTmp.endsWith(".avi")){
                    return filePathTmp;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

        /**
         * Checks run in a fixed order: document Uris, then content scheme, then file scheme. Any
         * other Uri, an unmatched provider, or any exception gives null.
         */
        public static String getPathFromUri(final Context context, final Uri uri) {
            try {
                // DocumentProvider
                if ( DocumentsContract.isDocumentUri( context, uri ) ) {
                    // ExternalStorageProvider
                    if ( isExternalStorageDocument( uri ) ) {
                        final String docId     = DocumentsContract.getDocumentId( uri );
                        // A document id such as "primary:DCIM/a.gpx" splits into the volume
                        // "primary" and "DCIM/a.gpx", which is appended to the external storage
                        // directory. Ids for other volumes fall through to null.
                        final String[] split   = docId.split( ":" );
                        final String type      = split[0];
                        if ( "primary".equalsIgnoreCase( type ) ) {
                            return Environment.getExternalStorageDirectory() + "/" + split[1];
                        }
                    }
                    // DownloadsProvider
                    else if ( isDownloadsDocument( uri ) ) {

                        Cursor cursor = null;
                        String column = "_display_name";
                        String[] projection = { column };
                        try {
                            cursor = context.getContentResolver().query( uri, projection, null, null,null);
                            // The built path starts with the storage directory, so it is never
                            // empty: any row returns a path under Download named by the display
                            // name. The lookup below runs only when the query gives no row.
                            if ( cursor != null && cursor.moveToFirst() ) {
                                final String fileName = cursor.getString( 0 );
                                final String path = Environment.getExternalStorageDirectory().toString() + "/Download/" + fileName;
                                if ( !TextUtils.isEmpty( path ) ) {
                                    return path;
                                }
                            }
                        } finally {
                            if ( cursor != null )
                                cursor.close();
                        }

                        final String docId = DocumentsContract.getDocumentId( uri );

                        try {
                            // A numeric document id is looked up as a public download. A
                            // non-numeric id makes Long.valueOf throw NumberFormatException, and
                            // the "raw:" prefix is then stripped from the Uri path. For example,
                            // "/document/raw:/storage/x.gpx" gives "/storage/x.gpx".
                            return queryDataPath(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId)), null, null);
                        } catch ( NumberFormatException e ) {
                            return uri.getPath().replaceFirst( "^/document/raw:", "" ).replaceFirst( "^raw:", "" );
                        }

                    }
                    // MediaProvider
                    else if ( isMediaDocument( uri ) ) {
                        final String docId     = DocumentsContract.getDocumentId( uri );
                        // An id such as "image:42" selects the images collection and queries the
                        // row whose _id is "42".
                        final String[] split   = docId.split( ":" );
                        final String type      = split[0];
                        Uri contentUri          = null;
                        if ( "image".equals( type ) ) {
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        } else if ( "video".equals( type ) ) {
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        } else if ( "audio".equals( type ) ) {
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        }
                        final String selection = "_id=?";
                        final String[] selectionArgs = new String[] {
                                split[1]
                        };

                        return queryDataPath(context, contentUri, selection, selectionArgs);
                    }
                }
                // MediaStore (and general)
                else if ( "content".equalsIgnoreCase( uri.getScheme() ) ) {
                    //Return the remote address
                    if ( isGooglePhotosUri( uri ) ) {
                        // For the photos provider, the last path segment is returned as is, with
                        // no query.
                        return uri.getLastPathSegment();
                    }
                    // Any other content Uri is asked directly for its data column.
                    return queryDataPath(context, uri, null, null);
                }
                // File
                else if ( "file".equalsIgnoreCase( uri.getScheme() ) ) {
                    return uri.getPath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is DownloadsProvider.
         */
        public static boolean isDownloadsDocument( Uri uri ) {
            return "com.android.providers.downloads.documents".equals( uri.getAuthority() );
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is ExternalStorageProvider.
         */
        public static boolean isExternalStorageDocument( Uri uri ) {
            return "com.android.externalstorage.documents".equals( uri.getAuthority() );
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is Google Photos.
         */
        public static boolean isGooglePhotosUri( Uri uri ) {
            return "com.google.android.apps.photos.content".equals( uri.getAuthority() );
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is MediaProvider.
         */
        public static boolean isMediaDocument( Uri uri ) {
            return "com.android.providers.media.documents".equals( uri.getAuthority() );
        }

}

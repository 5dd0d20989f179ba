/*
 * Turns a picked media Uri into a file-system path string. For document URIs from the external
 * storage, downloads and media providers it reads the DocumentsContract document id. Other content
 * URIs are resolved through the _data column, and file URIs through the Uri path. Database lookups
 * go through getDataColumn, which queries one column and reads the first row. Unmatched cases
 * return an empty string, and encodeUriString separately trims and percent-encodes a Uri string.
 */
package com.lorrelix.pay.sdk.publish.gallery;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.lorrelix.pay.sdk.library.utils.Logger;

public class GalleryPathUtil {

    /**
     * 检查sd卡是否正确挂载
     */
    public static boolean isExternalStorageMounted() {
        // True only when the storage state is exactly MEDIA_MOUNTED; a read-only mount counts as
        // not mounted.
        return  (Environment.MEDIA_MOUNTED).equals(Environment.getExternalStorageState());
    }

    public static String parseGalleryPath(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            Logger.debug("parseGalleryPath::KITKAT DocumentsContract::authority = " + uri.getAuthority());
            String id = DocumentsContract.getDocumentId(uri);
            Logger.debug("parseGalleryPath::KITKAT DocumentsContract::id = " + id);
            // Document ids look like type:rest, so "image:42" gives type "image" and idArray[1]
            // "42".
            String[] idArray = id.split(":");
            String type = "";
            if (idArray.length > 0) {
                type = idArray[0];
            }
            if (isExternalStorageDocument(uri)) {
                Logger.debug("parseGalleryPath::KITKAT DocumentsContract::isExternalStorageDocument");
                // For "primary:DCIM/a.jpg" this returns the external storage directory plus
                // "/DCIM/a.jpg"; other volumes fall through to the empty result.
                if ("primary".equalsIgnoreCase(type) && idArray.length >= 2) {
                    return Environment.getExternalStorageDirectory() + "/" + idArray[1];
                }
            } else if (isDownloadsDocument(uri)) {
                Logger.debug("parseGalleryPath::KITKAT DocumentsContract::isDownloadsDocument");
                // Newer systems give "raw:" and a path, or "msf:" and a media store id.
                if (id.startsWith("raw:")) {
                    // Drops the four-character "raw:" prefix, so "raw:/storage/x.pdf" becomes
                    // "/storage/x.pdf".
                    return id.substring(4);
                } else if (id.startsWith("msf:")) {
                    // An "msf:" id is looked up by its numeric part in the MediaStore downloads
                    // table, so "msf:17" queries _id 17.
                    return "" + getDataColumn(context, MediaStore.Downloads.EXTERNAL_CONTENT_URI, "_id=?", new String[]{idArray[1]});
                }
                // Any other downloads id is parsed as a number and appended to the public
                // downloads URI; a non-numeric id makes Long.valueOf throw NumberFormatException.
                final Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                return "" + getDataColumn(context, contentUri, null, null);
            } else if (isMediaDocument(uri)) {
                Logger.debug("parseGalleryPath::KITKAT DocumentsContract::isMediaDocument");
                Uri contentUri = null;
                if ("image".equals(type)) {
                    Logger.debug("parseGalleryPath::KITKAT DocumentsContract::isMediaDocument::image");
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    Logger.debug("parseGalleryPath::KITKAT DocumentsContract::isMediaDocument::video");
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    Logger.debug("parseGalleryPath::KITKAT DocumentsContract::isMediaDocument::audio");
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                String selection = "_id=?";
                String[] selectionArgs = new String[]{};
                Logger.debug("parseGalleryPath::KITKAT DocumentsContract::isMediaDocument::idArray.length = " + idArray.length);
                // An id with no part after the colon skips the query and ends with an empty
                // string; an unknown type leaves contentUri null.
                if (idArray.length >= 2) {
                    selectionArgs = new String[]{idArray[1]};
                    return "" + getDataColumn(context, contentUri, selection, selectionArgs);
                }

            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            String data = getDataColumn(context, uri, null, null);
            Logger.debug("parseGalleryPath::content::data = " + data);
            // Prepending "" turns a null column value into the text "null" rather than returning
            // null.
            return ("" + data);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            String path = uri.getPath();
            Logger.debug("parseGalleryPath::file::filePath = " + path);
            return ("" + path);
        }
        return "";
    }

    private static String getDataColumn(Context context, Uri uri, String selection,
                                        String[] selectionArgs) {

        Logger.debug("getDataColumn::uri = " + uri);
        Logger.debug("getDataColumn::selection = " + selection);
        Logger.debug("getDataColumn::selectionArgs = " + selectionArgs);
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };

        // A null cursor is handled like a query with no rows and yields an empty string.
        cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                null);
        // Only the first row is read, and the cursor is closed on both the found and the not-found
        // paths.
        if (cursor != null && cursor.moveToFirst()) {
            final int index = cursor.getColumnIndex(column);
            String data = cursor.getString(index);
            cursor.close();
            return data;
        }
        if(cursor != null){
            cursor.close();
        }
        return "";
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static String encodeUriString(String uriString) {
        String newUriString;
        try {
            // Calling trim on a null input throws, and the catch then returns the null unchanged.
            newUriString = uriString.trim();
        } catch (Exception e) {
            return uriString;
        }
        try {
            // Characters in the allow list, including % and the URI delimiters, are kept as they
            // are, so sequences like %20 are not encoded again. Spaces and other characters become
            // percent escapes.
            newUriString = Uri.encode(newUriString, ":/?#[]@!$&'()*+,;=%");
        } catch (Exception e) {
            // keep the trimmed string if encoding fails
        }
        return newUriString;
    }
}

/*
 * Turns Uris into file paths and paths into Uris. uriToPath returns the path of file and
 * scheme-less Uris as is and gives null for schemes other than content; for content Uris it tries
 * findPath, which reads a path from the document id or from a provider's "_data" column via
 * queryData, before copyToCache copies the stream into the cache. pathToUri goes the other way,
 * through FileProvider on API 24 and above. Every query closes its cursor in a finally block.
 */
package com.lordedex.hwas.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class UriUtil {

	private static final String TAG = "UriUtil";

	private UriUtil() {
	}

	/**
	 * A content Uri is resolved to a readable file path: through its document id or the MediaStore
	 * "_data" column when that path can be read, otherwise by copying the content into the app's
	 * cache under its display name (so the extension is kept). Returns null when nothing works.
	 */
	public static String uriToPath(Context context, Uri uri) throws IOException {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A Uri with no scheme, such as one parsed from "/sdcard/a.jpg", is treated like a file
		// Uri.
		if (scheme == null || ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
			return uri.getPath();
		}
		if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
			return null;
		}
		String path = null;
		try {
			// An exception from the lookup is only logged, so a failure there still falls through
			// to the copy.
			path = findPath(context, uri);
		} catch (Exception e) {
			LogUtil.log(TAG, "uriToPath " + e.getMessage());
		}
		// A found path is used only if that file can be read now; a "_data" value the app cannot
		// open sends the Uri to copyToCache.
		if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
			return path;
		}
		return copyToCache(context, uri);
	}

	/**
	 * Android 7+ hands a file to another app (the camera) only through the app's FileProvider.
	 */
	public static Uri pathToUri(Context context, String path) {
		File file = new File(path);
		if (Build.VERSION.SDK_INT >= 24) {
			// The authority must match this app's provider, declared as package name plus
			// ".fileprovider"; otherwise getUriForFile throws IllegalArgumentException.
			return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
		}
		return Uri.fromFile(file);
	}

	private static String findPath(Context context, Uri uri) {
		if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// Limit 2 splits only at the first colon, so "primary:DCIM/a:b.jpg" keeps
				// "DCIM/a:b.jpg" as the relative path; volumes other than primary give no path
				// here.
				String[] split = docId.split(":", 2);
				if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// A "raw:" document id already carries the file path after its four-character
				// prefix.
				if (docId.startsWith("raw:")) {
					return docId.substring(4);
				}
				try {
					// Other download ids are parsed as numbers; a non-numeric id throws
					// NumberFormatException and gives null, which leads to copying.
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
					return queryData(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(authority)) {
				// Media document ids look like "image:42": the part before the colon picks the
				// MediaStore table and the number is matched against _id.
				String[] split = docId.split(":", 2);
				if (split.length < 2) {
					return null;
				}
				Uri contentUri;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				} else {
					return null;
				}
				return queryData(context, contentUri, "_id=?", new String[]{split[1]});
			}
			return null;
		}
		// Content Uris that are not documents are asked directly for their _data column.
		return queryData(context, uri, null, null);
	}

	private static String queryData(Context context, Uri uri, String selection, String[] selectionArgs) {
		// "_data" holds a file path; a provider that throws on it or lacks it gives null through
		// the catch or the index check.
		final String column = MediaStore.MediaColumns.DATA;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(column);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
			LogUtil.log(TAG, "queryData " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private static String copyToCache(Context context, Uri uri) throws IOException {
		String name = queryDisplayName(context, uri);
		if (TextUtils.isEmpty(name)) {
			name = "uri" + System.currentTimeMillis();
		}
		// A slash in the display name would create a subfolder, so each becomes an underscore.
		name = name.replace('/', '_');
		// A dot at index 0, or none, means no usable extension, so one comes from the MIME type:
		// "photo" with type image/jpeg becomes "photo.jpg".
		if (name.lastIndexOf('.') <= 0) {
			String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
			if (!TextUtils.isEmpty(ext)) {
				name = name + "." + ext;
			}
		}
		// The external cache is used when available, else internal cache; files go into a "uri"
		// subfolder, which copyInputStreamToFile creates, and a file of the same name is
		// overwritten.
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		File file = new File(new File(dir, "uri"), name);
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) {
			return null;
		}
		try {
			// The finally closes the stream even when the copy throws; that IOException then
			// reaches the caller of uriToPath.
			FileUtils.copyInputStreamToFile(in, file);
		} finally {
			in.close();
		}
		return file.getPath();
	}

	private static String queryDisplayName(Context context, Uri uri) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
			LogUtil.log(TAG, "queryDisplayName " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}

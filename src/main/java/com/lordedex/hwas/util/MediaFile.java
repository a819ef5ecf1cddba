/*
 * Classifies a file name as image, audio or video by looking its extension up in three fixed
 * lowercase sets; the file itself is never opened. Each check goes through getExtension, so all
 * three share its rules for null, missing or misplaced dots and letter case.
 */
package com.lordedex.hwas.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Media type by file extension. ".3gp" counts as audio only, because the app records audio
 * into .3gp files.
 */
public final class MediaFile {

	private static final Set<String> IMAGE_TYPES = new HashSet<>(Arrays.asList(
			"jpg", "jpeg", "png", "gif", "bmp", "wbmp", "webp", "heic", "heif"));
	private static final Set<String> AUDIO_TYPES = new HashSet<>(Arrays.asList(
			"3gp", "3gpp", "mp3", "m4a", "aac", "amr", "awb", "wav", "wma", "ogg", "oga", "flac", "mid", "midi"));
	private static final Set<String> VIDEO_TYPES = new HashSet<>(Arrays.asList(
			"mp4", "m4v", "3g2", "3gpp2", "mkv", "webm", "avi", "mov", "wmv", "asf", "flv", "ts", "mpg", "mpeg", "rm", "rmvb"));

	private MediaFile() {
	}

	public static boolean isImageFileType(String fileName) {
		return IMAGE_TYPES.contains(getExtension(fileName));
	}

	public static boolean isAudioFileType(String fileName) {
		return AUDIO_TYPES.contains(getExtension(fileName));
	}

	public static boolean isVideoFileType(String fileName) {
		return VIDEO_TYPES.contains(getExtension(fileName));
	}

	private static String getExtension(String fileName) {
		if (fileName == null) {
			return "";
		}
		int dot = fileName.lastIndexOf('.');
		int slash = fileName.lastIndexOf('/');
		// No extension when there is no dot, when the last dot lies in a folder name before the
		// last slash, or when the name ends in a dot: "a.b/c" and "photo." both give an empty
		// string, which no set contains.
		if (dot < 0 || dot < slash || dot == fileName.length() - 1) {
			return "";
		}
		return fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
	}
}

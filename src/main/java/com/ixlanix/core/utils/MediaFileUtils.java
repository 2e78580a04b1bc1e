/*
 * Sorts a file name into image, video or audio by the text after its last dot, lowercased and
 * looked up in one fixed list per kind. A name with no dot, or ending in a dot, gives an empty
 * extension that no list holds, so all three checks answer false.
 */
package com.ixlanix.core.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Tells a media file's kind by the extension of its name.
 */
public class MediaFileUtils {

    private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> VIDEO_TYPES = Arrays.asList("mp4", "3gp", "3gpp", "avi", "mkv", "mov", "wmv", "webm");
    private static final List<String> AUDIO_TYPES = Arrays.asList("mp3", "amr", "wav", "ogg", "aac", "m4a", "flac", "3ga");

    public static boolean isImageFileType(String name) {
        return IMAGE_TYPES.contains(extension(name));
    }

    public static boolean isVideoFileType(String name) {
        return VIDEO_TYPES.contains(extension(name));
    }

    public static boolean isAudioFileType(String name) {
        return AUDIO_TYPES.contains(extension(name));
    }

    private static String extension(String name) {
        int index = name.lastIndexOf('.');
        // Locale.US keeps lowercasing the same on every device; for example "Photo.JPG" gives
        // "jpg".
        return index < 0 ? "" : name.substring(index + 1).toLowerCase(Locale.US);
    }
}

package com.symenix.android.base.helper;

/**
 * File name and path string helpers; they work on plain paths and on URLs alike.
 */
public class FileHelper
{
    /**
     * Puts the suffix before the extension, e.g. ("a/b.jpg", "_110") gives "a/b_110.jpg".
     */
    public static String addFileNameSuffix(String fileName, String suffix)
    {
        if (fileName == null || suffix == null)
            return fileName;

        // With no extension the index is the length, so the suffix goes at the end: ("a/b", "_1")
        // gives "a/b_1".
        int dot = getExtensionIndex(fileName);
        return fileName.substring(0, dot) + suffix + fileName.substring(dot);
    }

    /**
     * Inserts a folder in front of the file name, e.g. ("http://x/img/p.png", "drawable-hdpi")
     * gives "http://x/img/drawable-hdpi/p.png".
     */
    public static String appendFileNamePath(String fileName, String folder)
    {
        if (fileName == null || folder == null)
            return fileName;

        // With no "/" this is -1 and the folder goes in front: ("p.png", "x") gives "x/p.png".
        int slash = fileName.lastIndexOf('/');
        return fileName.substring(0, slash + 1) + folder + "/" + fileName.substring(slash + 1);
    }

    /**
     * Replaces a suffix that ends the file name before its extension, e.g. ("p@2x.png", "@2x", "")
     * gives "p.png". The name is returned unchanged when it does not carry the suffix.
     */
    public static String replaceFileNameSuffix(String fileName, String suffix, String newSuffix)
    {
        if (fileName == null || suffix == null)
            return fileName;

        int dot = getExtensionIndex(fileName);
        String name = fileName.substring(0, dot);
        if (!name.endsWith(suffix))
            return fileName;

        // A null newSuffix just removes the suffix.
        return name.substring(0, name.length() - suffix.length()) + (newSuffix == null ? "" : newSuffix) + fileName.substring(dot);
    }

    /**
     * Index of the extension's dot in the last path segment, or the length when there is none.
     */
    private static int getExtensionIndex(String fileName)
    {
        int dot = fileName.lastIndexOf('.');
        // A dot in a folder name, as in "a.b/c", is not an extension.
        return dot > fileName.lastIndexOf('/') ? dot : fileName.length();
    }
}

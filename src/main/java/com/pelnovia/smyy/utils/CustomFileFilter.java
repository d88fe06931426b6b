/*
 * A file chooser filter that accepts every directory, plus any file whose text after its last dot,
 * lowercased, equals the stored extension. The stored extension is compared as given, so it must
 * be lowercase and have no dot to match.
 */
package com.pelnovia.smyy.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/*
 * extension filter class for javax.swing.JFileChooser class.
 */

public class CustomFileFilter extends FileFilter {

    private String description;

    private String extension;

    public CustomFileFilter(String given_extension, String given_description) {
        description = given_description;
        extension = given_extension;
    }

    /**
     * For example, with the extension "crl", "List.CRL" is accepted, while "list" (no dot) and
     * "list." (empty suffix) are rejected.
     */
    public boolean accept(File f) {
        if (f.isDirectory())
            return true;
        String name = f.getName();
        int dotIndex = name.lastIndexOf('.');
        if (dotIndex == -1 || dotIndex > name.length() - 1) // there is no
                                                            // extension
            return false;
        // This local variable shadows the field, which is why the comparison below reaches the
        // field through this.
        String extension = name.substring(dotIndex + 1, name.length());
        if (extension != null) {
            if (extension.toLowerCase().equals(this.extension))
                return true;
            else
                return false;
        }
        return false;
    }

    public String getDescription() {
        return description;
    }
}

// Stand-in for the JieLi SDK's Folder (a device folder and what was listed of it), written from its callers.
package com.jieli.filebrowse.bean;

import java.util.ArrayList;
import java.util.List;

public class Folder extends File {
    private final List<File> children = new ArrayList<>();

    public Folder(Folder parent, String name, int cluster, int devIndex) {
        super(parent, name, cluster, devIndex);
    }

    public void addChild(File file) {
        if (file != null) children.add(file);
    }

    /** The child whose relative path is the given one, ignoring case; null when none is. */
    public File getChildFile(String relativePath) {
        for (File child : children) {
            if (child.getRelativePath().equalsIgnoreCase(relativePath)) return child;
        }
        return null;
    }
}

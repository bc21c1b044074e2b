// Stand-in for the JieLi SDK's File (a file or folder of a device storage, with its path), written from its callers.
package com.jieli.filebrowse.bean;

public class File {
    private final Folder parent;
    private final String name;
    private final int cluster;
    private final int devIndex;

    protected File(Folder parent, String name, int cluster, int devIndex) {
        this.parent = parent;
        this.name = name;
        this.cluster = cluster;
        this.devIndex = devIndex;
    }

    /** The root folder of the storage with the given index. */
    public static Folder createRootFolder(int devIndex) {
        return new Folder(null, "", 0, devIndex);
    }

    public Folder getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public int getCluster() {
        return cluster;
    }

    public int getDevIndex() {
        return devIndex;
    }

    /** The path from the storage root, e.g. "/VIE/a.jpg". */
    public String getRelativePath() {
        if (parent == null) return name == null || name.isEmpty() ? "" : "/" + name;
        return parent.getRelativePath() + "/" + name;
    }
}

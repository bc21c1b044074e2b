// Stand-in for the JieLi SDK's RegFile (a regular file of a device folder), written from its callers.
package com.jieli.filebrowse.bean;

public class RegFile extends File {

    /** Joins the folder, so getChildFile finds it. */
    public RegFile(Folder parent, FileStruct fileStruct) {
        super(parent, fileStruct.getName(), fileStruct.getCluster(), fileStruct.getDevIndex());
        if (parent != null) parent.addChild(this);
    }
}

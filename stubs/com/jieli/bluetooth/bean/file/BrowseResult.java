// Stand-in for the JieLi SDK's BrowseResult (one page of a folder listing), written from its callers.
package com.jieli.bluetooth.bean.file;

import com.jieli.filebrowse.bean.FileStruct;
import com.jieli.filebrowse.bean.Folder;

import java.util.List;

public class BrowseResult {
    private final Folder parent;
    private final List<FileStruct> files;
    private final boolean end;

    public BrowseResult(Folder parent, List<FileStruct> files, boolean end) {
        this.parent = parent;
        this.files = files;
        this.end = end;
    }

    public Folder getParent() {
        return parent;
    }

    public List<FileStruct> getFiles() {
        return files;
    }

    /** True when the listing stopped or reached the last file. */
    public boolean isEnd() {
        return end;
    }
}

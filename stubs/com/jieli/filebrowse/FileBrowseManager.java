// Stand-in for the JieLi SDK's FileBrowseManager (browsing the device's storages); browsing needs the device's file system, so this stand-in only keeps the state and refuses listing and playing.
package com.jieli.filebrowse;

import com.jieli.bluetooth.impl.rcsp.RcspOpImpl;
import com.jieli.filebrowse.bean.Folder;
import com.jieli.filebrowse.bean.RegFile;
import com.jieli.filebrowse.bean.SDCardBean;
import com.jieli.filebrowse.impl.RcspFileBrowseImpl;
import com.jieli.filebrowse.impl.RcspLrcReadImpl;
import com.jieli.filebrowse.interfaces.FileBrowseOperator;
import com.jieli.filebrowse.interfaces.FileObserver;
import com.jieli.filebrowse.interfaces.OperatCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileBrowseManager {
    /** Error code of what this stand-in does not do. */
    public static final int ERR_UNSUPPORTED = 4118;
    private static volatile FileBrowseManager instance;
    private final List<FileObserver> observers = new CopyOnWriteArrayList<>();
    private final List<SDCardBean> onlineDevs = new ArrayList<>();
    private FileBrowseOperator fileBrowseOperator;
    private RcspLrcReadImpl lrcReadOperator;
    private int pageSize = 10;

    public static FileBrowseManager getInstance() {
        if (instance == null) {
            synchronized (FileBrowseManager.class) {
                if (instance == null) instance = new FileBrowseManager();
            }
        }
        return instance;
    }

    public void initRcsp(RcspOpImpl rcspOp) {
        setFileBrowseOperator(new RcspFileBrowseImpl(rcspOp));
        setLrcReadOperator(new RcspLrcReadImpl(rcspOp));
    }

    public void setFileBrowseOperator(FileBrowseOperator operator) {
        this.fileBrowseOperator = operator;
    }

    public void setLrcReadOperator(RcspLrcReadImpl operator) {
        this.lrcReadOperator = operator;
    }

    public void addFileObserver(FileObserver observer) {
        if (observer != null && !observers.contains(observer)) observers.add(observer);
    }

    public void removeFileObserver(FileObserver observer) {
        observers.remove(observer);
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public List<SDCardBean> getOnlineDev() {
        return new ArrayList<>(onlineDevs);
    }

    public Folder getCurrentReadFile(SDCardBean storage) {
        return null;
    }

    public boolean isReading() {
        return false;
    }

    public int listFiles(Folder folder, int offset) {
        return ERR_UNSUPPORTED;
    }

    public int playFile(RegFile file) {
        return ERR_UNSUPPORTED;
    }

    /** @return 0 when the format was sent, 4097 without a storage or an operator */
    public int formatDevice(SDCardBean storage, OperatCallback callback) {
        if (storage == null || fileBrowseOperator == null) return 4097;
        fileBrowseOperator.formatDevice(storage.getDevHandler(), callback);
        return 0;
    }
}

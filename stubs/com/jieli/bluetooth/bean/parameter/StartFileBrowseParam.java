// Stand-in for the JieLi SDK's StartFileBrowseParam (where a file browse starts), written from its callers.
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.filebrowse.bean.PathData;

public class StartFileBrowseParam extends BaseParameter {
    private final PathData pathData;

    public StartFileBrowseParam(PathData pathData) {
        this.pathData = pathData;
    }

    public PathData getPathData() {
        return pathData;
    }

    @Override
    public byte[] getParamData() {
        return pathData == null ? new byte[0] : pathData.toData();
    }
}

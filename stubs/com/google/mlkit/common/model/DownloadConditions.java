// Stand-in for ML Kit's DownloadConditions (ML Kit is served by no registry here): the conditions a model download waits for.
package com.google.mlkit.common.model;

public class DownloadConditions {
    private DownloadConditions() {}

    public static class Builder {
        public DownloadConditions build() {
            return new DownloadConditions();
        }
    }
}

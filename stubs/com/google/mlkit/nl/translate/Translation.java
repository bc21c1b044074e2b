// Stand-in for ML Kit's Translation client factory. ML Kit's models can't be had here: the stand-in's
// translator has no model to download and hands the text back as it is.
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.model.DownloadConditions;

public final class Translation {
    private Translation() {}

    public static Translator getClient(TranslatorOptions options) {
        // Ignores the options and returns the text untranslated, unlike ML Kit.
        return new Translator() {
            @Override
            public Task<Void> downloadModelIfNeeded(DownloadConditions conditions) {
                return Tasks.forResult(null);
            }

            @Override
            public Task<String> translate(String text) {
                return Tasks.forResult(text);
            }
        };
    }
}

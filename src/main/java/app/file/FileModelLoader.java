package app.file;

import drs.ModelFetcher;

import java.io.File;

import uae.AppConfigHolder;
import uae.LoadOptions;

public class FileModelLoader implements AppConfigHolder {

    @Override public boolean canHandle(Object model, LoadOptions options) {
        return handles((File) model, options);
    }

    public boolean handles(File file, LoadOptions options) {
        return true;
    }

    public ModelFetcher buildFetcher(File model, int width, int height, LoadOptions options) {
        return new FileDataFetcher(model);
    }

    @Override public ModelFetcher createFetcher(Object model, int width, int height, LoadOptions options) {
        return buildFetcher((File) model, width, height, options);
    }
}

package app.file;

import java.io.File;

import seq.SimpleModelFetcher;

public class FileDataFetcher extends SimpleModelFetcher {

    public FileDataFetcher(File frameData) {
        super(frameData);
    }
}

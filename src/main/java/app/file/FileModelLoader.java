/*
 * A Glide decoder that accepts any File source and returns it unchanged inside a FileDataFetcher
 * resource.
 */
package app.file;

import com.bumptech.glide.load.engine.Resource;

import java.io.File;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.Options;

public class FileModelLoader implements ResourceDecoder {

    @Override public boolean handles(Object model, Options options) {
        // Casting throws ClassCastException if Glide passes anything other than a File.
        return handles((File) model, options);
    }

    /**
     * Always true, so every File is accepted whatever the options.
     */
    public boolean handles(File file, Options options) {
        return true;
    }

    /**
     * Width, height and options do not affect the result.
     */
    public Resource buildFetcher(File model, int width, int height, Options options) {
        return new FileDataFetcher(model);
    }

    @Override public Resource decode(Object model, int width, int height, Options options) {
        return buildFetcher((File) model, width, height, options);
    }
}

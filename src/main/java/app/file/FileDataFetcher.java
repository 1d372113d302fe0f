/*
 * Wraps a File as a Glide resource whose contents are that same file.
 */
package app.file;

import java.io.File;

import com.bumptech.glide.load.resource.SimpleResource;

public class FileDataFetcher extends SimpleResource {

    public FileDataFetcher(File file) {
        super(file);
    }
}

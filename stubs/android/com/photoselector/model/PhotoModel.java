package com.photoselector.model;

import java.io.Serializable;

/**
 * Stand-in for the photo picker library's picked photo (com.photoselector.model.PhotoModel),
 * which no registry serves: the path of one image file the user chose. PhotoSelectorActivity
 * returns a list of them, serialized, as its "photos" extra.
 */
public class PhotoModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String originalPath;

    public PhotoModel(String originalPath) {
        this.originalPath = originalPath;
    }

    /** The image file's absolute path. */
    public String getOriginalPath() {
        return originalPath;
    }
}

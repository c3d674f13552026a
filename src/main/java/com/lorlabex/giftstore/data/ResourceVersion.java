/*
 * Describes one downloadable resource by version, name, checksum and id, plus fields for its local
 * file and completion state.
 */
package com.lorlabex.giftstore.data;

import java.io.File;

public class ResourceVersion {
    public String version;
    public String name;
    public String md5;
    public String id;
    public File localFile;
    public boolean complete;

    /**
     * Joins the folder with name to make the path; it neither sets localFile nor touches the disk.
     */
    public File resolveFile(File parentFolder) {
        return new File(parentFolder, this.name);
    }

    @Override
    public String toString() {
    	return "ResourceVersion{" +
                "version='" + version + '\'' +
                ", name='" + name + '\'' +
                ", md5='" + md5 + '\'' +
                ", id='" + id + '\'' +
                ", localFile=" + localFile +
                ", isComplete=" + complete +
                '}';
    }
}

package com.ibm.tririga.webviewsync.properties;

import java.util.Comparator;

/**
 * The server version and meta id of one view file, with the local time it was last synced and the
 * local file id.
 */
public class Version implements Comparable<Version> {

    /**
     * The file id is left out, so an incoming version that has none yet compares equal to the
     * stored one.
     */
    private static final Comparator<Version> ORDER = Comparator
            .comparing(Version::getMetaId, Comparator.nullsFirst(Comparator.<Long>naturalOrder()))
            .thenComparing(Version::getVersion, Comparator.nullsFirst(Comparator.<String>naturalOrder()))
            .thenComparing(Version::getLastModified, Comparator.nullsFirst(Comparator.<Long>naturalOrder()));

    private String version;
    private Long metaId;
    private Long lastModified;
    private String fileId;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Long getMetaId() {
        return metaId;
    }

    public void setMetaId(Long metaId) {
        this.metaId = metaId;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    @Override
    public int compareTo(Version other) {
        return ORDER.compare(this, other);
    }
}

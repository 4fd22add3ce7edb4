/*
 * Plain record for a stored resource file: a nullable database id, the source url, local path,
 * type, creation time, tag, byte size and a downloaded flag. The id stays null until
 * ResourceHelper inserts the row and writes the generated key back through setId. Size and
 * downloaded are the only other fields with setters.
 */
package com.pelvalix.entity;

import java.util.Date;
import java.util.UUID;

/**
 * 下载或生成的资源文件记录
 */
public class Resource {
    private Long id;
    private String url;
    private String path;
    private int type;
    private Date createTime;
    private String tag;
    private long size;
    private boolean downloaded;

    public Resource(Long id, String url, String path, int type, Date createTime, String tag, long size, boolean downloaded) {
        this.id = id;
        this.url = url;
        this.path = path;
        this.type = type;
        this.createTime = createTime;
        this.tag = tag;
        this.size = size;
        this.downloaded = downloaded;
    }

    /**
     * 新的下载记录，带一个新的 tag，下载任务以它找回这条记录
     */
    public Resource(String url, String path, int type, Long size, boolean downloaded) {
        // A null size is stored as 0, and the creation time is the moment of construction. The id
        // is left null, so saving the record inserts a new row.
        this(null, url, path, type, new Date(), UUID.randomUUID().toString(), size == null ? 0 : size, downloaded);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getTag() {
        return tag;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}

/*
 * Mutable record of id, folder, path and count; the boxed Long and Integer fields start null, so
 * unboxing a getter's result before its setter runs throws NullPointerException.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.rest.model;

public class ImageRecord {
    private Long id; 
    private String folder;
    private String path;
    private Integer count;

    public Long getId() {
        return id;
    }

    public String getFolder() {
        return folder;
    }

    public String getPath() {
        return path;
    }

    public Integer getCount() {
        return count;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}

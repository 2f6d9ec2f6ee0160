/*
 * Mutable bean for one entry of the view-files response: a path, a numeric meta id and a version
 * string, filled by Jackson through the setters.
 */
package com.ibm.tririga.webviewsync.serveroperation.getviewfilesinfo;

public class ViewFileInfo {
	private String path;
	private Long metaId;
	private String version;

	public String getPath() {
		return this.path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Long getMetaId() {
		return this.metaId;
	}

	public void setMetaId(Long metaId) {
		this.metaId = metaId;
	}

	public String getVersion() {
		return this.version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}

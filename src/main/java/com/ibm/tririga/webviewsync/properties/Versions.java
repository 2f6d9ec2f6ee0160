/*
 * In-memory record of file versions, keyed first by view name and then by file path within that
 * view. Inner maps are created on the first put. Lookups on an unknown view return null, false or
 * an empty result rather than failing. The any-getter/any-setter pair lets Jackson map each
 * top-level JSON property to one view's path map, so the JSON has no wrapper field.
 */
package com.ibm.tririga.webviewsync.properties;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Versions {

    /**
     * Paths are stored exactly as given, with no normalization, so "/a" and "a" are separate
     * entries.
     */
    private Map<String, Map<String, Version>> versions = new HashMap<String, Map<String,Version>>();

    public Version getVersion(String viewName, String path) {
        Map<String, Version> viewVersions = versions.get(viewName);
        return ( (viewVersions == null) ? null : viewVersions.get(path) );
    }

    public void putVersion(String viewName, String path, Version version) {
        Map<String, Version> viewVersions = versions.get(viewName);
        if (viewVersions == null) {
            viewVersions = new HashMap<String, Version>();
            versions.put(viewName, viewVersions);
        }
        viewVersions.put(path, version);
    }

    public void putVersion(String viewName, String path, String fileName, Version version) {
        // Path and file name are joined without a separator, so the caller supplies it. For
        // example, "/dir/" + "x.js" gives "/dir/x.js", but "/dir" + "x.js" gives "/dirx.js".
        putVersion(viewName, path + fileName, version);
    }

    public void removeVersion(String viewName, String path) {
        Map<String, Version> viewVersions = versions.get(viewName);
        if (viewVersions == null) {
            return;
        }
        viewVersions.remove(path);
    }

    public void clearVersions(String viewName) {
        // Drops the view's whole path map, so later lookups behave as for an unknown view.
        this.versions.remove(viewName);
    }

    public Set<String> getAllPaths(String viewName) {
        Map<String, Version> viewVersions = versions.get(viewName);
        // Returns an empty set for an unknown view, like getAllPathsUnderParent; otherwise the key
        // set is live, so removing from it removes entries.
        return ( (viewVersions == null) ? Collections.<String>emptySet() : viewVersions.keySet() );
    }

    public Collection<String> getAllPathsUnderParent(String viewName, String parentPath) {
        Collection<String> paths = new ArrayList<String>();
        Map<String, Version> viewVersions = versions.get(viewName);
        if (viewVersions == null) {
            return paths;
        }
        for (String path : viewVersions.keySet()) {
            // This is a plain string prefix match, so parent "/app" also matches
            // "/application.js". The result is a new list, so versions can be removed while
            // iterating it.
            if (path.startsWith(parentPath)) {
                paths.add(path);
            }
        }
        return paths;
    }

    public boolean containsPath(String viewName, String path) {
        Map<String, Version> viewVersions = versions.get(viewName);
        return ((viewVersions == null)? false :  viewVersions.containsKey(path));
    }

	public String getPathByFileId(String viewName, String fileId) {
		Map<String, Version> viewVersions = versions.get(viewName);
		 if (viewVersions == null) {
			 return null;
		 } else {
			 // Linear scan of the view's entries that returns the first match in HashMap order. If
			 // two paths share a file id, which one is returned is unspecified.
			 for (Map.Entry<String, Version> version : viewVersions.entrySet()) {
				 if ( version.getValue().getFileId().equals(fileId) ) {
					 return version.getKey();
				 }
			 }
		 }
		 return null;
	}

	public String getPathByMetaId(String viewName, Long metaId) {
		Map<String, Version> viewVersions = versions.get(viewName);
		 if (viewVersions == null) {
			 return null;
		 } else {
			 for (Map.Entry<String, Version> version : viewVersions.entrySet()) {
				 if ( version.getValue().getMetaId().equals(metaId) ) {
					 return version.getKey();
				 }
			 }
		 }
		 return null;
	}


	@JsonAnyGetter
    public Map<String, Map<String, Version>> getVersions() {
        return versions;
    }

    @JsonAnySetter
    public void set(String name, Map<String, Version> value) {
        versions.put(name, value);
    }
}

/*
 * Maps file extensions to mime types in a HashMap filled through put. Both mime getters fall back
 * to the literal "fileBrowserNoMimetype" when the key is absent. getDefaultFolderOfMimeType
 * instead returns the raw map value, or null.
 */
package org.welsalor.fmbase.util;

import java.util.HashMap;
import java.util.Map;

public class MimeTypes {
	
    private Map<String, String> mMimeTypes = null;
    
    public MimeTypes() {
    	mMimeTypes = new HashMap<String, String>();
    }

    /**
     * Adds a file extension and a mime type pair into the map.
     * 
     * @param extension the file extension.
     * @param mimeType the mime type.
     */
    public void put(String extension, String mimeType) {
    	mMimeTypes.put(extension, mimeType);
    }
    
    public String getMimeType(String uri) {
    	String extension = FileUtil.getExtension(uri);
    	// Log.d writes only for tag "CFJ", so these "tag" calls print nothing.
    	Log.d("tag", "=========================" + extension);
    	String mimeType = mMimeTypes.get(extension);
    	
    	if(mimeType == null)
    		mimeType = "fileBrowserNoMimetype";
    	
    	Log.d("tag", "=========================" + mimeType);
    	return mimeType;
    }
    
    public String getMimeTypeFromExtension(String extension) {
    	Log.d("tag", "=========================" + extension);
    	String mimeType = mMimeTypes.get(extension);
    	
    	if(mimeType == null)
    		mimeType = "fileBrowserNoMimetype";
    	
    	Log.d("tag", "=========================" + mimeType);
    	return mimeType;
    }
    
    /**
     * Looks the argument up in the same extension-keyed map, so it returns a value only if that
     * exact string was added as an extension.
     */
    public String getDefaultFolderOfMimeType(String mimeType) {
    	return mMimeTypes.get(mimeType);
    }
}

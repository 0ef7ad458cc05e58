/*
 * Holds one image download: set id, source URL, bytes and byte count.
 */
package net.ixsafen.forever;

class ResourceModel {

	public byte[] data;
	public int resId;
	public String resURL;
	public long dataLength;

	public ResourceModel(int set, String url) {
		resId = set;
		resURL = url;
		dataLength = 0;
	}

}

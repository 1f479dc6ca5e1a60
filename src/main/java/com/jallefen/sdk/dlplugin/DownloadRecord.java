package com.jallefen.sdk.dlplugin;

/**
 * Holds an id and key fixed at construction plus a count that can be changed; setCount returns
 * this for chaining.
 */
public final class DownloadRecord {

	private long id;
	
	private String key;
	
	private int count;
	
	public DownloadRecord(long id, String key) {
		this.id = id;
		this.key = key;
	}
	
	public final long getId() {
		return id;
	}
	
	public final String getKey() {
		return key;
	}
	
	public final int getCount() {
		return count;
	}
	
	public final DownloadRecord setCount(int count) {
		this.count = count;
		return this;
	}
	
}

package com.fennolor.sdk.bilog.UploadLogLib;

/**
 * One slot of MsgOperation's ring buffer: its index and the lines it holds.
 */
public class MsgInfo {
	/**
	 * deleteSendedMsg frees the slot found by this index.
	 */
	private final int msgKey;
	private final String msgVal;

	public MsgInfo(int msgKey, String msgVal) {
		this.msgKey = msgKey;
		this.msgVal = msgVal;
	}

	public int getMsgKey() {
		return msgKey;
	}

	public String getMsgVal() {
		return msgVal;
	}
}

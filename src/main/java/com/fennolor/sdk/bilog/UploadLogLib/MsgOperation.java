/*
 * Persists log lines in a ring of 257 slots mirrored in SharedPreferences, each slot holding up to
 * lineMaxNum lines joined by CRLF. header is the slot being written and tailer is the oldest
 * sealed slot waiting for upload. logMsg fills and seals slots, getMsgInfo hands out the tailer
 * slot, and deleteSendedMsg clears it after sending. loadData must run first because it fills
 * cacheList, which every other method indexes into.
 */
package com.fennolor.sdk.bilog.UploadLogLib;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MsgOperation {
	private final static String TAG = MsgOperation.class.getSimpleName();

	private static final String LOG_UPLOAD_KEY = "log_upload_key";
	private static final String HEADER_KEY = LOG_UPLOAD_KEY + "_HEADER";
	private static final String  TAILER_KEY = LOG_UPLOAD_KEY + "_TAILER";
	private static final String sep = "\r\n";

	/**
	 * Upper bound on lines per slot. setMaxLine accepts only 1 to this value, and the static
	 * lineMaxNum it sets is shared by every instance.
	 */
	private static final int LineMax = 4;
	private static int lineMaxNum = LineMax;
	private static final int ListNum = 257;
	private int header = 0;
	private int tailer = 0;
	private int lineNum = 0;
	private Lock lock = null;
	private List<StringBuilder> cacheList = null;
	private SharedPreferences mPreferencesInfo = null;

	public MsgOperation(SharedPreferences mPreferencesInfo) {
		lock = new ReentrantLock();
		lineNum = 0;
		tailer = 0;
		header = 0;
		this.mPreferencesInfo = mPreferencesInfo;
		cacheList = new ArrayList<StringBuilder>(ListNum);
	}

	public static void setMaxLine(int maxLine) {
		if (maxLine > LineMax || maxLine <= 0) {
			return;
		}

		lineMaxNum = maxLine;
	}

	public boolean loadData() {
		if (mPreferencesInfo == null) {
			Log.e(TAG, "loadData mPreferencesInfo 错误!");
			return false;
		}
		lock.lock();
		try {
			// Stored indexes are clamped to 0..256, the valid slot range for ListNum 257.
			header = Math.max(0, Math.min(256, mPreferencesInfo.getInt(HEADER_KEY, 0)));
			tailer = Math.max(0, Math.min(256, mPreferencesInfo.getInt(TAILER_KEY, 0)));

			for (int i = 0; i < ListNum; i++) {
				String value = mPreferencesInfo.getString(LOG_UPLOAD_KEY + i, "");
				cacheList.add(new StringBuilder(value));
			}
			lineNum = 0;
			// If the slot open before a restart still holds lines, it is sealed by advancing
			// header (and tailer when the ring is full). New lines then start in an empty slot,
			// which keeps lineNum at 0 consistent.
			StringBuilder curInfo = cacheList.get(header);
			if (curInfo.length() == 0) {
				return true;
			}

			// 上次未写满的缓存块直接封存，从下一块开始写
			if (isListFull()) {
				tailer = (tailer + 1) % ListNum;
			}
			header = (header + 1) % ListNum;

			curInfo = cacheList.get(header);
			curInfo.delete(0, curInfo.length());

			SharedPreferences.Editor editor = mPreferencesInfo.edit();
			editor.putString(LOG_UPLOAD_KEY + header, curInfo.toString());
			editor.putInt(HEADER_KEY, header);
			editor.putInt(TAILER_KEY, tailer);
			editor.commit();
			return true;
		} finally {
			lock.unlock();
		}
	}


	public boolean logMsg(String msg) {
		if (msg == null || msg.trim().isEmpty()) {
			Log.e(TAG, "logMsg msg is null or empty !");
			return false;
		}

		lock.lock();
		try {
			++lineNum;	
			StringBuilder curInfo = cacheList.get(header);
			if (curInfo.length() > 0) {
				curInfo.append(sep).append(msg);
			} else {
				curInfo.append(msg);
			}
			
			String logKey = LOG_UPLOAD_KEY + header;
			// logKey was taken before this block, so the save below still targets the slot just
			// written. At lineMaxNum lines (4 by default) the slot is sealed and header moves on.
			// If the ring was full, tailer also moves, dropping the oldest unsent slot.
			if (lineNum == lineMaxNum) {
				lineNum = 0;		
				if (isListFull()) {
					tailer = (tailer + 1) % ListNum;
				}
				header = (header + 1) % ListNum;
				
				StringBuilder nextInfo = cacheList.get(header);
				nextInfo.delete(0, nextInfo.length());
				Log.i(TAG, "logMsg cacheList curInfo header= " + header + " tailer= "  + tailer);
			}
			SharedPreferences.Editor editor = mPreferencesInfo.edit();
			editor.putString(logKey, curInfo.toString());
			editor.putInt(HEADER_KEY, header);
			editor.putInt(TAILER_KEY, tailer);
			editor.commit();
		} finally {
			lock.unlock();			
		}
		
		return true;
	}
	
	public MsgInfo getMsgInfo() {
		lock.lock();
		try {
			// When header equals tailer there is no sealed slot. If the open slot has lines, it is
			// sealed here so they can be sent. For example, header=tailer=5 with two lines moves
			// header to 6 and returns slot 5.
			if (isEmpty() && lineNum == 0) {
				return null;
			}
			if (isEmpty()) {
				StringBuilder curInfo = cacheList.get(header);
				if (curInfo == null || curInfo.length() == 0) {
					return null;
				}
				SharedPreferences.Editor editor = mPreferencesInfo.edit();
				header = (header + 1) % ListNum;
				lineNum = 0;
				editor.putInt(HEADER_KEY, header);
				editor.putInt(TAILER_KEY, tailer);
				editor.commit();			
			}

			StringBuilder s = cacheList.get(tailer);
			Log.i(TAG, "getMsgInfo cacheList curInfo header= " + header + " tailer= "  + tailer);
			
			return new MsgInfo(tailer, s.toString());
		} finally {
			lock.unlock();
		}
	}

	public void deleteSendedMsg(MsgInfo info) {
		if (info == null || info.getMsgVal() == null || info.getMsgKey() < 0 || info.getMsgKey() >= ListNum) {
			Log.e(TAG, "deleteSendedMsg msgInfo 错误!");
			return;
		}

		lock.lock();
		try {
			int deleteKey = info.getMsgKey();
			StringBuilder s = cacheList.get(deleteKey);
			// A full buffer may have reused the slot as the new header while it was being sent;
			// then it holds new lines and is kept.
			if (deleteKey == header) {
				return;
			}
			s.delete(0, s.length());

			// After the oldest slot is cleared, tailer skips forward over slots already emptied by
			// out-of-order deletes, stopping at header.
			if (deleteKey == tailer) {
				while (!isEmpty() && cacheList.get(tailer).length() == 0) {
					tailer = (tailer + 1) % ListNum;
				}
			}

			SharedPreferences.Editor editor = mPreferencesInfo.edit();
			editor.putString(LOG_UPLOAD_KEY + deleteKey, s.toString());
			editor.putInt(HEADER_KEY, header);
			editor.putInt(TAILER_KEY, tailer);
			editor.commit();

			Log.i(TAG, "deleteSendedMsg deleteKey =" + deleteKey);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Takes the same reentrant lock as the other methods, so this and isEmpty can be called inside
	 * their locked sections.
	 */
	public boolean isListFull() {
		lock.lock();
		boolean isFull = ((header + 1) % ListNum) == tailer;
		lock.unlock();
		return isFull;
	}

	public boolean isEmpty() {
		lock.lock();
		boolean isEmpty = header == tailer;
		lock.unlock();
		return isEmpty;
	}
}

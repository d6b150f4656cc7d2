package com.lenovo.policycenter.utils;

/**
 * ResponseResult
 */
class ResponseResult {
	// Result code constants
	public static final int FAIL = 0, SUCCESS = 1;

	private byte[] mRespBuff = null;

	ResponseResult(byte[] buf, int type) {
		mRespBuff = buf;
	}

	/**
	 * Reads four bytes big-endian from off; e.g. 00 00 01 02 gives 258.
	 */
	private int byteArrayToInt(byte[] b, int off) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			int shift = (4 - 1 - i) * 8;
			value += (b[i + off] & 0x000000FF) << shift;
		}
		return value;
	}

	/**
	 * Get the execution result of Request response data.
	 */
	int getResult() {
		// -1 when the buffer is missing or shorter than 4 bytes.
		int result = -1;
		if (mRespBuff != null && mRespBuff.length >= 4) { //data length is 4b
			result = byteArrayToInt(mRespBuff, 0);
		}
		return result;
	}

	/**
	 * If execution of Request failed, get errno of the failed reason from
	 * Response result.
	 */
	int getErrNo() {
		int errno = -1;
		// First 4b is result, second 4b is errno
		if (mRespBuff != null && mRespBuff.length >= 8) {
			errno = byteArrayToInt(mRespBuff, 4);
		}
		return errno;
	}

	String getErrMsg() {
		String errmsg = "";
		if (mRespBuff != null && mRespBuff.length >= 8) {
			// The bytes after the 8 header bytes are decoded.
			errmsg = new String(mRespBuff, 8, mRespBuff.length - 8);
		}
		return errmsg;
	}
}

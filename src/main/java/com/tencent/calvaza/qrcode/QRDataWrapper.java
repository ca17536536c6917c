/*
 * Holds a preview frame array and two further arrays, named out and in, behind package-private
 * accessors; it stores the given references as is.
 */
package com.tencent.calvaza.qrcode;

class QRDataWrapper {
	private byte[] previewData;
	private byte[] outData;
	private byte[] inData;

	byte[] getPreviewData() {
		return previewData;
	}

	void setPreviewData(byte[] previewData) {
		this.previewData = previewData;
	}

	byte[] getOutData() {
		return outData;
	}

	void setOutData(byte[] outData) {
		this.outData = outData;
	}

	byte[] getInData() {
		return inData;
	}

	void setInData(byte[] inData) {
		this.inData = inData;
	}
}

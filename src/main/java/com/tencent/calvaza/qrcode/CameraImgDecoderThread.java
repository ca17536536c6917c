/*
 * Decodes one camera preview frame off the UI thread. It crops a centred square, prepares it with
 * gray_rotate_crop_sub into outImg, copies it into inImg, and scans it. It then posts a message
 * with what 1 and arg1 set to the scan result to the handler, with a Bundle holding dataType,
 * dataInfo and cost only when the result is 1.
 */
package com.tencent.calvaza.qrcode;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qbar.QbarNative;

class CameraImgDecoderThread extends Thread {
	private Handler uiHandler;
	private byte[] outImg;
	private byte[] inImg;
	private Bundle bundle;
	private byte[] inputRawData;
	private int previewWidth;
	private int previewHeight;
	private int cropHeight;
	private QbarNative qbarNative;

	CameraImgDecoderThread(Handler handler, byte[] previewData, byte[] outImg,
                           byte[] inImg, int previewWidth, int previewHeight,
                           QbarNative qn) {
		this.uiHandler = handler;
		this.previewWidth = previewWidth;
		this.previewHeight = previewHeight;
		this.inputRawData = previewData;
		this.outImg = outImg;
		this.inImg = inImg;
		this.bundle = new Bundle();
		// Side of the square crop: for a preview height of 720 it is 432.
		this.cropHeight = (int)(previewHeight * 0.6);
		this.qbarNative = qn;
	}

	@Override
	public void run() {
		long startTime = System.currentTimeMillis();
		// Sets this thread to nice value -20, the top of the Linux priority range, for the decode
		// work.
		android.os.Process.setThreadPriority(-20);
		int resultType = 0;
		int croppedRect[] = new int[2];

		// centered square crop, 60% of the preview height on each side
		int skipX = (previewWidth - cropHeight)/2 + 1;
		// For a 1280x720 preview and crop 432, skipX = (1280-432)/2+1 = 425 and skipY =
		// (720-432)/2 = 144.
		int skipY = (previewHeight - cropHeight) / 2;
		
		QbarNative.gray_rotate_crop_sub(outImg, croppedRect, inputRawData, previewWidth, previewHeight, skipX, skipY, cropHeight, cropHeight, 0, 0);
		// Copies inImg.length bytes, so outImg must be at least as long as inImg.
		System.arraycopy(outImg, 0, inImg, 0, inImg.length);
		resultType = qbarNative.scanImage(inImg, cropHeight, cropHeight, 0);
		// Cost covers cropping and scanning but not fetching the result text.
		long cost = System.currentTimeMillis() - startTime;

		if (resultType == 1) {
			StringBuilder resultTypeBuilder = new StringBuilder();
			StringBuilder resultDataBuilder = new StringBuilder();
			StringBuilder resultResultBuilder = new StringBuilder();
			StringBuilder resultVersionBuilder = new StringBuilder();
			int extraData[] = new int[2];
			qbarNative.GetOneResult(resultTypeBuilder, resultDataBuilder,
					resultResultBuilder, resultVersionBuilder, extraData);

			bundle.putString("dataType", resultTypeBuilder.toString());
			bundle.putString("dataInfo", resultDataBuilder.toString());
			bundle.putLong("cost", cost);
			sendMsg(resultType, bundle);
		} else {
			sendMsg(resultType);
		}
	}

	/**
	 * Posts a message with no Bundle, used for every result other than 1.
	 */
	private void sendMsg(int resultType) {
		Message message = new Message();
		message.what = 1;
		message.arg1 = resultType;
		this.uiHandler.sendMessage(message);
	}

	private void sendMsg(int resultType, Bundle result) {
		Message message = new Message();
		message.what = 1;
		message.arg1 = resultType;
		message.setData(result);
		this.uiHandler.sendMessage(message);
	}

}

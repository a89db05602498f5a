/*
 * Opens the camera in onResume and releases it in onPause, while the SurfaceHolder callbacks track
 * whether a drawing surface exists; the preview starts only once both are ready, whichever arrives
 * second. Each preview frame goes through one shared QRCodeReader, and the first successful decode
 * closes the camera before the next screen is chosen.
 */
package com.aldemex.eba.SignInOut;

import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.aldemex.eba.R;
import com.aldemex.eba.KnowedgeCenter.EbaDeviceDetailsActivity;
import com.aldemex.eba.ReportFault.EBAFaultEntryActivity;
import com.aldemex.eba.acitvity.EBABaseActivity;

import java.io.IOException;

/**
 * QR scan screen: decodes camera preview frames on the main thread and hands the first decoded
 * text to the screen named by the "whereFrom" extra ("outIn", "scandevice" or "faultEntry"), then
 * closes.
 */
public class CaptureActivity extends EBABaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	private Camera camera;
	private Camera.Size previewSize;
	private SurfaceHolder holder;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; onResume reads it to decide whether
	 * it may start the preview itself.
	 */
	private boolean hasSurface;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewAt(R.layout.capture, false, true);
		setTitle("扫一扫");
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws a RuntimeException when the camera is busy or absent; that and a
			// null result both end in the status message with no preview.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			((TextView) findViewById(R.id.status_view)).setText(R.string.msg_camera_framework_bug);
			return;
		}
		// Read once per resume; onPreviewFrame uses these dimensions to interpret every frame's
		// bytes.
		previewSize = camera.getParameters().getPreviewSize();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		if (hasSurface)
			startPreview();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			((TextView) findViewById(R.id.status_view)).setText(R.string.msg_camera_framework_bug);
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is removed before stopping and releasing, so no frame reaches
			// onPreviewFrame for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null)
			startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		String text;
		try {
			// The whole frame is read as a full-size luminance plane, with no crop and no
			// mirroring.
			text = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
					previewSize.width, previewSize.height, 0, 0, previewSize.width, previewSize.height,
					false)))).getText();
		} catch (ReaderException e) {
			// No QR code in this frame: return and wait for the next one.
			return;
		} finally {
			reader.reset();
		}
		// Closing first clears the preview callback, so no later frame can decode again and start
		// the next screen a second time.
		closeCamera();
		String whereFrom = getIntent().getStringExtra("whereFrom");
		// An unknown or missing whereFrom leaves intent null, and the screen just closes.
		Intent intent = null;
		if ("outIn".equals(whereFrom)) {
			intent = new Intent(this, SecondActivity.class);
			intent.putExtra("searchAddr", text);
		} else if ("scandevice".equals(whereFrom)) {
			intent = new Intent(this, EbaDeviceDetailsActivity.class);
			intent.putExtra("searchAddr", text);
		} else if ("faultEntry".equals(whereFrom)) {
			intent = new Intent(this, EBAFaultEntryActivity.class);
			intent.putExtra("comeFrom", "faultEntry");
			intent.putExtra("logicEquipID", text);
		}
		if (intent != null)
			startActivity(intent);
		finish();
	}

	@Override
	public void initTitleView() {
	}

	@Override
	public void hideTitleBtn() {
		findInCommonTitle(R.id.title_functionBtn).setVisibility(View.GONE);
	}
}

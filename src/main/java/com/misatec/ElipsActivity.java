package com.misatec;

import android.os.Bundle;
import android.view.SurfaceView;

import com.cliniquematignon55.AppsVision.R;

/**
 * The launcher: makes ElipsPort, lays out the engine's surface and mounts the app's own package.
 */
public class ElipsActivity extends ElipsBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new ElipsPort(this);
		setContentView(R.layout.main);
		mainLayout = findViewById(R.id.elipsContentView);
		ElipsPort.elipsSurfaceView = new SurfaceView(this);
		mainLayout.addView(ElipsPort.elipsSurfaceView);
		String filesDir = getFilesDir().getAbsolutePath();
		ElipsPort.workingDir = filesDir + "/";
		ApkFs apkFs = new ApkFs("/OP_ENGINE", getApplicationInfo().sourceDir);
		apkFs.setAppDir(filesDir);
		apkFs.init();
	}
}

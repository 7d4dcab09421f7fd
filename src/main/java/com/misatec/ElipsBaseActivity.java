package com.misatec;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cliniquematignon55.AppsVision.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base activity that forwards keys, lifecycle, menus and activity results to the ElipsPort
 * singleton. In screen-stack mode each instance hosts the stack identified by index.
 */
public class ElipsBaseActivity extends Activity {

	public class Dimension {
		public int width;
		public int height;
	}

	private boolean isBackPressed = false; // Set while the 'back' key is held down
	public boolean isJustCreated = false; // Set until the first resume after creation

	protected boolean childWasAlreadyParented = false;

	protected ElipsLayout child;
	protected ElipsLayout mainLayout;
	public int index;


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Ignore repeated 'back' presses that did not start with a fresh press
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A back repeat is forwarded only if this activity saw the initial press. Otherwise
			// the repeat is consumed here.
			if (event.getRepeatCount() == 0)
				isBackPressed = true;
			else if (isBackPressed == false)
				return true;
		}
		if(ElipsPort.getInstance() != null)
			ElipsPort.getInstance().dispatchKeyEvent(event.getAction(), keyCode, event.getUnicodeChar());
		// Returning false for the menu key lets the framework go on and open the options menu.
		return !(keyCode == KeyEvent.KEYCODE_MENU); // do NOT bypass if the key is the 'menu' button
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Any key release clears the back flag, not only back.
		isBackPressed = false;
		if(ElipsPort.getInstance() != null)
			ElipsPort.getInstance().dispatchKeyEvent(event.getAction(), keyCode, event.getUnicodeChar());
		return !(keyCode == KeyEvent.KEYCODE_MENU); // do NOT bypass if the key is the 'menu' button
	}


	/***** Activity life cycle *****/

	public void onResume() {
		super.onResume();

		// If we receive a SCREEN STACK event
		if (ElipsScreenStackManager.isScreenStack == true) {
			// Just created
			if (isJustCreated == true) {
				// currentActivity is set before the app is notified, so callbacks see this
				// activity.
				ElipsScreenStackManager.currentActivity = this;
				// tell the App the screen stack is created, but only if the child was not
				// already parented
				// If the child was already parented, it means the screen stack was already created.
				if((child != null) && (childWasAlreadyParented == false))
					ElipsPort.getInstance().screenStackAdd(index); // tell the standalone the screen stack is created
				// Cleared so later resumes take the switch-back branch.
				isJustCreated = false;
			}
			// Switch from another activity
			else {
				ElipsScreenStackManager.currentActivity = this;
				if(child != null) {
					Dimension dim = new Dimension();
					// The size is queried again on every return because orientation or bars may
					// have changed. The drawable is resized before screenStackSetSize and
					// widgetNeedDisplay so the redraw uses the new size.
					getSize(dim);
					child.elipsDrawable.width = dim.width;
					child.elipsDrawable.height = dim.height;
					// tell the App the screen stack is now focused again
					ElipsPort.getInstance().screenStackAdd(index); // tell the standalone the screen stack is created
					// and tell the App the new size available to display content		
					ElipsPort.getInstance().screenStackSetSize(index, dim.width, dim.height);
					ElipsPort.getInstance().widgetNeedDisplay(child, child.elipsDrawable.flexWidget, 0, 0, dim.width, dim.height);
				}
			}
			if(!childWasAlreadyParented) {
				ElipsPort.getInstance().screenStackEnterScreenView(index);		
			}
		}
		
		// The flag only affects the one resume that follows its being set.
		childWasAlreadyParented = false;

		// Remove any notification
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancelAll();

		if(ElipsPort.getInstance() != null)
			ElipsPort.getInstance().activityResumed(this);
	}


	@Override
	public void onPause() {
		super.onPause();
		ElipsPort.getInstance().activityPaused(this);
	}


	@Override
	public void onStop() {
		super.onStop();
		if( ElipsScreenStackManager.isScreenStack == true ) {
			ElipsLayout currentView = findViewById(R.id.elipsContentView);
			// Removal is reported only while child is still attached to this activity's content
			// view.
			if(child != null && child.getParent() == currentView ) {

				ElipsPort.getInstance().screenStackExitScreenView(index);
				ElipsPort.getInstance().screenStackRemove(index); // tell the standalone the screen stack is removed
			}
		}
	}


	@Override
	public void onLowMemory() {
		if(ElipsPort.getInstance() != null)
			ElipsPort.getInstance().memoryFull();
	}


	/**
	 * This function gets the size of a view : either fullscreen or not
	 *
	 * @param dim receives the dimensions of the view
	 */
	public void getSize(Dimension dim) {
		// Bar heights are measured once and cached in ElipsPort, where -1 means not yet measured.
		// Portrait 480x800 with frame top 38 and bottom 800 gives statusbar 38, menu 0, and a
		// height of 762 when not fullscreen.
		Display d = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int width = d.getWidth();
		int height = d.getHeight();

		if((ElipsPort.statusbarHeight == -1) || (ElipsPort.tabletMenuHeight == -1)) {

			Window window = getWindow();
			View root = window.getDecorView();

			if(root != null) {
				Rect frame = new Rect();
				root.getWindowVisibleDisplayFrame(frame);
				int statusBarHeight = frame.top;
				int tabletMenuHeight = 0;
				// The frame may be reported in the other orientation than the display. In that
				// case the other display side is used for the subtraction.
				if(width < height) //portrait
					if(frame.right < frame.bottom)
						tabletMenuHeight = height - frame.bottom;
					else
						tabletMenuHeight = width - frame.bottom;
				else // landscape
					if(frame.bottom < frame.right)
						tabletMenuHeight = height - frame.bottom;
					else
						tabletMenuHeight = width - frame.bottom;

				// A top of 0 leaves the status bar height at -1, so measuring is retried on the
				// next call.
				if(statusBarHeight != 0)
					ElipsPort.statusbarHeight = statusBarHeight;

				ElipsPort.tabletMenuHeight = tabletMenuHeight;
			}
		}

		if((ElipsPort.isFullScreen == false) && (ElipsPort.statusbarHeight != -1))
			height -= ElipsPort.statusbarHeight;
		if(ElipsPort.tabletMenuHeight != -1)
			height -= ElipsPort.tabletMenuHeight;

		dim.width = width;
		dim.height = height;
	}


	// Activity Listener to get 'Activity Result' from 'startActivityForResult' calls
	@Override
	protected void onActivityResult(int requestcode, final int resultcode, final Intent i) {
		// These codes must match those passed to startActivityForResult. The camera writes to
		// elipstmp on external storage first, and that file is then copied to storeImagePath.
		switch (requestcode) {
			// used for camera
			case 52:
				if (resultcode == RESULT_OK) {
					File tmpFile = new File(Environment.getExternalStorageDirectory(), "elipstmp");
					boolean stored = false;

					try (FileInputStream fis = new FileInputStream(tmpFile)) {
						FileOutputStream fos = new FileOutputStream(ElipsPort.getInstance().storeImagePath);
						copyInputStream(fis, fos);
						stored = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Remove tmpFile
					tmpFile.delete();
					// A failed copy reports abort, as a non-OK result does.
					if (stored)
						ElipsPort.getInstance().storeImageDoneCallback();
					else
						ElipsPort.getInstance().storeImageAbortedCallback();
				} else
					ElipsPort.getInstance().storeImageAbortedCallback();
				break;
				
			// used for photo gallery
			case 53:
				if (resultcode == RESULT_OK) {
					Uri uri = i.getData();
					boolean stored = false;

					try (InputStream is = getContentResolver().openInputStream(uri)) {
						FileOutputStream fos = new FileOutputStream(ElipsPort.getInstance().storeImagePath);
						copyInputStream(is, fos);
						stored = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (stored)
						ElipsPort.getInstance().storeImageDoneCallback();
					else
						ElipsPort.getInstance().storeImageAbortedCallback();
				} else
					ElipsPort.getInstance().storeImageAbortedCallback(); 
				break;
				
			// used for video playing
			case 12:
				ElipsPort.getInstance().playVideoEnded();
				break;
		}
	}


	@Override
	public void onConfigurationChanged(Configuration c) {
		
		// Force the refresh without checking for a real orientation change
		if ((ElipsPort.getInstance() != null) && ((c.orientation == Configuration.ORIENTATION_LANDSCAPE) || (c.orientation == Configuration.ORIENTATION_PORTRAIT))) {
			// clear the cached bitmaps
			ElipsBitmapManager.clear();
			
			// and simulate a re-entering to direct it to the good resolution
			onResume();
		}
		super.onConfigurationChanged(c);
	}


	/***** Application menu *****/
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Cleared so a previous menu is not reused. The VM call below must fill both arrays during
		// the call, with the icon array at least as long as the labels.
		ElipsPort.applicationMenuLabelArray = null;
		ElipsPort.applicationMenuIconArray = null;

		// Get the application menu from the VM
		if (ElipsScreenStackManager.isScreenStack)
			ElipsPort.getInstance().screenStackGetMenu(index);
		else
			ElipsPort.getInstance().applicationGetMenu();

		boolean ret = true;

		// If the application menu is not null, create the corresponding application menu
		if (ElipsPort.applicationMenuLabelArray != null) {
			for(int i=0 ; i<ElipsPort.applicationMenuLabelArray.length ; i++) {
				if(ElipsPort.applicationMenuIconArray[i] != null) {
					String fullIconPath = ElipsPort.workingDir + ElipsPort.applicationMenuIconArray[i];
					// The item id is the array index, and onOptionsItemSelected passes it back to
					// the VM.
					menu.add(Menu.NONE, i, Menu.NONE, ElipsPort.applicationMenuLabelArray[i]).setIcon(new BitmapDrawable(fullIconPath));
				} else
					menu.add(Menu.NONE, i, Menu.NONE, ElipsPort.applicationMenuLabelArray[i]);
			}
		}
		// Otherwise, create the default menu
		else
			ret = super.onCreateOptionsMenu(menu);

		return ret;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Calls the VM callback and pass the menu item ID
		if (ElipsScreenStackManager.isScreenStack)
			ElipsPort.getInstance().screenStackCallMenuItem(index, item.getItemId());
		else
			ElipsPort.getInstance().applicationCallMenuItem(item.getItemId());

		return true;
	}


	/***** Utils *****/
	
	/**
	 * Copy the content of an InputStream to an OutputStream.
	 * 
	 * @param in the given InputStream
	 * @param out the given OutputStream
	 * @throws IOException
	 */
	protected final void copyInputStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int len;

		try {
			while((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
			out.flush();
		} finally {
			out.close();
		}
	}
}

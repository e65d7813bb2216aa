/*
 * Android activity that hosts the game: it creates the rendering view, limits its surface
 * resolution, and forwards lifecycle, window focus and accelerometer events to the native side
 * through JniLib. It also registers itself with JniLib, which is how DownloadFileToFileJob reaches
 * a Context. updateConfigOrientationAndDisplayRotation captures the orientation state in onCreate
 * and onConfigurationChanged, and onSensorChanged reads it to map the sensor axes. Helper methods
 * return account details and start file downloads, routing each download to a job or to a store
 * interface.
 */
package com.lanlerel.ZenPinball;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.lanlerel.Interfaces.LanguageInterface;
import com.lanlerel.Interfaces.StoreInterface;
import com.lanlerel.px.JniLib;
import com.lanlerel.px.Log;
import com.lanlerel.px.PXActivity;
import com.lanlerel.px.PXInterface;

import java.util.LinkedList;
import java.util.List;

public class MainActivity extends PXActivity implements SensorEventListener {
	private int m_configOrientation;
	private int m_displayRotation;

	private static final boolean m_DEBUG = true;

	id ID = new id();

	public void ExitGame()
	{
		this.onStop();
		this.onDestroy();
	}

	/**
	 * Get simple app name
	 * 
	 * @param context
	 * @return - app simple name
	 */
	public String GetSimpleName(final Context context) {
		ApplicationInfo ai = null;
		try {
			ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
		}
		// Falls back to "" when the package can't be found.
		return (String) (ai != null ? context.getPackageManager().getApplicationLabel(ai) : "");
	}

	public void OnEULAAccepted(boolean pOnceOnly) 
	{
	}
	
	public int configOrientation()
	{
		return m_configOrientation;
	}

	public int displayRotation()
	{
		return m_displayRotation;
	}

	public void downloadFileToFile( int pID, int pProgressCallbackID, String pURL, String pPostData, String pFileName, boolean pWithHeader )
	{
		if( m_DEBUG ) Log.i( "DownloadFileToFile", "Request to download file from: " + pURL );
		DownloadFileToFileJob job;
		// A URL containing this substring gets the file name appended to it, sends no post data
		// and skips header framing.
		if( pURL.contains( "nvidia" ) )
		{
			if( m_DEBUG ) Log.i( "DownloadFileToFile", "Download from nvidia" );
			JniLib.getJobManager().AddJob( job = new DownloadFileToFileJob( pID, pProgressCallbackID, pURL + pFileName, "", pFileName, false ) );
		}
		else if( JniLib.amazon )
		{
			PXInterface i = getInterface( "Store" );
			if( i != null )
			{
				((StoreInterface)i).download(pID, pProgressCallbackID, pURL, pPostData, pFileName, pWithHeader);
				return;
			}
			else
			{
				JniLib.onJobFinished( pID, -1, null );
				return;
			}
		}
		else
		{
			// Other URLs use the caller's post data and header flag unchanged.
			JniLib.getJobManager().AddJob( job = new DownloadFileToFileJob( pID, pProgressCallbackID, pURL, pPostData, pFileName, pWithHeader ) );
		}
		if( m_DEBUG ) Log.i( "DownloadFileToFile", "Started to download file from: " + pURL + " jobID: " + job.GetID() );
	}
	
	public String getUserEmail( )
	{
		// Returns "" when GET_ACCOUNTS is not granted, when no Google account exists or when the
		// lookup throws.
		String result = "";
		
		try
		{
			if( this.checkCallingOrSelfPermission( Manifest.permission.GET_ACCOUNTS ) == PackageManager.PERMISSION_GRANTED )
			{			
		        AccountManager manager = AccountManager.get( this ); 
		        Account[] accounts = manager.getAccountsByType( "com.google" );        
		        
		        if( accounts.length > 0 )
		        {
		            result = accounts[0].name;
		        }
			}
			else
			{
				Log.d( "PX", "getUserEmail GET_ACCOUNTS permission not granted!" );
			}			
		}
		catch( Exception exc )
		{
			Log.d( "PX", "getUserEmail failed" );
		}
		
		return result;
	}

	public String getUserName( )
	{
		// Unlike getUserEmail, this returns null when there is no account and "" only when the
		// lookup throws. Otherwise it returns the part of the first account name before "@".
		String result = null;
		
		try
		{
	        AccountManager manager = AccountManager.get( this ); 
	        Account[] accounts = manager.getAccountsByType( "com.google" );        
	        
	        List<String> possibleEmails = new LinkedList<String>();        

	        for( Account account : accounts )
	        {
	        	possibleEmails.add( account.name );
	        }
	        
	        if( !possibleEmails.isEmpty() && possibleEmails.get( 0 ) != null )
	        {
	        	String email = possibleEmails.get( 0 );
	        	String[] parts = email.split( "@" );	        	
	        	if( parts.length > 0 && parts[0] != null )
	        	{
	            	result = parts[0];
	        	}
	        }
		}
		catch( Exception exc )
		{
			Log.d( "PX", "getUserName failed" );
			result = "";
		}
		
		return result;
	}	

	private boolean mRunning = false;
	protected boolean m_useResolutionLimit = true;

	/** The resolution for the surface we draw on must never exceed this in either dimension. */
	private void applyResolutionLimit() {
		if (m_useResolutionLimit) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			final Point size = new Point();
			size.x = display.getWidth();
			size.y = display.getHeight();
			if( !JniLib.m_unlimitedDisplay )
			{
				// For example, a 2560x1600 display gets a 1280x800 buffer, a 1920x1080 display
				// falls into the 1600 branch for 1280x720, and 1280x720 stays as is.
				if (size.x > 1920 || size.y > 1920) {
					m_view.getHolder().setFixedSize(size.x / 2, size.y / 2);
				} else if (size.x > 1600 || size.y > 1600) {
					m_view.getHolder().setFixedSize(size.x * 2 / 3, size.y * 2 / 3);
				} else {
					m_view.getHolder().setFixedSize(size.x, size.y);
				}
			}
			else
			{
				m_view.getHolder().setFixedSize( size.x, size.y );				
			}
			
			// The layout stays at full display size, so a smaller fixed buffer is scaled up to
			// fill it.
			m_view.getLayoutParams().width = size.x;
			m_view.getLayoutParams().height = size.y;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.w("BLA", String.format( "newConfig %d", newConfig.orientation ) );
		super.onConfigurationChanged(newConfig);
		updateConfigOrientationAndDisplayRotation();
		// Only resized while resumed; onResume applies the limit again anyway.
		if (mRunning) {
			applyResolutionLimit();
		}
	}

	public Handler handler;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		Log.w("BLA", "onCreate" + getApplication().getPackageName());
		
		// A default LanguageInterface is added only if none is registered, and before
		// super.onCreate runs.
		if( getInterface( "Language" ) == null )
		{
			m_Interfaces.add( new LanguageInterface() );
		}

		super.onCreate(savedInstanceState);
		handler = new Handler();

		JniLib.m_assetManager = getAssets();
		// Registers this activity with JniLib; DownloadFileToFileJob.OnStart gets its Context
		// through JniLib.getActivity.
		JniLib.setActivity(this);
		updateConfigOrientationAndDisplayRotation();

		m_view = new View(getApplication(), this);
		m_view.setFocusableInTouchMode(true);

		m_view.setPreserveEGLContextOnPause(true);
		
		setContentView(m_view);
		applyResolutionLimit();

		// Get an instance of the SensorManager
		m_sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		// Get an instance of the TYPE_ACCELEROMETER sensor
		m_sensor = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		JniLib.conMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);		

		setContentView(m_view);
	}

	@Override
	protected void onDestroy() {
		Log.w("BLA", "onDestroy");
		JniLib.shutdown();
		finish();
		super.onDestroy();

		// Killing the process after shutdown means no native or static state carries over into the
		// next launch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onPause() {
		// Cleared first so onConfigurationChanged stops resizing while paused; the accelerometer
		// listener is only registered between onResume and onPause.
		mRunning = false;
		Log.w("BLA", "onPause");
		super.onPause();
		m_view.onPause();
		m_sensorManager.unregisterListener(this);
		JniLib.onPause();
	}

	@Override
	protected void onRestart() {
		Log.w("BLA", "onRestart");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		mRunning = true;
		Log.w("BLA", "onResume");
		super.onResume();
		applyResolutionLimit();
		m_view.onResume();
		m_sensorManager.registerListener(this, m_sensor, SensorManager.SENSOR_DELAY_NORMAL);
		JniLib.onResume();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Derives the device's natural orientation: rotation 90 or 270 flips the reported
		// configuration, while 0 or 180 keeps it. A phone held sideways at ROTATION_90 reports
		// landscape but is natural portrait.
		int configOrientation = m_configOrientation;
		if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (m_displayRotation == Surface.ROTATION_90 || m_displayRotation == Surface.ROTATION_270) {
				configOrientation = Configuration.ORIENTATION_PORTRAIT;
			}
		} else
			if (m_displayRotation == Surface.ROTATION_90 //
					|| m_displayRotation == Surface.ROTATION_270) {
				configOrientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		// Landscape-natural devices pass the axes through unchanged; portrait-natural ones send
		// (-y, x, z) instead, turning the axes a quarter turn.
		if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			JniLib.accelerometer(event.values[0], event.values[1], event.values[2]);
		} else {
			JniLib.accelerometer(-event.values[1], event.values[0], event.values[2]);
		}
	}

	@Override
	protected void onStart() {
		Log.w("BLA", "onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.w("BLA", "onStop");		
		super.onStop();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.w("BLA", String.format( "onWindowFocusChanged %b", hasFocus ) );
		super.onWindowFocusChanged(hasFocus);
		JniLib.onWindowFocusChanged(hasFocus);
	}

	public void updateConfigOrientationAndDisplayRotation() {
		// These values are cached and refreshed only here, from onCreate and
		// onConfigurationChanged.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Configuration currentConfiguration = getResources().getConfiguration();
		m_configOrientation = currentConfiguration.orientation;
		m_displayRotation = display.getRotation();
	}

	private SensorManager m_sensorManager;
	private Sensor        m_sensor;

	protected Handler     mRestoreImmersiveModeHandler;

	protected View        m_view;

}

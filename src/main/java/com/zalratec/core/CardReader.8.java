package com.zalratec.core;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps reader state in static flags shared by every instance, and per-call request settings in
 * instance fields. startTransaction reads these, builds the request tag map and starts a thread
 * that calls sendceCard.
 */
public final class CardReader {
	
	public static Context context;
	
	/**
	 * The VP8800 and NEO2 variants change which frame type is picked and which default tags are
	 * filled in.
	 */
	public static CaptureTypes.DeviceType deviceType = CaptureTypes.DeviceType.DEVICE_UNIMAG;
	/**
	 * Cleared when a transaction starts and set again only when the start returns a nonzero code;
	 * while it is false, starts return 29696.
	 */
	public static boolean enabled = true;
	/**
	 * While this or dataReady is set, startTransaction returns 27137.
	 */
	public static boolean blocked;
	public static boolean dataReady;
	public static boolean dataAvailable;
	
	public static boolean transacting;
	public static boolean aborted;
	
	/**
	 * Replaced by a new map on every transaction and filled from the final tag map by
	 * convertTagValues.
	 */
	private Map<String, String> results;
	/**
	 * Chosen per call from the requested mode, the device type and altTrack1; NEO2 requests may
	 * also copy it into DFEF37.
	 */
	private byte frameType = 4;
	private boolean retryPending = false;
	private boolean active = true;
	/**
	 * Raised to 60 when a transaction starts.
	 */
	private int timeoutSeconds2 = 30;

	private boolean muted = false;
	/**
	 * Read once per call; 1 and 2 pick other frame types, and any other value takes the default
	 * branch.
	 */
	public byte mode = 0;
	/**
	 * Reset at each start and read after the wait, so it only reports codes set before the 1.5
	 * second sleep ends.
	 */
	private int lastErrorCode = 0;
	/**
	 * Makes mode 1 use frame type 6 instead of 7.
	 */
	private boolean altTrack1 = false;
	
	// callback interface
	ReaderListener callback;
	
	/**
	 * Checks state and amount, fills default tags, converts them into results, starts the worker
	 * thread and returns lastErrorCode after 1.5 seconds; 0 means the start went ahead.
	 */
	@SuppressLint("SimpleDateFormat")
	public final int startTransaction(double amount, byte[] requestData) {
		
		// the requested mode applies to this call only
		byte requestedMode = mode;
		mode = 0;
		if (!active || !enabled)
			return 29696;

		if (!isDeviceReady())
			return 1;
		if (blocked || dataReady)
			return 27137;
		boolean vp8800 = (deviceType == CaptureTypes.DeviceType.DEVICE_VP8800) || (deviceType == CaptureTypes.DeviceType.DEVICE_VP8800_BT);
		// The upper bound keeps the amount at 12 digits in cents (9,999,999,999.99 becomes
		// 999999999999), which fits the six packed bytes built below.
		if ((amount > 9.99999999999E09) ||
				(amount < 0.0))
			return 27392;

		lastErrorCode = 0;
		
		transacting = true;
		enabled = false;
		resetState();
		retryPending = true;
		timeoutSeconds2  = 60;		// set longer
		aborted = false;

		// A null request is treated as empty; more than 2032 bytes returns 27392.
		if (requestData == null)
			requestData = new byte[] {};	
		else if (requestData.length > 2032)
			return 27392;

		// update frameType for the requested mode
		if ( requestedMode == 1 )
		{
			// Mode 1 mutes, using 6 or 7; mode 2 uses 4 on VP8800 devices and 1 otherwise; the
			// default uses 1 on VP8800 and 2 otherwise.
			muted = true;
			if (altTrack1 == true)
				frameType = 6; 
			else
			frameType = 7; 
		}
		else if ( requestedMode == 2 )
		{
			muted = false;
			if( deviceType == CaptureTypes.DeviceType.DEVICE_VP8800 || deviceType == CaptureTypes.DeviceType.DEVICE_VP8800_BT)
				frameType = 4;
			else
				frameType = 1;
		}
		else
		{
			muted = false;
			if( deviceType == CaptureTypes.DeviceType.DEVICE_VP8800 || deviceType == CaptureTypes.DeviceType.DEVICE_VP8800_BT)
				frameType = 1;
			else
				frameType = 2;
		}
					
		// validate outbound values...
		Map tlvObject = CardReaderUtil.parseTlv( requestData );
		Map<String, byte[]> tlvDataTags;
		if (tlvObject != null)
			tlvDataTags = (Map<String, byte[]>) tlvObject.get( "tags" );
		else
			tlvDataTags = null;
		
		byte[] validField = null;

		if( tlvDataTags != null )
		{
			// A supplied 9F02 is kept only when it is exactly 6 bytes; otherwise it is rebuilt
			// from amount.
			validField  =  tlvDataTags.get( "9F02" );
			// ensure validity here - Use fixed length format
			if( validField != null && validField.length != 6 )
				validField = null;
		}
		if( validField == null )
		{
			validField = new byte[6];
			String[] strDecimals =   String.format( Locale.US, "%.2f", amount ).split( "\\." );			
			// Gives whole cents; "%.2f" always yields two decimals, so the two-digit branch is the
			// one taken.
			long numericValue = Long.valueOf( strDecimals[0] ) * 100;
			if( strDecimals.length > 1 && strDecimals[1] != null )
			{
				if( strDecimals[1].length() == 1 )
					numericValue += Long.valueOf( strDecimals[1] ) * 10;
				else if( strDecimals[1].length() == 2 )
					numericValue += Long.valueOf( strDecimals[1] );
				else
					numericValue += Long.valueOf( strDecimals[1].substring( 0, 2 ) );
			}
			// Packs two decimal digits per byte, lowest pair last: 12.34 gives 1234, stored as 00
			// 00 00 00 12 34.
			for( int i = 6 - 1; i >= 0; i-- )
			{
				int lo4Value = (int)( numericValue % 100 );
				// For example 34 becomes (3 << 4) | 4 = 0x34.
				lo4Value = (lo4Value % 10) | ((lo4Value / 10) << 4);
				validField[i] = (byte)lo4Value;
				numericValue /= 100;
			}
			tlvDataTags.put( "9F02", validField );
		}
		validField = null;
		if( tlvDataTags != null )
		{
			// 9C keeps a one-byte value, otherwise it is set to 0x00; 9F03 below gets six zero
			// bytes by the same packing.
			validField = tlvDataTags.get( "9C" );
			if( validField != null && validField.length != 1 )
				validField = null;
		}
		if( validField == null )
		{
			validField = new byte[1];
			validField[0] = 0x00;
			tlvDataTags.put( "9C", validField );
		}
		validField = null;
		if( tlvDataTags != null )
		{
			validField = tlvDataTags.get( "9F03" );
			if( validField != null && validField.length != 6 )
				validField = null;
		}
		if( validField == null )
		{
			validField = new byte[6];
			String[] strDecimals =   String.format( Locale.US, "%.2f", 0.00d ).split( "\\." );
			long numericValue = Long.valueOf( strDecimals[0] ) * 100;
			if( strDecimals.length > 1 && strDecimals[1] != null )
			{
				if( strDecimals[1].length() == 1 )
					numericValue += Long.valueOf( strDecimals[1] ) * 10;
				else if( strDecimals[1].length() == 2 )
					numericValue += Long.valueOf( strDecimals[1] );
				else
					numericValue += Long.valueOf( strDecimals[1].substring( 0, 2 ) );
			}
			for( int i = 6 - 1; i >= 0; i-- )
			{
				int lo4Value = (int)( numericValue % 100 );
				lo4Value = (lo4Value % 10) | ((lo4Value / 10) << 4);
				validField[i] = (byte)lo4Value;
				numericValue /= 100;
			}
			tlvDataTags.put( "9F03", validField );
		}

		// Force date / time in request data, if not yet present.
		// Get Current Date and Time
		String dateValue = new SimpleDateFormat( "yyMMdd", Locale.US ).format( Calendar.getInstance().getTime() );
		String timeValue = new SimpleDateFormat( "HHmmss", Locale.US ).format( Calendar.getInstance().getTime() );

		if(
			deviceType == CaptureTypes.DeviceType.DEVICE_NEO2_USB ||
			deviceType == CaptureTypes.DeviceType.DEVICE_NEO2_BT)
		{
			// A one-byte DFEF37 from the caller is kept; when its bit 2 is set, an absent or empty
			// DFEF3C defaults to 01 00 60.
			byte[] tamper = tlvDataTags.get( "DFEF37" );	
			if( tamper != null && tamper.length == 1 )
			{
				if( ( tamper[0] & 4 ) == 4 )
				{
					byte[] tuxMax = tlvDataTags.get( "DFEF3C" );
					if( tuxMax == null || tuxMax.length == 0 )
					{
						tuxMax = new byte[3];
						tuxMax[0] = 0x01;
						tuxMax[2] = 0x60;		// set default max
						tlvDataTags.put( "DFEF3C", tuxMax );
					}
				}
			} 
			else if( muted == false )
			{
					// With no usable DFEF37 and no muting, the frame type chosen above is sent.
					tlvDataTags.put( "DFEF37", new byte[] { frameType } );		
			} 
			else
			{
				if( altTrack1 == true )
					tlvDataTags.put( "DFEF37", 
							new byte[] { 6 } );
				else
					tlvDataTags.put( "DFEF37", 
							new byte[] { 7 } );
				byte[] tuxMax = tlvDataTags.get( "DFEF3C" );
				if( tuxMax == null || tuxMax.length == 0 )
				{
					tuxMax = new byte[3];
					tuxMax[0] = 0x01;
					tuxMax[2] = 0x60;		// set default max
					tlvDataTags.put( "DFEF3C", tuxMax );
				}
			}
			// clear the first byte of DFEF3C when bit 0 of DFEF37 is not set
			
			byte[] neoTUX = (byte[])tlvDataTags.get("DFEF37");
			byte[] maxTUXLimit = (byte[])tlvDataTags.get( "DFEF3C" );
			
			// For example, frame type 6 has bit 0 clear, so a DFEF3C of 01 00 60 becomes 00 00 60,
			// while 7 keeps it.
			if( (neoTUX[0] & 0x01) != 0x01 )
			{
				if( maxTUXLimit != null  &&
					maxTUXLimit.length > 0 &&
					maxTUXLimit[0] == 0x01 )
				{
					maxTUXLimit[0] = 0x00;
					tlvDataTags.put( "DFEF3C", maxTUXLimit );
				}
			}
		}
		else
		{
			validField = null;
			if( tlvDataTags != null )
			{
				// Only non-NEO2 devices get 9A and 9F21; supplied 3-byte values are kept,
				// otherwise they come from the six-digit yyMMdd and HHmmss strings via
				// parseHexStrict.
				validField  =  tlvDataTags.get( "9A" );
				if( validField != null && validField.length != 3 )	
				validField = null;
			}
			if( validField == null )
			{
				validField = CardReaderUtil.parseHexStrict( dateValue );
				tlvDataTags.put( "9A", validField );
			}
			validField = null;
			if( tlvDataTags != null )
			{
				validField = tlvDataTags.get( "9F21" );
				if( validField != null && (validField.length != 3) )
					validField = null;
			}
			if( validField == null )
			{
				validField = CardReaderUtil.parseHexStrict( timeValue );
				tlvDataTags.put( "9F21", validField );
			}
		}		

		results = new HashMap<String, String>();
		CardReaderUtil.convertTagValues( tlvDataTags, results );

		Runnable daemon = new Runnable() {
			@Override
			public final void run() {
				sendceCard();									
			}
		};
		
		new Thread( daemon ).start();
		
		try {
			// The fixed wait gives the worker time to set lastErrorCode; an interrupt just ends
			// the wait early.
			Thread.sleep( 1500 );
		} catch (InterruptedException eee) {}
		
		int errorCode = lastErrorCode;
		// On success enabled stays false, so later starts return 29696 until something re-enables
		// it.
		if( errorCode != 0 )
			enabled = true;
		
		return errorCode;

	}
	
}

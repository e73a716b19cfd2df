/*
 * Converts values between the DeviceController types and the EmvSwipeController2 types, and adds
 * hex, validation, hashing and string helpers, all as stateless static methods. Enum converters
 * map constants by name with switch statements, while the int-based converters compare an int
 * against DeviceController constants in turn; any input without a match becomes null. DataInfo and
 * DeviceData are converted by copying the same seven fields. isValid checks DeviceData field
 * lengths and hex content through isHexString, which decodes with hexToBytes, and sha1Hash decodes
 * those fields with hexToBytes and re-encodes the digest with bytesToHex.
 */
package com.bbpos.audio;

import com.bbpos.bbdevice001.DataInfo;
import com.bbpos.bbdevice001.DeviceController;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Hashtable;

final class ProtocolConverter {
	/**
	 * Static lookup filled once by the static block below, keyed by four-character digit strings
	 * with values 0, 2 or 3. The field is final, but the Hashtable itself stays mutable and is
	 * synchronized; if a key is put twice, the later value replaces the earlier one.
	 */
	protected static final Hashtable<String, Integer> tagStatusMap = new Hashtable<String, Integer>();
	static {
		// Entries are grouped by value: the first group maps to 0, the next to 2, and the last to
		// 3.
		tagStatusMap.put("0108", 0);
		tagStatusMap.put("0152", 0);
		tagStatusMap.put("0174", 0);
		tagStatusMap.put("0218", 0);
		tagStatusMap.put("0262", 0);
		tagStatusMap.put("0324", 0);
		tagStatusMap.put("0352", 0);
		tagStatusMap.put("0392", 0);
		tagStatusMap.put("0410", 0);
		tagStatusMap.put("0548", 0);
		tagStatusMap.put("0600", 0);
		tagStatusMap.put("0646", 0);
		tagStatusMap.put("0704", 0);
		tagStatusMap.put("0800", 0);
		tagStatusMap.put("0940", 0);
		tagStatusMap.put("0950", 0);
		tagStatusMap.put("0952", 0);
		tagStatusMap.put("0953", 0);
		tagStatusMap.put("0974", 0);
		tagStatusMap.put("0990", 0);
		
		tagStatusMap.put("0008", 2);
		tagStatusMap.put("0012", 2);
		tagStatusMap.put("0032", 2);
		tagStatusMap.put("0036", 2);
		tagStatusMap.put("0044", 2);
		tagStatusMap.put("0050", 2);
		tagStatusMap.put("0051", 2);
		tagStatusMap.put("0052", 2);
		tagStatusMap.put("0060", 2);
		tagStatusMap.put("0064", 2);
		tagStatusMap.put("0068", 2);
		tagStatusMap.put("0072", 2);
		tagStatusMap.put("0084", 2);
		tagStatusMap.put("0090", 2);
		tagStatusMap.put("0096", 2);
		tagStatusMap.put("0104", 2);
		tagStatusMap.put("0116", 2);
		tagStatusMap.put("0124", 2);
		tagStatusMap.put("0132", 2);
		tagStatusMap.put("0136", 2);
		tagStatusMap.put("0144", 2);
		tagStatusMap.put("0156", 2);
		tagStatusMap.put("0170", 2);
		tagStatusMap.put("0188", 2);
		tagStatusMap.put("0191", 2);
		tagStatusMap.put("0192", 2);
		tagStatusMap.put("0203", 2);
		tagStatusMap.put("0208", 2);
		tagStatusMap.put("0214", 2);
		tagStatusMap.put("0222", 2);
		tagStatusMap.put("0230", 2);
		tagStatusMap.put("0232", 2);
		tagStatusMap.put("0238", 2);
		tagStatusMap.put("0242", 2);
		tagStatusMap.put("0270", 2);
		tagStatusMap.put("0292", 2);
		tagStatusMap.put("0320", 2);
		tagStatusMap.put("0328", 2);
		tagStatusMap.put("0332", 2);
		tagStatusMap.put("0340", 2);
		tagStatusMap.put("0344", 2);
		tagStatusMap.put("0348", 2);
		tagStatusMap.put("0356", 2);
		tagStatusMap.put("0360", 2);
		tagStatusMap.put("0364", 2);
		tagStatusMap.put("0376", 2);
		tagStatusMap.put("0388", 2);
		tagStatusMap.put("0398", 2);
		tagStatusMap.put("0404", 2);
		tagStatusMap.put("0408", 2);
		tagStatusMap.put("0417", 2);
		tagStatusMap.put("0418", 2);
		tagStatusMap.put("0422", 2);
		tagStatusMap.put("0426", 2);
		tagStatusMap.put("0428", 2);
		tagStatusMap.put("0430", 2);
		tagStatusMap.put("0440", 2);
		tagStatusMap.put("0446", 2);
		tagStatusMap.put("0454", 2);
		tagStatusMap.put("0458", 2);
		tagStatusMap.put("0462", 2);
		tagStatusMap.put("0478", 2);
		tagStatusMap.put("0480", 2);
		tagStatusMap.put("0484", 2);
		tagStatusMap.put("0496", 2);
		tagStatusMap.put("0498", 2);
		tagStatusMap.put("0504", 2);
		tagStatusMap.put("0516", 2);
		tagStatusMap.put("0524", 2);
		tagStatusMap.put("0532", 2);
		tagStatusMap.put("0533", 2);
		tagStatusMap.put("0554", 2);
		tagStatusMap.put("0558", 2);
		tagStatusMap.put("0566", 2);
		tagStatusMap.put("0578", 2);
		tagStatusMap.put("0586", 2);
		tagStatusMap.put("0590", 2);
		tagStatusMap.put("0598", 2);
		tagStatusMap.put("0604", 2);
		tagStatusMap.put("0608", 2);
		tagStatusMap.put("0634", 2);
		tagStatusMap.put("0643", 2);
		tagStatusMap.put("0654", 2);
		tagStatusMap.put("0678", 2);
		tagStatusMap.put("0682", 2);
		tagStatusMap.put("0690", 2);
		tagStatusMap.put("0694", 2);
		tagStatusMap.put("0702", 2);
		tagStatusMap.put("0706", 2);
		tagStatusMap.put("0710", 2);
		tagStatusMap.put("0728", 2);
		tagStatusMap.put("0748", 2);
		tagStatusMap.put("0752", 2);
		tagStatusMap.put("0756", 2);
		tagStatusMap.put("0760", 2);
		tagStatusMap.put("0764", 2);
		tagStatusMap.put("0776", 2);
		tagStatusMap.put("0780", 2);
		tagStatusMap.put("0784", 2);
		tagStatusMap.put("0807", 2);
		tagStatusMap.put("0818", 2);
		tagStatusMap.put("0826", 2);
		tagStatusMap.put("0834", 2);
		tagStatusMap.put("0840", 2);
		tagStatusMap.put("0858", 2);
		tagStatusMap.put("0860", 2);
		tagStatusMap.put("0882", 2);
		tagStatusMap.put("0886", 2);
		tagStatusMap.put("0901", 2);
		tagStatusMap.put("0931", 2);
		tagStatusMap.put("0932", 2);
		tagStatusMap.put("0934", 2);
		tagStatusMap.put("0936", 2);
		tagStatusMap.put("0937", 2);
		tagStatusMap.put("0938", 2);
		tagStatusMap.put("0941", 2);
		tagStatusMap.put("0943", 2);
		tagStatusMap.put("0944", 2);
		tagStatusMap.put("0946", 2);
		tagStatusMap.put("0947", 2);
		tagStatusMap.put("0948", 2);
		tagStatusMap.put("0949", 2);
		tagStatusMap.put("0951", 2);
		tagStatusMap.put("0967", 2);
		tagStatusMap.put("0968", 2);
		tagStatusMap.put("0969", 2);
		tagStatusMap.put("0970", 2);
		tagStatusMap.put("0971", 2);
		tagStatusMap.put("0972", 2);
		tagStatusMap.put("0973", 2);
		tagStatusMap.put("0975", 2);
		tagStatusMap.put("0976", 2);
		tagStatusMap.put("0977", 2);
		tagStatusMap.put("0978", 2);
		tagStatusMap.put("0979", 2);
		tagStatusMap.put("0980", 2);
		tagStatusMap.put("0981", 2);
		tagStatusMap.put("0984", 2);
		tagStatusMap.put("0985", 2);
		tagStatusMap.put("0986", 2);
		tagStatusMap.put("0997", 2);
		tagStatusMap.put("0998", 2);
		tagStatusMap.put("0933", 2);
		
		tagStatusMap.put("0048", 3);
		tagStatusMap.put("0368", 3);
		tagStatusMap.put("0400", 3);
		tagStatusMap.put("0414", 3);
		tagStatusMap.put("0434", 3);
		tagStatusMap.put("0512", 3);
		tagStatusMap.put("0788", 3);
	}
	
	/**
	 * Decodes two characters per byte, high nibble first, so "1aF0" gives {0x1A, (byte) 0xF0};
	 * upper and lower case are both accepted. An empty string gives an empty array. Null throws
	 * NullPointerException.
	 */
	protected static byte[] hexToBytes(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		// With an odd length, the last pass reads charAt(len), which throws
		// StringIndexOutOfBoundsException rather than IllegalArgumentException, so callers that
		// want a boolean check the parity first, as isHexString does.
		for (int i = 0; i < len; i += 2) {
			// Character.digit returns -1 for a character that is not a hex digit, and that is
			// turned into IllegalArgumentException here.
			if (Character.digit(s.charAt(i), 16) == -1
					|| Character.digit(s.charAt(i + 1), 16) == -1) {
				throw new IllegalArgumentException();
			}
			// The high nibble is shifted left by 4 and added to the low nibble; the cast to byte
			// wraps 128–255 to negative values, so "F0" gives 240 and then (byte) -16.
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
					.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	/**
	 * Accepts only a non-null, non-empty, even-length string in which every character is a hex
	 * digit. It works by running a full decode and discarding the bytes.
	 */
	protected static boolean isHexString(String s) {
		// The parity check must come before hexToBytes, because an odd length would otherwise make
		// the decode index past the end of the string.
		if ((s == null) || (s.length() == 0) || (s.length() % 2 != 0)) {
			return false;
		}
		// Any exception from decoding, in practice IllegalArgumentException for a non-hex
		// character, is reported as false.
		try {
			hexToBytes(s);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Maps each DeviceController.CardEntryMode to the EmvSwipeController2 constant of the same
	 * name; a constant with no case leaves out as null. toDeviceEntryMode below is the exact
	 * inverse for these nine constants.
	 */
	protected static EmvSwipeController2.CardEntryMode toCardEntryMode(DeviceController.CardEntryMode s){
		// The null check is needed because a switch on a null enum reference throws
		// NullPointerException.
		if(s==null){
			return null;
		}
		EmvSwipeController2.CardEntryMode out=null;
		
		switch(s){
		case INSERT:
			out=EmvSwipeController2.CardEntryMode.INSERT;
			break;
		case INSERT_OR_TAP:
			out=EmvSwipeController2.CardEntryMode.INSERT_OR_TAP;
			break;
		case SWIPE:
			out=EmvSwipeController2.CardEntryMode.SWIPE;
			break;
		case SWIPE_OR_INSERT:
			out=EmvSwipeController2.CardEntryMode.SWIPE_OR_INSERT;
			break;
		case SWIPE_OR_INSERT_OR_TAP:
			out=EmvSwipeController2.CardEntryMode.SWIPE_OR_INSERT_OR_TAP;
			break;
		case SWIPE_OR_TAP:
			out=EmvSwipeController2.CardEntryMode.SWIPE_OR_TAP;
			break;
		case TAP:
			out=EmvSwipeController2.CardEntryMode.TAP;
			break;
		case MANUAL_PAN_ENTRY:
			out=EmvSwipeController2.CardEntryMode.MANUAL_PAN_ENTRY;
			break;
		case QR_CODE:
			out=EmvSwipeController2.CardEntryMode.QR_CODE;
			break;
		}
			
		return out;
	}
	/**
	 * Inverse of toCardEntryMode over the same nine names, with the same null handling.
	 */
	protected static DeviceController.CardEntryMode toDeviceEntryMode(EmvSwipeController2.CardEntryMode s){
		if(s==null){
			return null;
		}
		DeviceController.CardEntryMode out=null;
		
		switch(s){
		case INSERT:
			out=DeviceController.CardEntryMode.INSERT;
			break;
		case INSERT_OR_TAP:
			out=DeviceController.CardEntryMode.INSERT_OR_TAP;
			break;
		case SWIPE:
			out=DeviceController.CardEntryMode.SWIPE;
			break;
		case SWIPE_OR_INSERT:
			out=DeviceController.CardEntryMode.SWIPE_OR_INSERT;
			break;
		case SWIPE_OR_INSERT_OR_TAP:
			out=DeviceController.CardEntryMode.SWIPE_OR_INSERT_OR_TAP;
			break;
		case SWIPE_OR_TAP:
			out=DeviceController.CardEntryMode.SWIPE_OR_TAP;
			break;
		case TAP:
			out=DeviceController.CardEntryMode.TAP;
			break;
		case MANUAL_PAN_ENTRY:
			out=DeviceController.CardEntryMode.MANUAL_PAN_ENTRY;
			break;
		case QR_CODE:
			out=DeviceController.CardEntryMode.QR_CODE;
			break;
		}
			
		return out;
	}
	
	/**
	 * Builds a new DataInfo whose seven fields refer to the same values as the given DeviceData;
	 * nothing is deep-copied, and null input gives null.
	 */
	protected static DataInfo toDataInfoFromDevice(DeviceData dataInfo){
		if(dataInfo==null){
			return null;
		}
		
		DataInfo di=new DataInfo();
		di.hash=dataInfo.hash;
		di.type=dataInfo.type;
    	di.identifier=dataInfo.identifier;
    	di.version=dataInfo.version;
    	di.data=dataInfo.data;
    	di.code=dataInfo.code;
    	di.checksum=dataInfo.checksum;
    	
		return di;
	}
	
	/**
	 * Despite its name, this takes a DataInfo and builds a DeviceData, copying the same seven
	 * fields as toDataInfoFromDevice in the other direction.
	 */
	protected static DeviceData toDataInfo(DataInfo dataInfo){
		if(dataInfo==null){
			return null;
		}
		
		DeviceData di=new DeviceData();
		di.hash=dataInfo.hash;
		di.type=dataInfo.type;
    	di.identifier=dataInfo.identifier;
    	di.version=dataInfo.version;
    	di.data=dataInfo.data;
    	di.code=dataInfo.code;
    	di.checksum=dataInfo.checksum;
    	
		return di;
	}
	
	/**
	 * Converts an EmvSwipeController2.WorkingKeyMode to the DeviceController constant of the same
	 * name across six cases; an unmatched constant gives null.
	 */
	protected static DeviceController.WorkingKeyMode toRandomNumberSource(EmvSwipeController2.WorkingKeyMode s){
		if(s==null){
			return null;
		}
		DeviceController.WorkingKeyMode out=null;
		
		switch(s){
		case BOTH:
			out=DeviceController.WorkingKeyMode.BOTH;
			break;
		case BY_DEVICE_16_BYTES_RANDOM_NUMBER:
			out=DeviceController.WorkingKeyMode.BY_DEVICE_16_BYTES_RANDOM_NUMBER;
			break;
		case BY_DEVICE_8_BYTES_RANDOM_NUMBER:
			out=DeviceController.WorkingKeyMode.BY_DEVICE_8_BYTES_RANDOM_NUMBER;
			break;
		case BY_SERVER_16_BYTES_WORKING_KEY:
			out=DeviceController.WorkingKeyMode.BY_SERVER_16_BYTES_WORKING_KEY;
			break;
		case BY_SERVER_8_BYTES_WORKING_KEY:
			out=DeviceController.WorkingKeyMode.BY_SERVER_8_BYTES_WORKING_KEY;
			break;
		case STORED_IN_DEVICE_16_BYTES_KEY:
			out=DeviceController.WorkingKeyMode.STORED_IN_DEVICE_16_BYTES_KEY;
			break;
		}
		
		return out;
	}
	
	/**
	 * Maps the three key types by name; null or unmatched input gives null.
	 */
	protected static DeviceController.KeyType toKeyType(EmvSwipeController2.KeyType s){
		if(s==null){
			return null;
		}
		DeviceController.KeyType out=null;
		
		switch(s){
		case TAK:
			out=DeviceController.KeyType.TAK;
			break;
		case TEK:
			out=DeviceController.KeyType.TEK;
			break;
		case TPK:
			out=DeviceController.KeyType.TPK;
			break;
		}
		
		return out;
	}
	
	/**
	 * Maps the eight EmvSwipeController2.EncryptionMode constants to the DeviceController
	 * constants of the same name; null or unmatched input gives null.
	 */
	protected static DeviceController.EncryptionMode toCryptoAlgorithm(EmvSwipeController2.EncryptionMode s){
		if(s==null){
			return null;
		}
		DeviceController.EncryptionMode out=null;
		
		switch(s){
		case AES_CBC:
			out=DeviceController.EncryptionMode.AES_CBC;
			break;
		case AES_ECB:
			out=DeviceController.EncryptionMode.AES_ECB;
			break;
		case MAC_ANSI_X9_19:
			out=DeviceController.EncryptionMode.MAC_ANSI_X9_19;
			break;
		case MAC_ANSI_X9_9:
			out=DeviceController.EncryptionMode.MAC_ANSI_X9_9;
			break;
		case MAC_METHOD_1:
			out=DeviceController.EncryptionMode.MAC_METHOD_1;
			break;
		case MAC_METHOD_2:
			out=DeviceController.EncryptionMode.MAC_METHOD_2;
			break;
		case TDES_CBC:
			out=DeviceController.EncryptionMode.TDES_CBC;
			break;
		case TDES_ECB:
			out=DeviceController.EncryptionMode.TDES_ECB;
			break;
		}
		
		return out;
	}
	
	/**
	 * Maps the two padding modes by name; null or unmatched input gives null.
	 */
	protected static DeviceController.PaddingMode toPaddingMode(EmvSwipeController2.PaddingMode s){
		if(s==null){
			return null;
		}
		DeviceController.PaddingMode out=null;
		
		switch(s){
		case PKCS7:
			out=DeviceController.PaddingMode.PKCS7;
			break;
		case ZERO_PADDING:
			out=DeviceController.PaddingMode.ZERO_PADDING;
			break;
		}
		
		return out;
	}
	
	/**
	 * Maps DeviceController.TlvStatus to EmvSwipeController2.TlvStatus. Most names match, but
	 * three are renamed: INVALID_LENGTH becomes LENGTH_INCORRECT, INVALID_TLV_FORMAT becomes
	 * TLV_INCORRECT, and BOOTLOADER_NOT_SUPPORTED becomes BOOTLOADER_NOT_SUPPORT. An unmatched
	 * constant gives null.
	 */
	protected static EmvSwipeController2.TlvStatus toTlvStatus(DeviceController.TlvStatus s){
		if(s==null){
			return null;
		}
		EmvSwipeController2.TlvStatus out=null;
		
		switch(s){
		case SUCCESS:
			out=EmvSwipeController2.TlvStatus.SUCCESS;
			break;
		case TAG_NOT_FOUND:
			out=EmvSwipeController2.TlvStatus.TAG_NOT_FOUND;
			break;
		case INVALID_LENGTH:
			out=EmvSwipeController2.TlvStatus.LENGTH_INCORRECT;
			break;
		case INVALID_TLV_FORMAT:
			out=EmvSwipeController2.TlvStatus.TLV_INCORRECT;
			break;
		case BOOTLOADER_NOT_SUPPORTED:
			out=EmvSwipeController2.TlvStatus.BOOTLOADER_NOT_SUPPORT;
			break;
		case TAG_NOT_ALLOWED_TO_ACCESS:
    		out=EmvSwipeController2.TlvStatus.TAG_NOT_ALLOWED_TO_ACCESS;
    		break;
		case USER_DEFINED_DATA_NOT_ENALBLED:
    		out=EmvSwipeController2.TlvStatus.USER_DEFINED_DATA_NOT_ENALBLED;
    		break;
		case TAG_NOT_WRITTEN_CORRECTLY:
    		out=EmvSwipeController2.TlvStatus.TAG_NOT_WRITTEN_CORRECTLY;
    		break;
		case INVALID_VALUE:
    		out=EmvSwipeController2.TlvStatus.INVALID_VALUE;
    		break;
		}
		
		return out;
	}
	
	/**
	 * Returns a new table with the same keys and each status converted through toTlvStatus. A null
	 * table throws NullPointerException, and a status that toTlvStatus maps to null makes
	 * Hashtable.put throw NullPointerException.
	 */
	protected static Hashtable<String, EmvSwipeController2.TlvStatus> toTlvResults(Hashtable<String, DeviceController.TlvStatus> s) {
		Hashtable<String, EmvSwipeController2.TlvStatus> hash=new Hashtable<String, EmvSwipeController2.TlvStatus>();
		
		// Every key is cast to String, and Arrays.sort visits the keys in natural string order;
		// the resulting Hashtable does not keep insertion order.
		Object [] keys=s.keySet().toArray();
	    Arrays.sort(keys);
	    for (Object k : keys) {
	    	String key=(String)k;
	    	hash.put(key, ProtocolConverter.toTlvStatus(s.get(k)));
	    }
		return hash;
	}
	
	/**
	 * Copies a tag table into a new one: String values pass through unchanged,
	 * DeviceController.TlvStatus values are converted with toTlvStatus, and values of any other
	 * type are left out. A status that maps to null makes put throw NullPointerException.
	 */
	protected static Hashtable<String, Object> convertTlvValues(Hashtable<String, Object> s) {
		Hashtable<String, Object> hash=new Hashtable<String, Object>();
		
		Object [] keys=s.keySet().toArray();
	    Arrays.sort(keys);
	    for (Object k : keys) {
	    	String key=(String)k;
	    	if(s.get(k) instanceof String) {
	    		hash.put(key, (String)s.get(k));
	    	} else if (s.get(k) instanceof DeviceController.TlvStatus) {
	    		hash.put(key, ProtocolConverter.toTlvStatus((DeviceController.TlvStatus) s.get(k)));
	    	}
	    }
		return hash;
	}
	
	// s is one of the DeviceController.CardDetectionState int constants; 0 gives null
	protected static EmvSwipeController2.CardDetectionState toCardStatus(int s) {
		EmvSwipeController2.CardDetectionState out=null;
		if (s == 0) {
			return out;
		}
		
		// Each branch compares the int with a DeviceController constant and the first match wins;
		// a nonzero value that matches none of the seven constants also returns null.
		if (s == DeviceController.CardDetectionState.WAITING_FOR_CARD) {
			out=EmvSwipeController2.CardDetectionState.WAITING_FOR_CARD;
		} else if (s == DeviceController.CardDetectionState.CARD_DETECTED) {
			out=EmvSwipeController2.CardDetectionState.CARD_DETECTED;
		} else if (s == DeviceController.CardDetectionState.WAITING_CARD_REMOVAL) {
			out=EmvSwipeController2.CardDetectionState.WAITING_CARD_REMOVAL;
		} else if (s == DeviceController.CardDetectionState.CARD_REMOVED) {
			out=EmvSwipeController2.CardDetectionState.CARD_REMOVED;
		} else if (s == DeviceController.CardDetectionState.TIMEOUT) {
			out=EmvSwipeController2.CardDetectionState.TIMEOUT;
		} else if (s == DeviceController.CardDetectionState.CARD_NOT_SUPPORTED) {
			out=EmvSwipeController2.CardDetectionState.CARD_NOT_SUPPORTED;
		} else if (s == DeviceController.CardDetectionState.MULTIPLE_CARD_DETECTED) {
			out=EmvSwipeController2.CardDetectionState.MULTIPLE_CARD_DETECTED;
		}
		
		return out;
	}
	
	// s is one of the DeviceController.SessionError int constants; 0 gives null
	protected static EmvSwipeController2.OtaError toSessionError(int s) {
		EmvSwipeController2.OtaError out = null;
		if (s == 0) {
			return out;
		}
		
		// The result type is OtaError even though the input constants come from SessionError; four
		// values are mapped, and any other nonzero value gives null.
		if (s == DeviceController.SessionError.FIRMWARE_NOT_SUPPORTED) {
			out = EmvSwipeController2.OtaError.FIRMWARE_NOT_SUPPORTED;
		} else if (s == DeviceController.SessionError.INVALID_SESSION) {
			out = EmvSwipeController2.OtaError.INVALID_SESSION;
		} else if (s == DeviceController.SessionError.INVALID_VENDOR_TOKEN) {
			out = EmvSwipeController2.OtaError.INVALID_VENDOR_TOKEN;
		} else if (s == DeviceController.SessionError.SESSION_NOT_INITIALIZED) {
			out = EmvSwipeController2.OtaError.SESSION_NOT_INITIALIZED;
		}
		
		return out;		
	}
	
	// s is one of the DeviceController.VasResult int constants; 0 gives null
	protected static EmvSwipeController2.VasResult toVasResult(int s) {
		EmvSwipeController2.VasResult out = null;
		if (s == 0) {
			return out;
		}
		
		// Seven VasResult constants are checked in order; any other nonzero value gives null.
		if (s == DeviceController.VasResult.SUCCESS) {
			out = EmvSwipeController2.VasResult.SUCCESS;
		} else if (s == DeviceController.VasResult.VAS_DATA_NOT_FOUND) {
			out = EmvSwipeController2.VasResult.VAS_DATA_NOT_FOUND;
		} else if (s == DeviceController.VasResult.VAS_DATA_NOT_ACTIVATED) {
			out = EmvSwipeController2.VasResult.VAS_DATA_NOT_ACTIVATED;
		} else if (s == DeviceController.VasResult.USER_INTERVENTION_REQUIRED) {
			out = EmvSwipeController2.VasResult.USER_INTERVENTION_REQUIRED;
		} else if (s == DeviceController.VasResult.INCORRECT_COMMAND_DATA) {
			out = EmvSwipeController2.VasResult.INCORRECT_COMMAND_DATA;
		} else if (s == DeviceController.VasResult.UNSUPPORTED_APP_VERSION) {
			out = EmvSwipeController2.VasResult.UNSUPPORTED_APP_VERSION;
		} else if (s == DeviceController.VasResult.NON_VAS_CARD_DETECTED) {
			out = EmvSwipeController2.VasResult.NON_VAS_CARD_DETECTED;
		}
		
		return out;
	}
	
	protected static String byteToHex(byte b) {
		// Adding 0x100 forces a three-digit hex string whose leading '1' is then dropped, which
		// keeps a leading zero. For example, 0x0A becomes 266, then "10a", then "0a", and byte -1
		// becomes 511, then "1ff", then "ff". The output is always two lowercase digits.
		return Integer.toString((b & 0xFF) + 0x100, 16).substring(1);
	}
	
	/**
	 * Applies the same two-digit lowercase encoding to each byte in order, so n bytes give 2n
	 * characters and an empty array gives "". A null array throws NullPointerException.
	 */
	protected static String bytesToHex(byte[] data) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			buf.append(Integer.toString((data[i] & 0xFF) + 0x100, 16).substring(1));
		}
		return buf.toString();
	}
	
	/**
	 * Index i holds the uppercase hex character for value i, from 0 to 15. Only the reference is
	 * final; the array elements can still be changed.
	 */
	final protected static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	
	/**
	 * Checks fixed lengths first and hex content second, and stops at the first failing check. The
	 * required lengths are version 2, identifier 10, code 2 or 6, hash 40, checksum 4 and type 2
	 * characters, which are 1, 5, 1 or 3, 20, 2 and 1 bytes. A null DeviceData, or a null field
	 * among the six length-checked ones, throws NullPointerException.
	 */
	protected static boolean isValid(DeviceData dataInfo) {
		if (dataInfo.version.length() != 2) {
			return false;
		}
		else if (dataInfo.identifier.length() != 10) {
			return false;
		}
		else if (dataInfo.code.length() != 2 && dataInfo.code.length() != 6) {
			return false;
		}
		else if (dataInfo.hash.length() != 40) {
			return false;
		}
		else if (dataInfo.checksum.length() != 4) {
			return false;
		}
		else if (dataInfo.type.length() != 2) {
			return false;
		}
		else if (isHexString(dataInfo.version) == false) {
			return false;
		}
		else if (isHexString(dataInfo.identifier) == false) {
			return false;
		}
		else if (isHexString(dataInfo.code) == false) {
			return false;
		}
		else if (isHexString(dataInfo.hash) == false) {
			return false;
		}
		else if (isHexString(dataInfo.checksum) == false) {
			return false;
		}
		else if (isHexString(dataInfo.type) == false) {
			return false;
		}
		else if (isHexString(dataInfo.data) == false) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns a 40-character lowercase hex SHA-1 digest of the decoded fields. Input that is not
	 * even-length hex throws out of hexToBytes, and a null field is concatenated as the text
	 * "null", which fails as non-hex.
	 */
	protected static String sha1Hash(DeviceData dataInfo) {
		String signString = null;
		// Only identifier, type, data and code are hashed, in that order; version, checksum and
		// hash are left out. For example, "0102030405" + "01" + "AB" + "00" gives
		// "010203040501AB00", and those 8 bytes are what gets hashed.
		signString = dataInfo.identifier + dataInfo.type + dataInfo.data + dataInfo.code;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			// The hash is taken over the decoded bytes, not over the text, so upper- and
			// lower-case input produce the same digest.
			byte[] sha1hash = md.digest(ProtocolConverter.hexToBytes(signString));
			signString = ProtocolConverter.bytesToHex(sha1hash);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return signString;
	}
	
	/**
	 * Turns a String, Integer or Long into text, for example 42 into "42"; any other type,
	 * including Double, and null input both give null.
	 */
	protected static String toStringOrNull(Object obj) {
		if (obj == null) {
			return null;
		}
		String out = null;
		try {
			if (obj instanceof String) {
				out = (String) obj;
			} else if (obj instanceof Integer) {
				int intString = (Integer) obj;
				out = Integer.toString(intString);
			} else if (obj instanceof Long) {
				long longString = (Long) obj;
				out = Long.toString(longString);
			}
		} catch (Exception e) {
		}

		return out;
	}
	
	/**
	 * Same as toStringOrNull, but also accepts Double and Float through their toString methods, so
	 * 1.0 becomes "1.0"; any other type gives null.
	 */
	protected static String toStringValue(Object obj) {
		if (obj == null) {
			return null;
		}

		String out = null;
		try {
			if (obj instanceof String) {
				out = (String) obj;
			} else if (obj instanceof Integer) {
				int intString = (Integer) obj;
				out = Integer.toString(intString);
			} else if (obj instanceof Long) {
				long longString = (Long) obj;
				out = Long.toString(longString);
			} else if (obj instanceof Double) {
				double doubleString = (Double) obj;
				out = Double.toString(doubleString);
			} else if (obj instanceof Float) {
				float floatString = (Float) obj;
				out = Float.toString(floatString);
			}
		} catch (Exception e) {
		}

		return out;
	}
}

/*
 * Describes one printer's identity, settings and supported options: name, versions, address and a
 * raw address-type code, dpi, command language, width, density, speed, quality, gap, motor mode,
 * power-off interval and language, all as public int and String fields. The constructor assigns
 * each field and sends the three supported-value arrays through setters that copy them. equals and
 * hashCode cover every field, strings without case and arrays by content, and writeToParcel and
 * CREATOR move the same fields across processes in one fixed order.
 */
package com.brabevia.kmlib.kmcommon.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.brabevia.kmlib.kmcommon.helper.AddressType;

import app.imaging.HexUtils;
import renvivel.PrinterCallback;

import java.util.Arrays;

public class PrinterParam implements Parcelable, Cloneable{
	
	public static final Parcelable.Creator<PrinterParam> CREATOR = new Parcelable.Creator<PrinterParam>() {
		@Override
		public PrinterParam createFromParcel(Parcel source) {
            // Fields must be read in exactly the order writeToParcel writes them; the three arrays
            // come last and are rebuilt by createIntArray.
            int deviceType = source.readInt();
            String deviceName = source.readString();
            String deviceVersion = source.readString();
            String softwareVersion = source.readString();
            String deviceAddress = source.readString();
            int deviceAddrType = source.readInt();
            int printerDPI = source.readInt();
            int printCPCL = source.readInt();
            int printerWidth = source.readInt();
            int printDensity = source.readInt();
            int printSpeed = source.readInt();
            int printQuality = source.readInt();
            int gapType = source.readInt();
            int gapLength = source.readInt();
            int motorMode = source.readInt();
            int autoPowerOffMins = source.readInt();
            int language = source.readInt();
            int[] supportedGapTypes = source.createIntArray();
            int[] supportedMotorModes = source.createIntArray();
            int[] supportedLanguages = source.createIntArray();
			// Android's createIntArray returns null for an array written as null, and the
			// constructor turns such nulls into empty arrays, so a round trip maps null to empty.
			return new PrinterParam(
					deviceType, deviceName, deviceVersion, softwareVersion, deviceAddress, deviceAddrType,
					printerDPI, printCPCL, printerWidth, printDensity, printSpeed, printQuality,
					gapType, gapLength, motorMode, autoPowerOffMins, language,
					supportedGapTypes, supportedMotorModes, supportedLanguages);
		}
		@Override
		public PrinterParam[] newArray(int size) {
			return new PrinterParam[size];
		}
	};

	/**
	 * device type
	 */
	public int deviceType;
	/**
	 * printer's name, Bluetooth printer is advertised name
	 */
	public String deviceName;
	/**
	 * printer's version
     */
	public String deviceVersion;

	/**
	 * printer's software version
	 */
	public String softwareVersion;

	/**
	 * printer's address : Bluetooth printer is mac address
	 */
	public String deviceAddress;

	/**
	 * printer's addr type
	 */
	public int deviceAddrType;

	public AddressType getAddressType(){
		// Resolves the raw code through PrinterCallback.ConnectionResolver and matches the
		// resulting constant by name; valueOf throws IllegalArgumentException when that name has
		// no counterpart in AddressType.
		return AddressType.valueOf(PrinterCallback.ConnectionResolver.resolveConnection(deviceAddrType).name());
	}

	/**
	 * printer's dpi
	 */
	public int printerDPI;

	/**
	 * printer's cpcl or tspl
	 */
	public int printCPCL;

	/**
	 * printer's print page_width
	 */
	public int printerWidth;

	/**
	 * print density
	 */
	public int printDensity;

	/**
	 * print speed
	 */
	public int printSpeed;

	/**
	 * printer's print quality
	 */
	public int printQuality;

	/**
	 * print media gap type
	 */
	public int gapType;

	/**
	 * printer's print gap length
	 */
	public int gapLength;

	/**
	 * motor mode
	 */
	public int motorMode;

	/**
	 * printer auto power off interval
	 */
	public int autoPowerOffMins;

	/**
	 * printer's language
	 */
	public int language;

	/**
	 * supported gap types
	 */
	public int[] supportedGapTypes;

	/**
	 * Stores a private copy, so later edits to the caller's array do not show here; null and empty
	 * input both become a zero-length array, so after this setter the field is never null.
	 */
	public void setSupportedGapTypes(int[] gapTypes){
		if (gapTypes != null && gapTypes.length > 0)
		{
			supportedGapTypes = new int[gapTypes.length];
			System.arraycopy(gapTypes, 0, supportedGapTypes, 0, gapTypes.length);
		}
		else{
			supportedGapTypes = new int[0];
		}
	}

	/**
	 * supported motor modes
	 */
	public int[] supportedMotorModes;

	/**
	 * Same copy and null-to-empty rule as setSupportedGapTypes.
	 */
	public void setSupportedMotorModes(int[] motorModes){
		if (motorModes != null && motorModes.length > 0)
		{
			supportedMotorModes = new int[motorModes.length];
			System.arraycopy(motorModes, 0, supportedMotorModes, 0, motorModes.length);
		}
		else
			supportedMotorModes = new int[0];
	}

	/**
	 * supported languages
	 */
	public int[] supportedLanguages;

	/**
	 * Same copy and null-to-empty rule as setSupportedGapTypes.
	 */
	public void setSupportedLanguages(int[] languages){
		if (languages != null && languages.length > 0){
			supportedLanguages = new int[languages.length];
			System.arraycopy(languages, 0, supportedLanguages, 0, languages.length);
		}
		else
			supportedLanguages = new int[0];
	}



	/**
	 * construct with properties
	 */
	public PrinterParam(
			int deviceType, String deviceName, String deviceVersion, String softwareVersion, String deviceAddress, int deviceAddrType,
			int printerDPI, int printCPCL, int printerWidth, int printDensity, int printSpeed, int printQuality,
			int gapType, int gapLength, int motorMode, int autoPowerOffMins, int language,
			int[] supportedGapTypes, int[] supportedMotorModes, int[] supportedLanguages)
	{
		this.deviceType = deviceType;
		this.deviceName = deviceName;
		this.deviceVersion = deviceVersion;
		this.softwareVersion = softwareVersion;
		this.deviceAddress = deviceAddress;
		this.deviceAddrType = deviceAddrType;
		this.printerDPI = printerDPI;
		this.printCPCL = printCPCL;
		this.printerWidth = printerWidth;
		this.printDensity = printDensity;
		this.printSpeed = printSpeed;
		this.printQuality = printQuality;
		this.gapType = gapType;
		this.gapLength = gapLength;
		this.motorMode = motorMode;
		this.autoPowerOffMins = autoPowerOffMins;
		this.language = language;
		// Only the arrays go through setters, so the object never shares them with the caller.
		this.setSupportedGapTypes(supportedGapTypes);
		this.setSupportedMotorModes(supportedMotorModes);
		this.setSupportedLanguages(supportedLanguages);
	}

	@Override
	public String toString() {
		// The address-type code is printed as hex through HexUtils and the arrays by content; null
		// strings print as "null".
		return "PrinterParam ["
				+ "deviceType=" + deviceType
				+ ", deviceName=" + deviceName
				+ ", deviceVersion=" + deviceVersion
				+ ", softwareVersion=" + softwareVersion
				+ ", deviceAddress=" + deviceAddress
				+ ", deviceAddrType=" + HexUtils.formatHex(deviceAddrType, true, HexUtils.HexStyle.WithOx)
				+ ", printerDPI="+printerDPI+",printCPCL="+printCPCL
				+ ", printerWidth=" + printerWidth
				+ ", printDensity=" + printDensity
				+ ", printSpeed=" + printSpeed
				+ ", printQuality=" + printQuality
				+ ", gapType=" + gapType
				+ ", gapLength=" + gapLength
				+ ", motorMode=" + motorMode
				+ ", autoPowerOffMins=" + autoPowerOffMins
				+ ", language=" + language
				+ ", supportedGapTypes=" + Arrays.toString(supportedGapTypes)
				+ ", supportedMotorModes=" + Arrays.toString(supportedMotorModes)
				+ ", supportedLanguages=" + Arrays.toString(supportedLanguages)
				+ "]";
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		try {
			// A non-PrinterParam argument makes this cast throw ClassCastException, which the
			// catch turns into false after printing the stack trace.
			PrinterParam param = (PrinterParam) obj;
			if (autoPowerOffMins != param.autoPowerOffMins) return false;
			// Strings compare without case and two nulls count as equal; e.g. deviceName "T20-A"
			// equals "t20-a".
			if (deviceName == null) {
				if (param.deviceName != null) return false;
			} else if (!deviceName.equalsIgnoreCase(param.deviceName)) return false;
			if (deviceType != param.deviceType) return false;
			if (deviceVersion == null) {
				if (param.deviceVersion != null) return false;
			} else if (!deviceVersion.equalsIgnoreCase(param.deviceVersion)) return false;
			if (deviceAddress == null) {
				if (param.deviceAddress != null) return false;
			} else if (!deviceAddress.equalsIgnoreCase(param.deviceAddress)) return false;
			if (deviceAddrType != param.deviceAddrType) return false;
			if (gapLength != param.gapLength) return false;
			if (gapType != param.gapType) return false;
			if (language != param.language) return false;
			if (motorMode != param.motorMode) return false;
			if (printDensity != param.printDensity) return false;
			if (printQuality != param.printQuality) return false;
			if (printSpeed != param.printSpeed) return false;
			if (printerDPI != param.printerDPI) return false;
			if (printCPCL != param.printCPCL) return false;
			if (printerWidth != param.printerWidth) return false;
			if (softwareVersion == null) {
				if (param.softwareVersion != null) return false;
			} else if (!softwareVersion.equalsIgnoreCase(param.softwareVersion)) return false;
			// Arrays compare by content, so two separately built {1,2} arrays are equal, while
			// null and an empty array are not.
			if(!Arrays.equals(supportedGapTypes, param.supportedGapTypes)) return false;
			if (!Arrays.equals(supportedLanguages, param.supportedLanguages)) return false;
			if (!Arrays.equals(supportedMotorModes, param.supportedMotorModes)) return false;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Combines the same fields equals compares with the usual multiplier of 31, wrapping
		// silently on int overflow; strings go through hashIgnoreCase so case-only differences
		// that equals ignores leave the hash unchanged.
		int result = deviceType;
		result = 31 * result + hashIgnoreCase(deviceName);
		result = 31 * result + hashIgnoreCase(deviceVersion);
		result = 31 * result + hashIgnoreCase(softwareVersion);
		result = 31 * result + hashIgnoreCase(deviceAddress);
		result = 31 * result + deviceAddrType;
		result = 31 * result + printerDPI;
		result = 31 * result + printCPCL;
		result = 31 * result + printerWidth;
		result = 31 * result + printDensity;
		result = 31 * result + printSpeed;
		result = 31 * result + printQuality;
		result = 31 * result + gapType;
		result = 31 * result + gapLength;
		result = 31 * result + motorMode;
		result = 31 * result + autoPowerOffMins;
		result = 31 * result + language;
		result = 31 * result + Arrays.hashCode(supportedGapTypes);
		result = 31 * result + Arrays.hashCode(supportedMotorModes);
		result = 31 * result + Arrays.hashCode(supportedLanguages);
		return result;
	}

	// Case-insensitive hash that agrees with equalsIgnoreCase; null hashes to 0.
	private static int hashIgnoreCase(String s) {
		if (s == null) return 0;
		int h = 0;
		for (int i = 0; i < s.length(); i++) {
			// Example: "Ab" and "aB" both fold to 'a','b' and give 31*97+98 = 3105.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
		}
		return h;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the wire format CREATOR reads back; a new field must be added at the same
		// position in both.
		dest.writeInt(deviceType);
		dest.writeString(deviceName);
		dest.writeString(deviceVersion);
		dest.writeString(softwareVersion);
		dest.writeString(deviceAddress);
        dest.writeInt(deviceAddrType);
        dest.writeInt(printerDPI);
		dest.writeInt(printCPCL);
        dest.writeInt(printerWidth);
        dest.writeInt(printDensity);
        dest.writeInt(printSpeed);
        dest.writeInt(printQuality);
        dest.writeInt(gapType);
        dest.writeInt(gapLength);
        dest.writeInt(motorMode);
        dest.writeInt(autoPowerOffMins);
        dest.writeInt(language);
        dest.writeIntArray(supportedGapTypes);
        dest.writeIntArray(supportedMotorModes);
        dest.writeIntArray(supportedLanguages);
	}

	@Override
	public PrinterParam clone(){
        PrinterParam obj = null;
        try{
        	// Shallow copy: the three arrays stay shared with the original, so changing an element
        	// through the clone changes the original too, while replacing an array through a
        	// setter gives the clone its own copy.
        	obj = (PrinterParam)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return obj;
	}
}

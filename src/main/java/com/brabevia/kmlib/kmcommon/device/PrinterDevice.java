/*
 * Holds one printer the library can talk to: its name, address, address type, detected model,
 * connection status, printer state, battery and layout settings such as paper width and dpi. The
 * name-and-address constructors ask SupportedPrinters to derive the model from the name, and
 * checkType, open and confirm repeat that lookup after the name changes. Identity for equals and
 * hashCode is the address type plus the address compared without case, so two entries with
 * different names but one address match. As a Parcelable it carries name, address, address type
 * and connection status to another process.
 */
package com.brabevia.kmlib.kmcommon.device;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brabevia.kmlib.KMLibConfig;
import com.brabevia.kmlib.kmcommon.helper.AddressType;
import com.brabevia.kmlib.kmcommon.helper.PrinterConnStatus;
import com.brabevia.kmlib.kmcommon.helper.PrinterType;

import app.printer.state.ConnectionState;
import app.printer.state.PrinterModel;
import app.printer.state.PrinterState;

public class PrinterDevice implements Parcelable, Cloneable {

    private boolean rfid;

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    private String style;

    public int getPaperWidth() {
        return paperWidth;
    }

    public void setPaperWidth(int paperWidth) {
        this.paperWidth = paperWidth;
    }

    /**
     * 打印宽度
     */
    private int paperWidth;

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    private int dpi;

    public boolean isRfid() {
        return rfid;
    }

    public void setRfid(boolean rfid) {
        this.rfid = rfid;
    }

    /**
     * the printer's type
     */
    private PrinterType printerType = PrinterType.NOPRINTER;
    /**
     * the printer's bluetooth MAC address
     */
    private String macaddr;

    /**
     * the printer's version
     */
    private String version;

    /**
     * The advertised Bluetooth name or, for Wi-Fi devices, the host address; it drives model
     * detection, isNull and isT20Serial.
     */
    private String printerName;
    private AddressType addressType;
    /**
     * Signal strength from a Bluetooth scan result; it stays 0 for devices built by any other
     * constructor.
     */
    private int rssi;

    /**
     * Only the Wi-Fi constructor sets the port, so every other device reports 0.
     */
    public int getPort() {
        return port;
    }

    /**
     * wifi's port
     */
    private int port;

    /**
     * These start as Disconnected, Other and 0 and change only through setConnStatus or
     * setConnectionState, setstatus and setbattery.
     */
    private PrinterConnStatus connStatus = PrinterConnStatus.Disconnected;
    private PrinterState printerStatus = PrinterState.Other;
    private int printerBattery = 0;

    /**
     * blue device
     *
     * @param device
     * @param rssi
     */
    public PrinterDevice(BluetoothDevice device, int rssi) {
        // Unlike the name-based constructors this one runs no model lookup, so printerType stays
        // NOPRINTER until checkType, open or confirm is called.
        macaddr = device.getAddress();
        printerName = device.getName();
        this.rssi = rssi;
        setAddressType(AddressType.BLE);
    }

    /**
     * Refreshes name and signal from a later scan of the same device but leaves address, address
     * type and the detected model as they were.
     */
    public void setDetail(BluetoothDevice device, int rssi) {
        printerName = device.getName();
        this.rssi = rssi;
    }

    /**
     * 拷贝
     *
     * @param param
     */
    public void assign(PrinterDevice param) {
        // Copies only identity fields; connection status, printer state, battery, rssi, port,
        // version and layout settings of this object are kept, and a null source changes nothing.
        if (param != null) {
            printerName = param.printerName;
            macaddr = param.macaddr;
            printerType = param.printerType;
            setAddressType(param.addressType);
        }
    }
    /**
     * Changes name and address without re-deriving the model, so call checkType afterwards if the
     * type must follow the new name.
     */
    public void setprinter(String name, String address)
    {
        printerName = name;
        macaddr = address;
    }

    public void setType(PrinterType printerType) {
        this.printerType = printerType;
    }

    public PrinterType getType() {
        return this.printerType;
    }

    public void setAddressType(AddressType addrType) {
        addressType = addrType;
    }

    public int getRssi() {
        return rssi;
    }

    public AddressType getAddressType() {
        return addressType;
    }

    public void setConnStatus(PrinterConnStatus status) {
        connStatus = status;
    }

    public PrinterConnStatus getConnStatus() {
        return connStatus;
    }

    /**
     * The app's names for the type and the connection status: the same constants under the app's
     * enums.
     */
    public PrinterModel getModel() {
        // valueOf throws IllegalArgumentException when the other enum has no constant with the
        // same name, so both enums must be kept in step.
        return PrinterModel.valueOf(printerType.name());
    }

    public void setModel(PrinterModel model) {
        // Reverse mapping with the same name-matching requirement.
        printerType = PrinterType.valueOf(model.name());
    }

    public ConnectionState getState() {
        return ConnectionState.valueOf(connStatus.name());
    }

    public void setConnectionState(ConnectionState state) {
        connStatus = PrinterConnStatus.valueOf(state.name());
    }

    /**
     * Called once a device is picked from the list: the type follows its name again.
     */
    public void open() {
        checkType();
    }

    /**
     * Same re-detection as open.
     */
    public void confirm() {
        checkType();
    }

    /**
     * Empties the selection: afterwards isNull is true and isValid is false, while printer state,
     * battery, rssi, port and version keep their old values.
     */
    public void clear() {
        printerType = PrinterType.NOPRINTER;
        printerName = "";
        macaddr = "";
        setAddressType(AddressType.Unknown);
        connStatus = PrinterConnStatus.Disconnected;
    }

    /**
     * 注意这个，所有支持的t20序列号
     *
     * @return
     */
    public boolean isT20Serial() {
        // True unless the type is T10; with a null name that alone decides, otherwise the name
        // must also not start with "t10" in any case and the global KMLibConfig.bUseT20Serial
        // switch must be on. Example: type T20, name "T20-1", switch on gives true, switch off
        // gives false; type UNKNOWN with a null name gives true.
        return (this.printerType != PrinterType.T10) && (printerName == null || (!printerName.toLowerCase().startsWith("t10") && KMLibConfig.bUseT20Serial));
    }

    public boolean isNull() {
        // Judges emptiness by the name only, so a device built from an address alone counts as
        // null; isValid checks the address instead.
        return (this.printerName == null || this.printerName.equals(""));
    }

    public void setstatus(PrinterState printerStatus) {
        this.printerStatus = printerStatus;
    }

    public PrinterState getstatus() {
        return printerStatus;
    }

    public void setbattery(int printerbattery) {
        this.printerBattery = printerbattery;
    }

    public int getbattery() {
        return printerBattery;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PrinterDevice> CREATOR = new Parcelable.Creator<PrinterDevice>() {
        @Override
        public PrinterDevice createFromParcel(Parcel source) {
            // Reads in the order writeToParcel writes: name, address, address type name,
            // connection status name, then the type ordinal.
            String names = source.readString();
            String addr = source.readString();
            AddressType addressType = AddressType.valueOf(source.readString());
            PrinterConnStatus connStatus = PrinterConnStatus.valueOf(source.readString());
            // The printer type is not read back but derived again from the name, and the trailing
            // ordinal int written by writeToParcel is read and skipped.
            source.readInt();
            PrinterDevice param = new PrinterDevice(names, addr, addressType);
            // Status is restored after construction because no constructor takes it.
            param.setConnStatus(connStatus);
            return param;
        }

        @Override
        public PrinterDevice[] newArray(int size) {
            return new PrinterDevice[size];
        }
    };

    /**
     * wifi device
     *
     * @param hostAddress wifi's host address
     * @param port        wifi's port
     */
    public PrinterDevice(String hostAddress, int port) {
        // The host address serves as both name and address; no model lookup runs, so the type
        // stays NOPRINTER.
        this.printerName = hostAddress;
        this.macaddr = hostAddress;
        this.port = port;
        setAddressType(AddressType.WiFi);
    }

    public PrinterDevice() {
        // With a null name the lookup gives NOPRINTER, isNull is true and isValid is false.
        this(null, null, AddressType.Unknown);
    }

    /**
     * specific printer type
     *
     * @param ptype
     */
    public PrinterDevice(PrinterType ptype) {
        // Empty strings rather than null, so isNull is true and toString prints an empty name,
        // while the type is fixed by the caller instead of detected.
        printerName = "";
        macaddr = "";
        this.printerType = ptype;
        setAddressType(AddressType.SPP);
    }

    /**
     * use SPP address only
     *
     * @param macaddr
     */
    public PrinterDevice(String macaddr) {
        // With no name the model lookup yields NOPRINTER.
        this(macaddr, AddressType.SPP);
    }

    /**
     * use SPP address or WIFI
     *
     * @param printername, spp
     * @param macaddress,  spp addr
     */
    public PrinterDevice(String printername, String macaddress) {
        this(printername, macaddress, AddressType.SPP);
    }

    /**
     * use SPP address or WIFI
     *
     * @param macaddress
     * @param addrType
     */
    public PrinterDevice(String macaddress, AddressType addrType) {
        this(null, macaddress, addrType);
    }

    /**
     * blue tooth/wifi or usb printer
     *
     * @param printername 序列号
     * @param macaddress  spp macaddr
     * @param addrType    addrtype
     */
    public PrinterDevice(String printername, String macaddress, AddressType addrType) {
        this.printerName = printername;
        this.macaddr = macaddress;
        setAddressType(addrType);
        // The model follows the name: "T20-0123" gives T20, "D20x" gives T10, null or "" gives
        // NOPRINTER.
        this.printerType = SupportedPrinters.getPrinterType(printername, macaddress);
    }

    /**
     * Takes the type as given, skipping name-based detection.
     */
    public PrinterDevice(String printername, String macaddress, PrinterType printertype, AddressType addrType) {
        this.printerName = printername;
        this.macaddr = macaddress;
        this.printerType = printertype;
        setAddressType(addrType);
    }

    public void setVersion(String ver) {
        this.version = ver;
    }

    @Override
    public PrinterDevice clone() {
        PrinterDevice param;
        try {
            // Object.clone gives a shallow field-by-field copy; the class implements Cloneable, so
            // the catch branch is not expected to run.
            param = (PrinterDevice) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            param = null;
        }
        return param;
    }

    public String getVersion() {
        return version;
    }

    /**
     * name(type/addressType) + connection status
     *
     * @return
     */
    @Override
    public String toString() {
        // A null name prints as "null"; null type, address type or status pieces are simply left
        // out.
        String sb = printerName + "(";
        if (printerType != null) sb += printerType.toString();
        if (addressType != null) sb = sb + "/" + addressType;
        sb = sb + ")";
        if (connStatus != null) sb += connStatus.toString();
        return sb;
    }

    public String getDesp() {
        // Same as toString without the connection status, and only a null name, not an empty one,
        // is replaced by the placeholder text.
        String sb = (printerName == null ? "未选打印机" : printerName) + "(";
        if (printerType != null) sb += printerType.toString();
        if (addressType != null) sb = sb + "/" + addressType;
        sb = sb + ")";
        return sb;
    }

    public String getName() {
        return this.printerName;
    }

    public String getAddr() {
        return this.macaddr;
    }

    public void setAddr(String addr) {
        this.macaddr = addr;
    }

    public void checkType() {
        printerType = SupportedPrinters.getPrinterType(printerName, macaddr);
    }


    public boolean isValid() {
        return macaddr != null && !macaddr.isEmpty();
    }

    public boolean equals(String addr) {
        // An overload, not an override: it is chosen only when the argument's static type is
        // String; null or empty input gives false, as does a null address, since
        // equalsIgnoreCase(null) is false.
        return !TextUtils.isEmpty(addr) && addr.equalsIgnoreCase(macaddr);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        try {
            if (obj instanceof PrinterDevice) {
                PrinterDevice printerParam = (PrinterDevice) obj;
                // Same address with different address types counts as different devices, e.g. an
                // SPP and a BLE entry for one MAC.
                if (this.addressType != printerParam.addressType) return false;
                if (this.macaddr == null) {
                    return printerParam.macaddr == null;
                }
                return this.macaddr.equalsIgnoreCase(printerParam.macaddr);
            } else if (obj instanceof String) {
                if (this.macaddr == null) return false;
                return this.macaddr.equalsIgnoreCase((String) obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: address type plus the address folded the same way equalsIgnoreCase does.
        int h = addressType == null ? 0 : addressType.hashCode();
        if (macaddr != null) {
            for (int i = 0; i < macaddr.length(); i++) {
                // Folding each char up and then down mirrors equalsIgnoreCase, so "AA:bb" and
                // "aa:BB" hash alike.
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(macaddr.charAt(i)));
            }
        }
        return h;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(printerName);
        dest.writeString(macaddr);
        // Requires addressType, connStatus and printerType to be non-null, since name() and
        // ordinal() are called on them.
        dest.writeString(addressType.name());
        dest.writeString(connStatus.name());
        dest.writeInt(printerType.ordinal());
    }
}

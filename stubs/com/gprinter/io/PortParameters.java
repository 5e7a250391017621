// Stand-in for the label printer SDK's port settings (com.gprinter.io.PortParameters; not served
// by any registry): port type, open state and Bluetooth address, the members the app uses.
package com.gprinter.io;

public class PortParameters {

    /** Port type of a Bluetooth printer, the only kind the app opens. */
    public static final int BLUETOOTH = 4;

    private int portType;
    private boolean portOpenState;
    private String bluetoothAddr = "";

    public int getPortType() {
        return portType;
    }

    public void setPortType(int portType) {
        this.portType = portType;
    }

    public boolean getPortOpenState() {
        return portOpenState;
    }

    public void setPortOpenState(boolean portOpenState) {
        this.portOpenState = portOpenState;
    }

    public String getBluetoothAddr() {
        return bluetoothAddr;
    }

    public void setBluetoothAddr(String bluetoothAddr) {
        this.bluetoothAddr = bluetoothAddr;
    }
}

/*
 * Models a remote Bluetooth device whose queries all return constants. getRemoteDevice and
 * getFriendlyName give null, every boolean check gives false, and hashCode gives 0.
 */
package javax.bluetooth;

import javax.microedition.io.Connection;

public class RemoteDevice {
    private String bluetoothAddress;
    
    /**
     * The address is not stored, so getBluetoothAddress returns null.
     */
    protected RemoteDevice(String address) {
        
    }
    
    public static RemoteDevice getRemoteDevice(Connection c) { return null; }
    
    public boolean authenticate() { return false; }
    public boolean authorize(Connection c) { return false; }
    public boolean encrypt(Connection c, boolean on) { return false; }
    
    /**
     * equals returns false even when obj is this same instance.
     */
    @Override
    public boolean equals(Object obj) { return false; }
    
    public final String getBluetoothAddress() { return bluetoothAddress; }
    
    public String getFriendlyName(boolean always) { return null; }
    
    @Override
    public int hashCode() { return 0; }
    
    public boolean isAuthenticated() { return false; }
    public boolean isAuthorized(Connection conn) { return false; }
    public boolean isEncrypted() { return false; }
    
    public boolean isTrustedDevice() { return false; }
}

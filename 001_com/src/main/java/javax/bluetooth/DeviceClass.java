/*
 * Holds a Bluetooth device class, but the constructor ignores record, so every getter returns 0.
 */
package javax.bluetooth;

public class DeviceClass {
    private int majorDeviceClass;
    private int minorDeviceClass;
    private int serviceClasses;
    
    public DeviceClass(int record) {
        
    }
    
    public int getMajorDeviceClass() { return majorDeviceClass; }

    public int getMinorDeviceClass() { return minorDeviceClass; }

    public int getServiceClasses() { return serviceClasses; }
}

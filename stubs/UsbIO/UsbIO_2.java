// Stand-in for ME's USB digital-I/O box: it prints what it would output.
package UsbIO;

public class UsbIO_2 {

    public static void setOverrideOutputSignal(int port, byte value) {
        System.out.println("USB-IO port " + port + " = " + value);
    }
}

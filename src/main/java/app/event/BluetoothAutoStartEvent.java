package app.event;

/**
 * The Bluetooth permission for auto start was granted.
 */
public class BluetoothAutoStartEvent {
}

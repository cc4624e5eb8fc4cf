/*
 * Stand-in for the setup box, a Bluetooth device, played over Robolectric's Bluetooth shadows for
 * the tests. A box that is switched on is found by discovery under its name, SDP reports its serial
 * port service, and over the RFCOMM socket it reads each request and writes a reply that it
 * computes from that request: header 0x5A, the request's opcode, version and device bytes, the
 * result number and a checksum over bytes 1 to 4. The result is "updated" where the request's
 * header, length (25 bytes) and checksum (bytes 1 to 23) hold, else "invalid data", and "no cycle
 * computer" while none is attached. A request sent as hex text is answered as hex text.
 * The nested shadows Radio and Link route the adapter's discovery and the devices' SDP and RFCOMM
 * sockets to the boxes that are switched on; robolectric.properties installs them.
 */
package setupbox;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.ParcelUuid;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SetupBox {

    public static final String NAME = "SMART SETUP BOX";
    public static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    public static final int RESULT_UPDATED = 0;
    public static final int RESULT_NO_CYCLE_COMPUTER = 2;
    public static final int RESULT_INVALID_DATA = 3;

    private static final int REQUEST_LENGTH = 25;

    /** the boxes switched on, by address, in the application (a test's world) that they belong to */
    private static final Map<String, SetupBox> switchedOn = new ConcurrentHashMap<String, SetupBox>();
    private static Object world;

    public final BluetoothDevice device;
    private volatile boolean cycleComputerAttached = true;
    private volatile boolean answering = true;
    private volatile byte[] lastRequest;
    private volatile boolean lastRequestInHexText;
    private volatile BluetoothSocket link;

    public SetupBox(String address, String name) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ((ShadowBluetoothDevice) Shadow.extract(device)).setName(name);
    }

    private static synchronized Map<String, SetupBox> switchedOn() {
        if (world != RuntimeEnvironment.getApplication()) {
            switchedOn.clear();
            world = RuntimeEnvironment.getApplication();
        }
        return switchedOn;
    }

    public SetupBox switchOn() {
        switchedOn().put(device.getAddress(), this);
        return this;
    }

    public void switchOff() {
        switchedOn().remove(device.getAddress());
    }

    public void setCycleComputerAttached(boolean attached) {
        cycleComputerAttached = attached;
    }

    /** A box that stops answering still reads the requests. */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    /** The last request read, decoded where it came as hex text; null before any. */
    public byte[] lastRequest() {
        return lastRequest;
    }

    public boolean lastRequestCameAsHexText() {
        return lastRequestInHexText;
    }

    /** The box drops the link: its end of the socket closes and the system reports the ACL loss. */
    public void dropLink() throws IOException {
        if (link != null) {
            shadow(link).getInputStreamFeeder().close();
        }
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    byte[] reply(byte[] request) {
        int result;
        if (!cycleComputerAttached) {
            result = RESULT_NO_CYCLE_COMPUTER;
        } else if (request.length == REQUEST_LENGTH && (request[0] & 0xff) == 0x5a
                && sum(request, 1, REQUEST_LENGTH - 2) == (request[REQUEST_LENGTH - 1] & 0xff)) {
            result = RESULT_UPDATED;
        } else {
            result = RESULT_INVALID_DATA;
        }
        byte[] reply = new byte[6];
        reply[0] = 0x5a;
        for (int i = 1; i <= 3; i++) {
            reply[i] = i < request.length ? request[i] : 0;
        }
        reply[4] = (byte) result;
        reply[5] = (byte) sum(reply, 1, 4);
        return reply;
    }

    private static int sum(byte[] bytes, int from, int to) {
        int sum = 0;
        for (int i = from; i <= to; i++) {
            sum += bytes[i] & 0xff;
        }
        return sum % 256;
    }

    /** Reads requests from the socket until the app closes its end, and answers each. */
    private void serve(final BluetoothSocket socket) {
        link = socket;
        Thread thread = new Thread("setup box " + device.getAddress()) {
            @Override
            public void run() {
                InputStream in = shadow(socket).getOutputStreamSink();
                OutputStream out = shadow(socket).getInputStreamFeeder();
                byte[] buffer = new byte[1024];
                while (true) {
                    int count;
                    try {
                        count = in.read(buffer);
                    } catch (IOException e) {
                        // the pipe reports a writer thread that has ended; the link stays open
                        // until the app closes the socket
                        if (!socket.isConnected()) {
                            return;
                        }
                        pause();
                        continue;
                    }
                    if (count < 0) {
                        return;
                    }
                    byte[] received = Arrays.copyOf(buffer, count);
                    boolean hexText = count > 0 && received[0] == '<';
                    byte[] request = hexText ? fromHex(received) : received;
                    lastRequest = request;
                    lastRequestInHexText = hexText;
                    if (answering) {
                        byte[] reply = reply(request);
                        try {
                            out.write(hexText ? toHex(reply) : reply);
                            out.flush();
                        } catch (IOException e) {
                            return;
                        }
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** "<5a010101 0a...>" as the app writes it: the digits between the brackets, spaces left out */
    private static byte[] fromHex(byte[] text) {
        String digits = new String(text).replaceAll("[<> ]", "");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i + 1 < digits.length(); i += 2) {
            bytes.write(Integer.parseInt(digits.substring(i, i + 2), 16));
        }
        return bytes.toByteArray();
    }

    private static byte[] toHex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString().getBytes();
    }

    private static ShadowBluetoothSocket shadow(BluetoothSocket socket) {
        return (ShadowBluetoothSocket) Shadow.extract(socket);
    }

    /** The adapter: discovery finds each box that is switched on, then ends. */
    @Implements(BluetoothAdapter.class)
    public static class Radio extends ShadowBluetoothAdapter {

        @Implementation
        protected boolean startDiscovery() {
            super.startDiscovery();
            for (SetupBox box : switchedOn().values()) {
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, box.device)
                        .putExtra(BluetoothDevice.EXTRA_NAME, box.device.getName()));
            }
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            return true;
        }
    }

    /** A device: SDP and RFCOMM reach the box at its address while it is switched on. */
    @Implements(BluetoothDevice.class)
    public static class Link extends ShadowBluetoothDevice {

        @RealObject
        private BluetoothDevice realDevice;

        @Implementation
        protected boolean fetchUuidsWithSdp() {
            super.fetchUuidsWithSdp();
            if (!switchedOn().containsKey(realDevice.getAddress())) {
                return false;
            }
            ParcelUuid[] services = {new ParcelUuid(SERIAL_PORT)};
            setUuids(services);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_UUID)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, realDevice)
                    .putExtra(BluetoothDevice.EXTRA_UUID, services));
            return true;
        }

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID service) throws IOException {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            SetupBox box = switchedOn().get(realDevice.getAddress());
            if (box == null || !SERIAL_PORT.equals(service)) {
                // nothing answers: the connect fails with this exception
                shadow(socket).setConnectException(new IOException("no service " + service + " at " + realDevice.getAddress()));
                socket.close();
            } else {
                box.serve(socket);
            }
            return socket;
        }
    }
}

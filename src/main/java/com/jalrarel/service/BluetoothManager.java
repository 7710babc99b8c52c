package com.jalrarel.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The link to the watch: an RFCOMM socket, on the serial-port UUID, to the first bonded device
 * that accepts it. A read loop notices the watch going away.
 */
public class BluetoothManager {
    private static final String TAG = "BluetoothManager";
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private volatile BluetoothSocket socket;
    private Runnable stateListener;

    public boolean isBTConnected() {
        return socket != null;
    }

    /**
     * Drops the link, if any, and looks for the watch on a background thread. The listener runs on
     * the main thread each time the link goes up or down.
     */
    public void connect(Runnable listener) {
        stateListener = listener;
        disconnect();
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket watch = open();
                if (watch != null) {
                    readUntilLost(watch);
                }
            }
        }, TAG).start();
    }

    public void disconnect() {
        BluetoothSocket current = socket;
        if (current != null) {
            lost(current);
        }
    }

    /** Sends one message: UTF-8 text ending in a newline. False when the link is down. */
    public boolean send(String message) {
        BluetoothSocket current = socket;
        if (current == null) {
            return false;
        }
        try {
            current.getOutputStream().write((message + "\n").getBytes(StandardCharsets.UTF_8));
            current.getOutputStream().flush();
            return true;
        } catch (IOException e) {
            Log.w(TAG, "send failed", e);
            lost(current);
            return false;
        }
    }

    private BluetoothSocket open() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return null;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            try {
                BluetoothSocket candidate = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
                candidate.connect();
                socket = candidate;
                notifyState();
                return candidate;
            } catch (IOException e) {
                Log.i(TAG, "no watch at " + device.getAddress() + ": " + e.getMessage());
            }
        }
        return null;
    }

    private void readUntilLost(BluetoothSocket watch) {
        byte[] buffer = new byte[256];
        try {
            InputStream in = watch.getInputStream();
            while (in.read(buffer) != -1) {
                // the watch's replies carry nothing the phone acts on
            }
        } catch (IOException e) {
            Log.i(TAG, "link lost: " + e.getMessage());
        }
        lost(watch);
    }

    private synchronized void lost(BluetoothSocket watch) {
        if (socket != watch) {
            return;
        }
        socket = null;
        try {
            watch.close();
        } catch (IOException e) {
            Log.w(TAG, "close failed", e);
        }
        notifyState();
    }

    private void notifyState() {
        if (stateListener != null) {
            new Handler(Looper.getMainLooper()).post(stateListener);
        }
    }
}

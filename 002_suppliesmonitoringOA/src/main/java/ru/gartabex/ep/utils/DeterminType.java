/*
 * Probes a TCP port by opening a socket and closing it at once. The port counts as open only when
 * connect finishes within the timeout, which is 1000 ms unless one is given.
 */
package ru.gartabex.ep.utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Проверка доступности порта устройства (TCP-соединение).
 */
public class DeterminType {

    private static final int DEFAULT_TIMEOUT_MS = 1000;

    public boolean scanPort(String ip, int port) {
        return scanPort(ip, port, DEFAULT_TIMEOUT_MS);
    }

    public boolean scanPort(String ip, int port, int timeoutMs) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, port), timeoutMs);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }
}

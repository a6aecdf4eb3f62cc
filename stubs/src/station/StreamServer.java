// Stand-in for the station's stream server: sends a WAV file to each listener at its byte rate.
package station;

import java.io.*;
import java.net.*;
import java.nio.*;
import java.nio.file.*;

public class StreamServer {

    public static ServerSocket start(String path) throws IOException {
        byte[] wav = Files.readAllBytes(Paths.get(path));
        int step = ByteBuffer.wrap(wav, 28, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() / 10;
        ServerSocket server = new ServerSocket(9446);
        new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept(); OutputStream out = socket.getOutputStream()) {
                    socket.getInputStream().read(new byte[4096]);
                    out.write("HTTP/1.0 200 OK\r\nContent-Type: audio/wav\r\n\r\n".getBytes());
                    for (int i = 0; i < wav.length; i += step) {
                        out.write(wav, i, Math.min(step, wav.length - i));
                        Thread.sleep(100);
                    }
                } catch (Exception e) {
                }
            }
        }).start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args[0]);
    }
}

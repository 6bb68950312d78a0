/*
 * Starts the example daemon once for all tests on a background thread and waits for its TCP and
 * HTTP ports, then talks to it as clients do. The tests send plugin requests through the proxy
 * pool, hand-built TCP and UDP frames, and HTTP headers. Every test shares that one daemon and the
 * process-wide QVProperties, so the failover test changes server settings with thread-local
 * properties on. The class teardown sends the stop command and checks the exit status and the lock
 * file.
 */
package com.zalroto.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalroto.Common.ServerResponse;
import com.zalroto.Net.Sockets.TCPProxyPool;
import com.zalroto.Net.Types.QByte;
import com.zalroto.Net.Types.QInteger;
import com.zalroto.Util.QProperties;
import com.zalroto.example.ExampleClient;
import com.zalroto.example.ExampleDaemon;
import com.zalroto.foundation.QVProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the example daemon in the foreground (nodaemon) with the settings of
 * examples/example.properties, asks its TCP, UDP and HTTP servers, and stops
 * it with the stop command. It lies in the daemon package, where
 * doCommandFromArgv can be called as the example's main calls it.
 */
public class ExampleTest {

    /**
     * The one settings argument passed to every command the tests run.
     */
    private static final String[] SETTINGS = { "-qvprops=examples/example.properties" };
    private static ExampleDaemon daemon;
    private static Thread daemonThread;
    /**
     * Holds -1 until the nodaemon command returns on its thread, then that command's exit status.
     */
    private static int[] nodaemonStatus = { -1 };

    @BeforeClass
    public static void startDaemon() throws Exception {
        // Loads the settings into QVProperties before the daemon is built, as the example's main
        // does.
        QVProperties.setPropertiesFromArgv(SETTINGS);
        daemon = new ExampleDaemon();
        daemonThread = new Thread() {
            public void run() {
                nodaemonStatus[0] = daemon.doCommandFromArgv(new String[] { "nodaemon", SETTINGS[0] });
            }
        };
        daemonThread.start();
        // 17071 is the TCP port and 17080 the HTTP port the tests use; the UDP port is not polled,
        // so udpDatagram resends until answered.
        waitForPort(17071);
        waitForPort(17080);
    }

    private static void waitForPort(int port) throws Exception {
        // Polls up to 100 times at 100 ms, about 10 s, and then returns without failing.
        for (int i = 0; i < 100; i++) {
            try {
                new Socket("127.0.0.1", port).close();
                return;
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopCommandEndsTheDaemonAndRemovesTheLockFile() throws Exception {
        // stop must return 0; the nodaemon command must then return 0 within 10 s, and the lock
        // file must be gone.
        assertEquals(0, daemon.doCommandFromArgv(new String[] { "stop", SETTINGS[0] }));
        daemonThread.join(10000);
        assertEquals(0, nodaemonStatus[0]);
        assertFalse(daemon.getLockFile().exists());
    }

    @Test
    public void aSecondDaemonLeavesTheLockFileOfTheRunningOne() throws Exception {
        // A second nodaemon run may replace the static service, so the running one is put back in
        // finally; the lock file's unchanged length shows the second run left it alone.
        QVDaemon.Service running = QVDaemon.getService();
        long length = daemon.getLockFile().length();
        try {
            daemon.doCommandFromArgv(new String[] { "nodaemon", SETTINGS[0] });
        } finally {
            QVDaemon.setService(running);
        }
        assertEquals(length, daemon.getLockFile().length());
    }

    private static Map ask(String plugin, String function, String ip) throws Exception {
        // A fresh pool per call reads its server addresses from QVProperties; status 0 is expected
        // even for error answers, which come back as results.
        TCPProxyPool pool = new TCPProxyPool();
        pool.init(new QProperties(null));
        Map arguments = new HashMap();
        if (ip != null) {
            arguments.put("ip", ip);
        }
        Map results = new HashMap();
        assertEquals(0, ExampleClient.request(pool, plugin, function, arguments, results));
        pool.close();
        return results;
    }

    @Test
    public void tcpRequestThroughTheProxyPool() throws Exception {
        Map results = ask("example", "ip", "10.1.2.3");
        assertEquals("167838211", results.get("long"));
        assertEquals("2.1.10.in-addr.arpa", results.get("reverseZone"));
    }

    @Test
    public void tcpRequestForAClassCodeWithNoHandler() throws Exception {
        Socket socket = new Socket("127.0.0.1", 17071);
        socket.setSoTimeout(5000);
        OutputStream out = socket.getOutputStream();
        for (int i = 0; i < 3; i++) {
            new QInteger(0).write(out); // protocol header, client data, common header
        }
        // Class code 5, where ExampleClient sends 7 for a plugin request, followed by request code
        // 0.
        new QByte((byte) 5).write(out);
        new QByte((byte) 0).write(out);
        InputStream in = socket.getInputStream();
        // The answer repeats the three zero ints, then gives INTERNAL_SERVER_ERROR as its status
        // byte.
        for (int i = 0; i < 3; i++) {
            assertEquals(0, ((QInteger) new QInteger().read(in)).intValue());
        }
        assertEquals(ServerResponse.INTERNAL_SERVER_ERROR, ((QByte) new QByte().read(in)).byteValue());
        socket.close();
    }

    @Test
    public void tcpClientFailsOverToTheSecondServer() throws Exception {
        Properties servers = new Properties();
        servers.setProperty("PRIMARY_SERVER_PORT", "17079"); // nothing listens there
        servers.setProperty("SEC_SERVER_IP", "127.0.0.1");
        servers.setProperty("SEC_SERVER_PORT", "17071");
        // The daemon runs in this process and reads the same QVProperties, so the override is made
        // with thread-local properties on, and finally turns them off even if the request fails.
        QVProperties.setThreadLocal(true);
        try {
            QVProperties.setPropertiesFromProperties(servers);
            assertEquals("167838211", ask("example", "ip", "10.1.2.3").get("long"));
        } finally {
            QVProperties.setThreadLocal(false);
        }
    }

    @Test
    public void errorAnswers() throws Exception {
        // Codes 1, 2 and 3 come from ExamplePlugin's unknown-function, missing-argument and
        // bad-address branches; the bad-address message is the UnknownHostException's text.
        assertEquals("1", ask("example", "where", "10.1.2.3").get("errorCode"));
        assertEquals("2", ask("example", "ip", null).get("errorCode"));
        Map badAddress = ask("example", "ip", "10.1.2.300");
        assertEquals("3", badAddress.get("errorCode"));
        assertEquals("Bad IP: '10.1.2.300'", badAddress.get("errormsg"));
        // a plugin that is not registered: the Dispatcher's own answer
        assertEquals(new Integer(-1), ask("nosuchplugin", "ip", "10.1.2.3").get("errorCode"));
    }

    @Test
    public void argumentsOfOtherClassesAreNotRead() throws Exception {
        TCPProxyPool pool = new TCPProxyPool();
        pool.init(new QProperties(null));
        Map arguments = new HashMap();
        // A java.io.File is serializable, yet the request must end in an IOException instead of
        // being answered.
        arguments.put("ip", new File("10.1.2.3"));
        try {
            ExampleClient.request(pool, "example", "ip", arguments, new HashMap());
            fail("the server read a java.io.File");
        } catch (IOException expected) {
        }
        pool.close();
    }

    /**
     * Records in a static flag that the factory called spawn.
     */
    public static class SpawnRecorder implements QVConnector {
        static boolean spawned;
        public void configure(String connectorName, Properties props) {
        }
        public void shutdown() {
        }
        public void spawn() {
            spawned = true;
        }
        public void run() {
        }
    }

    @Test
    public void aConnectorThatCannotBeLoadedLeavesTheOthersSpawning() {
        Properties missing = new Properties();
        missing.setProperty("class", "com.zalroto.example.NoSuchConnector");
        Properties recorder = new Properties();
        recorder.setProperty("class", SpawnRecorder.class.getName());
        // TreeMap orders a-missing first, so the class that cannot load is tried before the
        // recorder, which must still spawn.
        Map connectors = new TreeMap();
        connectors.put("a-missing", missing);
        connectors.put("b-recorder", recorder);
        QVConnectorFactory.spawnConnectors(connectors);
        assertTrue(SpawnRecorder.spawned);
    }

    @Test
    public void udpDatagram() throws Exception {
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        new QInteger(4).write(request);                     // protocol header length
        new QInteger(socket.getLocalPort()).write(request); // where to answer
        new QInteger(0).write(request);                     // client data: no bytes
        new QInteger(0).write(request);                     // no common header
        Map arguments = new HashMap();
        arguments.put("ip", "192.168.1.20");
        // The plugin request follows the UDP header byte for byte as ExampleClient writes it for
        // TCP.
        ExampleClient.writePluginRequest(request, "example", "ip", arguments);
        byte[] bytes = request.toByteArray();

        // The datagram may be lost or the server not yet listening, so it is resent every 500 ms,
        // up to 11 sends, before the timeout is rethrown.
        socket.setSoTimeout(500);
        DatagramPacket answer = new DatagramPacket(new byte[8192], 8192);
        for (int tries = 0; ; tries++) {
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName("127.0.0.1"), 17072));
            try {
                socket.receive(answer);
                break;
            } catch (SocketTimeoutException e) {
                if (tries == 10) {
                    throw e;
                }
            }
        }
        socket.close();

        InputStream in = new ByteArrayInputStream(answer.getData(), 0, answer.getLength());
        for (int i = 0; i < 3; i++) {
            assertEquals(0, ((QInteger) new QInteger().read(in)).intValue());
        }
        Map results = new HashMap();
        assertEquals(0, ExampleClient.readPluginAnswer(in, results));
        assertEquals("3232235796", results.get("long"));
    }

    private static HttpURLConnection httpRequest(boolean withSessionId) throws Exception {
        // Every field, including the plugin's ip argument, goes as a request header to the plugin
        // example-http; sessid is added only when asked for.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:17080/").openConnection();
        http.setRequestProperty("plugin", "example-http");
        http.setRequestProperty("function", "ip");
        if (withSessionId) {
            http.setRequestProperty("sessid", "s1");
        }
        http.setRequestProperty("custid", "c1");
        http.setRequestProperty("pubip", "127.0.0.1");
        http.setRequestProperty("ip", "10.1.2.3");
        return http;
    }

    @Test
    public void httpHeadersInHeadersOut() throws Exception {
        HttpURLConnection http = httpRequest(true);
        // A full request answers 200 with the results as headers and no gds-result header; without
        // sessid the status is still 200, but gds-result is 3 and no result header comes.
        assertEquals(200, http.getResponseCode());
        assertEquals("167838211", http.getHeaderField("long"));
        assertEquals("2.1.10.in-addr.arpa", http.getHeaderField("reverseZone"));
        assertNull(http.getHeaderField("gds-result"));

        HttpURLConnection missing = httpRequest(false);
        assertEquals(200, missing.getResponseCode());
        assertEquals("3", missing.getHeaderField("gds-result"));
        assertNull(missing.getHeaderField("long"));
    }
}

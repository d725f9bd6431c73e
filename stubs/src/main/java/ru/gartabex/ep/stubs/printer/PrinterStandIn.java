// Заглушка: сетевой принтер (устройство, которого здесь нет) на loopback-адресе.
package ru.gartabex.ep.stubs.printer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.sun.net.httpserver.HttpServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Заглушка сетевого принтера (устройства, которого здесь нет) на loopback-адресе 127.0.0.x:
 * SNMP v1/v2c/v3 GET и GETNEXT на UDP 161 (агент SNMP4J) по текстовому файлу объектов,
 * приём TCP на 9100 (соединение сразу закрывается) и журнал заданий печати как есть по HTTP на порту 80.
 * <p>
 * Файл объектов: строки {@code <числовой OID> <ТИП> <значение>}, ТИП: INTEGER, STRING, HEX (байты через пробел),
 * COUNTER32, TIMETICKS, OID; строка {@code community <имя> [<имя>...]}
 * задаёт community для v1/v2c (по умолчанию public); {@code #} - комментарий. Файл перечитывается, когда меняется.
 * <p>
 * Запуск: {@code PrinterStandIn <адрес> <файл объектов> [<журнал заданий> [<пользователь v3> [<MD5|SHA> <пароль>
 * [<DES|AES> <пароль шифрования>]]]]}.
 */
public final class PrinterStandIn implements CommandResponder, Closeable {

    /**
     * Пользователь SNMPv3: authProto "MD5"/"SHA" (null - без аутентификации),
     * privProto "DES"/"AES" (null - без шифрования).
     */
    public record V3User(String user, String authProto, String authPass, String privProto, String privPass) {
    }

    private static final Logger logger = LoggerFactory.getLogger(PrinterStandIn.class);

    private final Path oidFile;
    private final V3User v3User;
    private Snmp snmp;
    private ServerSocket rawPort;
    private HttpServer http;
    private TreeMap<OID, Variable> objects = new TreeMap<>();
    private Set<String> communities = Set.of("public");
    private FileTime loadedTime;
    private long loadedSize = -1;

    private PrinterStandIn(Path oidFile, V3User v3User) {
        this.oidFile = oidFile;
        this.v3User = v3User;
    }

    public static PrinterStandIn start(String address, Path oidFile, Path jobLogFile) throws IOException {
        return start(address, oidFile, jobLogFile, null);
    }

    /** Поднимает принтер на адресе; jobLogFile может быть null (тогда без HTTP). */
    public static PrinterStandIn start(String address, Path oidFile, Path jobLogFile, V3User v3User)
            throws IOException {
        PrinterStandIn printer = new PrinterStandIn(oidFile, v3User);
        try {
            printer.open(InetAddress.getByName(address), jobLogFile);
        } catch (IOException | RuntimeException e) {
            printer.close();
            throw e;
        }
        return printer;
    }

    private void open(InetAddress address, Path jobLogFile) throws IOException {
        objects();
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv2c());
        SecurityProtocols protocols = SecurityProtocols.getInstance();
        protocols.addAuthenticationProtocol(new AuthMD5());
        protocols.addAuthenticationProtocol(new AuthSHA());
        protocols.addPrivacyProtocol(new PrivDES());
        protocols.addPrivacyProtocol(new PrivAES128());
        // Engine boots is always 0 here, while a standard SNMPv3 agent raises that count on every
        // restart.
        USM usm = new USM(protocols, new OctetString(MPv3.createLocalEngineID()), 0);
        if (v3User != null) {
            boolean auth = v3User.authProto() != null;
            boolean priv = auth && v3User.privProto() != null;
            usm.addUser(new OctetString(v3User.user()), new UsmUser(new OctetString(v3User.user()),
                    !auth ? null : v3User.authProto().equalsIgnoreCase("MD5") ? AuthMD5.ID : AuthSHA.ID,
                    auth ? new OctetString(v3User.authPass()) : null,
                    !priv ? null : v3User.privProto().equalsIgnoreCase("DES") ? PrivDES.ID : PrivAES128.ID,
                    priv ? new OctetString(v3User.privPass()) : null));
        }
        dispatcher.addMessageProcessingModel(new MPv3(usm));
        snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping(new UdpAddress(address, 161)));
        snmp.addCommandResponder(this);
        snmp.listen();

        rawPort = new ServerSocket(9100, 50, address);
        // Each connection is accepted and closed at once without reading a byte, so a job sent to
        // port 9100 is discarded, whereas a printer's raw port reads the stream as print data.
        Thread raw = new Thread(() -> {
            while (!rawPort.isClosed()) {
                try (Socket ignored = rawPort.accept()) {
                    logger.debug("TCP 9100: соединение принято");
                } catch (IOException e) {
                    // порт закрыт
                }
            }
        }, "printer-9100-" + address.getHostAddress());
        raw.setDaemon(true);
        raw.start();

        if (jobLogFile != null) {
            http = HttpServer.create(new InetSocketAddress(address, 80), 0);
            http.createContext("/", exchange -> {
                byte[] body = Files.exists(jobLogFile) ? Files.readAllBytes(jobLogFile) : null;
                exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    if (body != null) {
                        out.write(body);
                    }
                }
            });
            http.start();
        }
        logger.info("Принтер-заглушка на {}: SNMP 161, TCP 9100{}", address.getHostAddress(),
                http == null ? "" : ", HTTP 80");
    }

    @Override
    public void close() {
        try {
            if (snmp != null) {
                snmp.close();
            }
            if (rawPort != null) {
                rawPort.close();
            }
        } catch (IOException e) {
            logger.warn("Ошибка остановки принтера-заглушки", e);
        }
        if (http != null) {
            http.stop(0);
        }
    }

    @Override
    public <A extends org.snmp4j.smi.Address> void processPdu(CommandResponderEvent<A> event) {
        PDU pdu = event.getPDU();
        // Only GET and GETNEXT are answered; GETBULK, SET and any other request are dropped with
        // no reply, whereas a standard SNMP agent answers GETBULK and replies to SET, if only with
        // an error.
        if (pdu == null || pdu.getType() != PDU.GET && pdu.getType() != PDU.GETNEXT) {
            return;
        }
        boolean v3 = event.getMessageProcessingModel() == MPv3.ID;
        TreeMap<OID, Variable> data = objects();
        if (v3 ? v3User == null || event.getSecurityLevel() < securityLevel()
                : !communities.contains(new String(event.getSecurityName(), StandardCharsets.UTF_8))) {
            return; // чужое community или уровень защиты ниже заданного: без ответа
        }
        boolean v1 = event.getMessageProcessingModel() == MPv1.ID;
        List<VariableBinding> out = new ArrayList<>();
        for (VariableBinding in : pdu.getVariableBindings()) {
            VariableBinding vb = pdu.getType() == PDU.GET ? get(data, in.getOid()) : next(data, in.getOid());
            if (v1 && vb.isException()) {
                pdu.setErrorStatus(PDU.noSuchName);
                pdu.setErrorIndex(out.size() + 1);
                respond(event, pdu);
                return;
            }
            out.add(vb);
        }
        pdu.setErrorStatus(0);
        pdu.setErrorIndex(0);
        pdu.setVariableBindings(out);
        respond(event, pdu);
    }

    private static VariableBinding get(TreeMap<OID, Variable> data, OID oid) {
        Variable value = data.get(oid);
        return new VariableBinding(oid, value == null ? Null.noSuchObject : value);
    }

    private static VariableBinding next(TreeMap<OID, Variable> data, OID oid) {
        Map.Entry<OID, Variable> entry = data.higherEntry(oid);
        return entry == null ? new VariableBinding(oid, Null.endOfMibView)
                : new VariableBinding(entry.getKey(), entry.getValue());
    }

    private <A extends org.snmp4j.smi.Address> void respond(CommandResponderEvent<A> event, PDU pdu) {
        pdu.setType(PDU.RESPONSE);
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
                    event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), pdu,
                    event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
            event.setProcessed(true);
        } catch (Exception e) {
            logger.warn("Ответ SNMP не отправлен", e);
        }
    }

    private int securityLevel() {
        return v3User.authProto() == null ? SecurityLevel.NOAUTH_NOPRIV
                : v3User.privProto() == null ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.AUTH_PRIV;
    }

    /** Объекты файла; файл перечитывается, если изменились его время или размер. */
    private synchronized TreeMap<OID, Variable> objects() {
        try {
            FileTime time = Files.getLastModifiedTime(oidFile);
            long size = Files.size(oidFile);
            if (time.equals(loadedTime) && size == loadedSize) {
                return objects;
            }
            TreeMap<OID, Variable> read = new TreeMap<>();
            Set<String> names = new HashSet<>(Set.of("public"));
            for (String line : Files.readAllLines(oidFile, StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\\s+", 3);
                if (parts[0].equals("community")) {
                    names = new HashSet<>(Arrays.asList(line.substring(9).trim().split("[\\s,]+")));
                    continue;
                }
                try {
                    read.put(new OID(parts[0]),
                            variable(parts[1], parts.length > 2 ? parts[2] : ""));
                } catch (RuntimeException e) {
                    logger.warn("Строка файла {} не разобрана: {}", oidFile, line);
                }
            }
            objects = read;
            communities = names;
            loadedTime = time;
            loadedSize = size;
        } catch (IOException e) {
            logger.warn("Файл объектов {} не прочитан: {}", oidFile, e.toString());
        }
        return objects;
    }

    private static Variable variable(String type, String value) {
        switch (type.toUpperCase()) {
            case "INTEGER": return new Integer32(Integer.parseInt(value));
            case "STRING": return new OctetString(value);
            case "HEX": return new OctetString(HexFormat.of().parseHex(value.replaceAll("\\s+", "")));
            case "COUNTER32": return new Counter32(Long.parseLong(value));
            case "TIMETICKS": return new TimeTicks(Long.parseLong(value));
            case "OID": return new OID(value);
            default: throw new IllegalArgumentException(type);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("PrinterStandIn <адрес 127.0.0.x> <файл объектов> [<журнал заданий> "
                    + "[<пользователь v3> [<MD5|SHA> <пароль> [<DES|AES> <пароль шифрования>]]]]");
            System.exit(2);
        }
        String[] a = Arrays.copyOf(args, 8);
        V3User user = a[3] == null ? null : new V3User(a[3], a[4], a[5], a[6], a[7]);
        start(args[0], Paths.get(args[1]), args.length > 2 ? Paths.get(args[2]) : null, user);
        Thread.currentThread().join();
    }
}

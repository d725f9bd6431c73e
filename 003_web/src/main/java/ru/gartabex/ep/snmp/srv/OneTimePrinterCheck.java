/*
 * Performs a single SNMP survey of one device: getDeviceInfo builds a dispatcher that understands
 * versions 1, 2c and 3, picks a community target or a USM user target from the SnmpCredentialDto,
 * then issues one GETNEXT per MIB object name through getNext and writes the answers into the
 * given Device. Object names are turned into numeric OIDs by the MIBParser, so every name used
 * must exist in the loaded MIBs. The Device passed to instance is mutated and returned, and each
 * call opens and closes its own UDP session.
 */
package ru.gartabex.ep.snmp.srv;

import java.io.IOException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import ru.gartabex.ep.dto.Device;
import ru.gartabex.ep.dto.printer.SnmpCredentialDto;
import ru.gartabex.ep.snmp.mib.MIBParser;

/**
 * Разовый опрос устройства по SNMP (v1, v2c, v3) при ручном добавлении:
 * описание, модель, серийный номер, MAC, производитель и счётчик записываются в Device.
 */
public class OneTimePrinterCheck {

    private static final Logger log = LoggerFactory.getLogger(OneTimePrinterCheck.class);
    /**
     * Wait per request; with one retry a silent device costs about 4 seconds, and because the
     * first unanswered request throws, that is also the worst case for a whole check.
     */
    private static final long TIMEOUT_MS = 2000;

    /**
     * Device to fill, credentials to use and the parser that resolves object names; all are set
     * once by instance and never replaced.
     */
    private final Device device;
    private final SnmpCredentialDto credential;
    private final MIBParser mibParser;

    private OneTimePrinterCheck(Device device, SnmpCredentialDto credential, MIBParser mibParser) {
        this.device = device;
        this.credential = credential;
        this.mibParser = mibParser;
    }

    /**
     * Only way to create a checker, since the constructor is private; the references are stored as
     * given.
     */
    public static OneTimePrinterCheck instance(Device device, SnmpCredentialDto credential, MIBParser mibParser) {
        return new OneTimePrinterCheck(device, credential, mibParser);
    }

    /**
     * Опрашивает устройство и заполняет Device.
     * @throws IOException нет ответа (таймаут), неверные учётные данные v3 или ошибка агента
     */
    public Device getDeviceInfo() throws IOException {
        // Maps the stored version number to SNMP4J constants: 3 to version3, 1 to version1, and
        // anything else, including 2 or 0, to version2c.
        int snmpVersion = credential.getVersion() == 3 ? SnmpConstants.version3
                : credential.getVersion() == 1 ? SnmpConstants.version1 : SnmpConstants.version2c;
        // A fresh USM with a locally generated engine ID and engine boots 0 is built on every
        // call, and userTarget registers its user into it, so users do not accumulate across
        // checks.
        USM usm = new USM(new SecurityProtocols(SecurityProtocols.SecurityProtocolSet.maxCompatibility),
                new OctetString(MPv3.createLocalEngineID()), 0);
        // All three processing models are registered whatever version is chosen; MPv3 gets the
        // same USM that userTarget fills, which is where v3 user keys are looked up.
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv2c());
        dispatcher.addMessageProcessingModel(new MPv3(usm));
        // try-with-resources closes the session and its UDP transport even when getNext throws.
        try (Snmp snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping())) {
            // listen starts the transport so replies to the synchronous sends below can be
            // received; without it every request would time out.
            snmp.listen();
            Target<UdpAddress> target = snmpVersion == SnmpConstants.version3
                    ? userTarget(usm) : communityTarget(snmpVersion);
            target.setAddress(new UdpAddress(device.getIp() + "/" + credential.getPort()));
            target.setTimeout(TIMEOUT_MS);
            // Timeout and retry count apply to each GETNEXT request below.
            target.setRetries(1);

            // sysDescr is queried first, so an unreachable device or wrong credentials throw here
            // before any field of device is changed.
            device.setSysDescr(text(getNext(snmp, target, "sysDescr")));
            Variable upTime = getNext(snmp, target, "sysUpTime");
            // Uptime keeps the variable's own text form, untrimmed; an absent value gives null.
            device.setSysUpTime(upTime == null ? null : upTime.toString());
            // The model comes from the first hrDeviceDescr entry, falling back to sysName when
            // that is missing or blank; the same value becomes the device name.
            String model = text(getNext(snmp, target, "hrDeviceDescr"));
            if (model == null || model.isBlank()) {
                model = text(getNext(snmp, target, "sysName"));
            }
            device.setModel(model);
            device.setName(model);
            // The vendor is the first whitespace-separated word of the trimmed model, e.g. "Alpha
            // Beta 12" gives "Alpha"; a null or blank model gives null.
            device.setVendor(model == null || model.isBlank() ? null : model.trim().split("\\s+")[0]);
            device.setSn(text(getNext(snmp, target, "prtGeneralSerialNumber")));
            Variable mac = getNext(snmp, target, "ifPhysAddress");
            // Only an OctetString is converted: the colon-separated hex form loses its colons and
            // is upper-cased, e.g. 00:1a:2b:3c:4d:5e becomes 001A2B3C4D5E; an empty address yields
            // an empty string, not null.
            device.setMacAddress(mac instanceof OctetString ? ((OctetString) mac).toHexString().replace(":", "").toUpperCase(Locale.ROOT) : null);
            Variable counter = getNext(snmp, target, "prtMarkerLifeCount");
            // The first prtMarkerLifeCount instance is read with toLong; a missing value leaves
            // the counter null.
            device.setCounter(counter == null ? null : counter.toLong());
            // SNMP4J numbers v1 as 0 and v2c as 1, so adding 1 gives "1" or "2"; version3 is 3 and
            // is written as "3" directly, since 3 + 1 would give 4.
            device.setSnmp(String.valueOf(snmpVersion == SnmpConstants.version3 ? 3 : snmpVersion + 1));
            // The community is stored only for v1 and v2c, with the same "public" default the
            // request used.
            device.setCommunityName(snmpVersion == SnmpConstants.version3 ? null : community());
            // State 1 is set only after every query above returned without an exception.
            device.setState(1);
        }
        return device;
    }

    /**
     * A null or empty community falls back to "public", both for the request and for the stored
     * device.
     */
    private String community() {
        String community = credential.getCommunity();
        return community == null || community.isEmpty() ? "public" : community;
    }

    /**
     * Target for v1 and v2c, where the community string is the only credential.
     */
    private Target<UdpAddress> communityTarget(int snmpVersion) {
        CommunityTarget<UdpAddress> target = new CommunityTarget<>();
        target.setCommunity(new OctetString(community()));
        target.setVersion(snmpVersion);
        return target;
    }

    /**
     * Builds a v3 target and registers its user in the USM of this call; the security level
     * follows from which protocols are configured.
     */
    private Target<UdpAddress> userTarget(USM usm) {
        // A null username becomes an empty name instead of failing.
        OctetString user = new OctetString(credential.getV3Username() == null ? "" : credential.getV3Username());
        OID auth = authProtocol(credential.getV3PasswordHash());
        // Privacy is considered only when authentication is set, because SNMPv3 has no
        // privacy-without-authentication level; an encryption protocol without an auth protocol is
        // ignored.
        OID priv = auth == null ? null : privProtocol(credential.getV3EncryptPasswordHash());
        // Passwords are handed over only together with their protocol, so a stored password
        // without a protocol is ignored.
        usm.addUser(user, new UsmUser(user, auth, auth == null ? null : new OctetString(credential.getV3Password()),
                priv, priv == null ? null : new OctetString(credential.getV3EncryptPassword())));
        UserTarget<UdpAddress> target = new UserTarget<>();
        target.setSecurityName(user);
        target.setVersion(SnmpConstants.version3);
        // For example: no auth protocol gives NOAUTH_NOPRIV, SHA alone gives AUTH_NOPRIV, SHA with
        // AES gives AUTH_PRIV.
        target.setSecurityLevel(auth == null ? SecurityLevel.NOAUTH_NOPRIV
                : priv == null ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.AUTH_PRIV);
        return target;
    }

    /**
     * Normalizes a protocol name for the switches: null becomes the empty string and other names
     * are upper-cased with Locale.ROOT, so "sha" matches "SHA" whatever the default locale.
     */
    private static String protocolName(String name) {
        return name == null ? "" : name.toUpperCase(Locale.ROOT);
    }

    /**
     * An empty or null name means no authentication (null OID); any other unknown name throws
     * IllegalArgumentException, which getDeviceInfo lets propagate.
     */
    private static OID authProtocol(String name) {
        switch (protocolName(name)) {
            case "MD5": return AuthMD5.ID;
            case "SHA": return AuthSHA.ID;
            case "": return null;
            default: throw new IllegalArgumentException("Неизвестный протокол аутентификации " + name);
        }
    }

    /**
     * "AES" selects 128-bit AES; an empty name means no privacy, and any other name throws.
     */
    private static OID privProtocol(String name) {
        switch (protocolName(name)) {
            case "DES": return PrivDES.ID;
            case "AES": return PrivAES128.ID;
            case "": return null;
            default: throw new IllegalArgumentException("Неизвестный протокол шифрования " + name);
        }
    }

    // GETNEXT по OID объекта из MIB: первый экземпляр скаляра или столбца таблицы; null, если его нет
    private Variable getNext(Snmp snmp, Target<UdpAddress> target, String name) throws IOException {
        // An unknown name makes MIBParser.getOid throw IllegalArgumentException before anything is
        // sent.
        OID root = new OID(mibParser.getOid(name));
        // v3 requests have to be ScopedPDU instances; v1 and v2c use a plain PDU.
        PDU pdu = target.getVersion() == SnmpConstants.version3 ? new ScopedPDU() : new PDU();
        // GETNEXT on the object's base OID returns the first instance after it, e.g. sysDescr
        // 1.3.6.1.2.1.1.1 yields 1.3.6.1.2.1.1.1.0, so scalars and table columns are read the same
        // way.
        pdu.setType(PDU.GETNEXT);
        pdu.add(new VariableBinding(root));
        // Synchronous send that blocks until a reply or until all attempts time out, after which
        // the event carries a null response.
        ResponseEvent<UdpAddress> event = snmp.send(pdu, target);
        PDU response = event.getResponse();
        // A null response means timeout; it aborts the whole check, unlike a missing object, which
        // only yields null.
        if (response == null) {
            throw new IOException(target.getVersion() == SnmpConstants.version3
                    ? "нет ответа по SNMPv3 от " + device.getIp() + ": неверные учётные данные или устройство не отвечает"
                    : "нет ответа по SNMP от " + device.getIp() + ": неверное community или устройство не отвечает");
        }
        // A REPORT PDU is the v3 agent rejecting the request; the OID of its first binding names
        // the USM counter that explains why.
        if (response.getType() == PDU.REPORT) {
            VariableBinding report = response.get(0);
            throw new IOException("неверные учётные данные SNMPv3 (" + reportName(report.getOid()) + ")");
        }
        // Agent errors, such as noSuchName from a v1 agent past the end of its MIB, are logged at
        // debug level and treated as a missing value.
        if (response.getErrorStatus() != PDU.noError) {
            log.debug("{}: {} {}", device.getIp(), name, response.getErrorStatusText());
            return null;
        }
        VariableBinding vb = response.get(0);
        // v2c and v3 exceptions such as endOfMibView, or a next OID outside the requested subtree
        // because the object is absent, both count as missing.
        if (vb.isException() || !vb.getOid().startsWith(root)) {
            return null;
        }
        return vb.getVariable();
    }

    /**
     * Translates the usmStats counter OID from a REPORT into a readable reason; startsWith also
     * matches the counter with its instance suffix, and other OIDs are shown in dotted form.
     */
    private static String reportName(OID oid) {
        if (oid.startsWith(SnmpConstants.usmStatsUnknownUserNames)) return "неизвестный пользователь";
        if (oid.startsWith(SnmpConstants.usmStatsWrongDigests)) return "неверный пароль";
        if (oid.startsWith(SnmpConstants.usmStatsDecryptionErrors)) return "неверный пароль шифрования";
        if (oid.startsWith(SnmpConstants.usmStatsUnsupportedSecLevels)) return "неподдерживаемый уровень безопасности";
        return oid.toDottedString();
    }

    /**
     * Null-safe text of a value, trimmed of surrounding whitespace.
     */
    private static String text(Variable var) {
        return var == null ? null : var.toString().trim();
    }
}

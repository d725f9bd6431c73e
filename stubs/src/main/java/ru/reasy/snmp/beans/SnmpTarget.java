package ru.reasy.snmp.beans;

import java.io.File;
import java.io.IOException;

import net.percederberg.mibble.MibLoader;
import net.percederberg.mibble.MibLoaderException;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import ru.reasy.snmp.mibs.MibException;
import ru.reasy.snmp.mibs.MibOperations;
import ru.reasy.snmp.snmp2.SnmpOID;
import ru.reasy.snmp.snmp2.SnmpVar;

/**
 * Замена SnmpTarget из SNMP-библиотеки ru.reasy.snmp (её нет в доступных репозиториях): SNMP-менеджер одного
 * устройства с текущим OID. GET и GETNEXT выполняет SNMP4J по UDP на порт 161; имена OID берутся из MIB-файлов
 * папки, загруженной {@link #loadMibs(String)}.
 */
public class SnmpTarget {

    private String targetHost;
    private int snmpVersion = 2;
    private String community = "public";
    private int timeout = 5;
    private String principal = "";
    private String authProtocol;
    private String authPassword;
    private String privProtocol;
    private String privPassword;
    private String contextName = "";
    private MibOperations mibOperations = new MibOperations(null);
    private SnmpOID current;

    public void setTargetHost(String targetHost) {
        this.targetHost = targetHost;
    }

    /** 1 - SNMPv1, 2 - SNMPv2c, 3 - SNMPv3. */
    public void setSnmpVersion(int snmpVersion) {
        this.snmpVersion = snmpVersion;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    /** Время ожидания ответа в секундах. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** Пользователь SNMPv3. */
    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    /** "MD5" или "SHA"; null или пусто - без аутентификации. */
    public void setAuthProtocol(String authProtocol) {
        this.authProtocol = authProtocol;
    }

    public void setAuthPassword(String authPassword) {
        this.authPassword = authPassword;
    }

    /** "DES" или "AES"; null или пусто - без шифрования. */
    public void setPrivProtocol(String privProtocol) {
        this.privProtocol = privProtocol;
    }

    public void setPrivPassword(String privPassword) {
        this.privPassword = privPassword;
    }

    /** Имя контекста SNMPv3 (пусто по умолчанию). */
    public String getContextID() {
        return contextName;
    }

    /** Загружает MIB-файлы папки (или один файл). */
    public void loadMibs(String path) throws MibException, IOException {
        try {
            mibOperations = new MibOperations(MibLoader.load(new File(path)));
        } catch (MibLoaderException e) {
            throw new MibException(e.getMessage(), e);
        }
    }

    public MibOperations getMibOperations() {
        return mibOperations;
    }

    /** Текущий OID: имя с индексом ("prtMarkerSuppliesLevel.1.1") или числовая запись. */
    public void setObjectID(String objectID) {
        current = mibOperations.getSnmpOID(objectID);
    }

    /** Текущий OID как "имя.индекс" по загруженным MIB (или числовая запись); null, если OID не задан. */
    public String getObjectID() {
        return current == null ? null : mibOperations.toName(current);
    }

    public SnmpOID[] getSnmpOIDList() {
        return new SnmpOID[] {current};
    }

    /** Лежит ли oid в поддереве root (или равен ему). */
    public static boolean isInSubTree(SnmpOID root, SnmpOID oid) {
        return root != null && oid != null && oid.toOID().startsWith(root.toOID());
    }

    /** GET текущего OID; null при тайм-ауте, ошибке или отсутствии объекта. */
    public SnmpVar snmpGetVariable() {
        VariableBinding vb = request(PDU.GET);
        return vb == null ? null : new SnmpVar(vb.getVariable());
    }

    /** GETNEXT от текущего OID; при ответе текущим становится полученный OID. null при тайм-ауте, ошибке, конце MIB. */
    public SnmpVar snmpGetNextVariable() {
        VariableBinding vb = request(PDU.GETNEXT);
        if (vb == null) {
            return null;
        }
        current = new SnmpOID(vb.getOid());
        return new SnmpVar(vb.getVariable());
    }

    /** GET текущего OID в виде текста (см. {@link SnmpVar#toString()}); null при неудаче. */
    public String snmpGet() {
        SnmpVar var = snmpGetVariable();
        return var == null ? null : var.toString();
    }

    /** GETNEXT текущего OID в виде текста; null при неудаче. */
    public String snmpGetNext() {
        SnmpVar var = snmpGetNextVariable();
        return var == null ? null : var.toString();
    }

    private VariableBinding request(int type) {
        if (current == null || targetHost == null) {
            return null;
        }
        try (Snmp snmp = new Snmp(new DefaultUdpTransportMapping())) {
            Target<UdpAddress> target;
            PDU pdu;
            if (snmpVersion == 3) {
                target = v3Target(snmp);
                pdu = new ScopedPDU();
                ((ScopedPDU) pdu).setContextName(new OctetString(contextName));
            } else {
                CommunityTarget<UdpAddress> communityTarget = new CommunityTarget<>();
                communityTarget.setCommunity(new OctetString(community));
                communityTarget.setVersion(snmpVersion == 1 || snmpVersion == 0
                        ? SnmpConstants.version1 : SnmpConstants.version2c);
                target = communityTarget;
                pdu = new PDU();
            }
            target.setAddress((UdpAddress) GenericAddress.parse("udp:" + targetHost + "/161"));
            target.setTimeout(timeout * 1000L);
            target.setRetries(0);
            pdu.setType(type);
            pdu.add(new VariableBinding(current.toOID()));
            snmp.listen();
            ResponseEvent<UdpAddress> event = snmp.send(pdu, target);
            PDU response = event.getResponse();
            if (response == null || response.getType() != PDU.RESPONSE || response.getErrorStatus() != 0
                    || response.size() == 0 || response.get(0).isException()) {
                return null;
            }
            return response.get(0);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private Target<UdpAddress> v3Target(Snmp snmp) {
        SecurityProtocols protocols = SecurityProtocols.getInstance();
        protocols.addAuthenticationProtocol(new AuthMD5());
        protocols.addAuthenticationProtocol(new AuthSHA());
        protocols.addPrivacyProtocol(new PrivDES());
        protocols.addPrivacyProtocol(new PrivAES128());
        USM usm = new USM(protocols, new OctetString(MPv3.createLocalEngineID()), 0);
        SecurityModels models = new SecurityModels();
        models.addSecurityModel(usm);
        ((MPv3) snmp.getMessageDispatcher().getMessageProcessingModel(MPv3.ID)).setSecurityModels(models);
        boolean auth = authProtocol != null && !authProtocol.isEmpty();
        boolean priv = auth && privProtocol != null && !privProtocol.isEmpty();
        OID authOid = !auth ? null : authProtocol.toUpperCase().startsWith("MD5") ? AuthMD5.ID : AuthSHA.ID;
        OID privOid = !priv ? null : privProtocol.toUpperCase().startsWith("DES") ? PrivDES.ID : PrivAES128.ID;
        usm.addUser(new OctetString(principal), new UsmUser(new OctetString(principal), authOid,
                auth ? new OctetString(authPassword) : null, privOid, priv ? new OctetString(privPassword) : null));
        UserTarget<UdpAddress> target = new UserTarget<>();
        target.setVersion(SnmpConstants.version3);
        target.setSecurityName(new OctetString(principal));
        target.setSecurityLevel(priv ? SecurityLevel.AUTH_PRIV : auth ? SecurityLevel.AUTH_NOPRIV
                : SecurityLevel.NOAUTH_NOPRIV);
        return target;
    }
}

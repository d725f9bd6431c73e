// Заглушка: замена SNMP-библиотеки ru.reasy.snmp, которой нет в доступных репозиториях (работает поверх SNMP4J).
package ru.reasy.snmp.beans;

import java.io.File;
import java.io.IOException;

import net.percederberg.mibble.MibLoader;
import net.percederberg.mibble.MibLoaderException;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.GenericAddress;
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
    private MibOperations mibOperations = new MibOperations(null);
    private SnmpOID current;

    public void setTargetHost(String targetHost) {
        this.targetHost = targetHost;
    }

    /** 1 - SNMPv1, 2 - SNMPv2c. */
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

    /** Имя контекста (SNMPv3 здесь не используется: пусто). */
    public String getContextID() {
        return "";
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
            CommunityTarget<UdpAddress> target = new CommunityTarget<>();
            target.setCommunity(new OctetString(community));
            target.setVersion(snmpVersion == 1 ? SnmpConstants.version1 : SnmpConstants.version2c);
            PDU pdu = new PDU();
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
}

// Заглушка: замена SNMP-библиотеки ru.reasy.snmp, которой нет в доступных репозиториях (работает поверх SNMP4J).
package ru.reasy.snmp.snmp2;

import org.snmp4j.smi.OID;

/**
 * Замена SnmpOID из SNMP-библиотеки ru.reasy.snmp: числовой OID (поверх OID из SNMP4J).
 */
public class SnmpOID {

    private final OID oid;

    public SnmpOID(String numericOid) {
        this.oid = new OID(numericOid);
    }

    public SnmpOID(OID oid) {
        this.oid = oid;
    }

    public OID toOID() {
        return oid;
    }

    /** Точечная запись: "1.3.6.1.2.1.1.1.0". */
    @Override
    public String toString() {
        return oid.toDottedString();
    }
}

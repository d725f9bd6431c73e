// Заглушка: замена SNMP-библиотеки ru.reasy.snmp, которой нет в доступных репозиториях (работает поверх SNMP4J).
package ru.reasy.snmp.mibs;

import net.percederberg.mibble.Mib;
import ru.reasy.snmp.snmp2.SnmpOID;

/**
 * Замена MibOperations из SNMP-библиотеки ru.reasy.snmp: перевод имён загруженных MIB в OID.
 */
public class MibOperations {

    private final Mib mib;

    public MibOperations(Mib mib) {
        this.mib = mib;
    }

    /**
     * OID по имени с необязательным индексом ("prtMarkerSuppliesLevel.1.1") или по числовой записи;
     * null, если имя не известно.
     */
    public SnmpOID getSnmpOID(String name) {
        String oid = name.trim();
        if (oid.startsWith(".")) {
            oid = oid.substring(1);
        }
        if (!oid.isEmpty() && !Character.isDigit(oid.charAt(0))) {
            int dot = oid.indexOf('.');
            String base = mib == null ? null : mib.getOid(dot < 0 ? oid : oid.substring(0, dot));
            if (base == null) {
                return null;
            }
            oid = base + (dot < 0 ? "" : oid.substring(dot));
        }
        return oid.matches("\\d+(\\.\\d+)*") ? new SnmpOID(oid) : null;
    }

    /** Имя OID в виде "имя.индекс" по загруженным MIB или числовая запись, если имени нет. */
    public String toName(SnmpOID oid) {
        String name = mib == null ? null : mib.getName(oid.toString());
        return name == null ? oid.toString() : name;
    }
}

// Заглушка: замена SNMP-библиотеки ru.reasy.snmp, которой нет в доступных репозиториях (работает поверх SNMP4J).
package ru.reasy.snmp.snmp2;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;

/**
 * Замена SnmpVar из SNMP-библиотеки ru.reasy.snmp: значение, полученное с устройства (поверх Variable из SNMP4J).
 */
public class SnmpVar {

    private final Variable variable;

    public SnmpVar(Variable variable) {
        this.variable = variable;
    }

    /** Integer для INTEGER, Long для Counter/Gauge/TimeTicks, строка для остального. */
    public Object toValue() {
        if (variable instanceof Integer32) {
            return ((Integer32) variable).getValue();
        }
        if (variable instanceof UnsignedInteger32 || variable instanceof Counter64) {
            return variable.toLong();
        }
        if (variable instanceof OctetString) {
            return new String(((OctetString) variable).getValue(), StandardCharsets.UTF_8);
        }
        return variable.toString();
    }

    /** То же, что {@link #toValue()}: для OCTET STRING - строка. */
    public Object getVarObject() {
        return toValue();
    }

    /** Байты OCTET STRING как есть; у остальных - байты текстовой записи. */
    public byte[] toBytes() {
        if (variable instanceof OctetString) {
            return ((OctetString) variable).getValue();
        }
        return toString().getBytes(StandardCharsets.UTF_8);
    }

    /** "INTEGER" для целого, у остальных - имя синтаксиса SNMP4J ("OCTET STRING", "Counter32", ...). */
    public String getTypeString() {
        return variable instanceof Integer32 ? "INTEGER" : variable.getSyntaxString();
    }

    /** Текст; строка байт, которая не текст (например MAC), - байты в hex через пробел: "00 11 22 33 44 55". */
    @Override
    public String toString() {
        if (variable instanceof OctetString) {
            byte[] bytes = ((OctetString) variable).getValue();
            return isText(bytes) ? new String(bytes, StandardCharsets.UTF_8)
                    : ((OctetString) variable).toHexString(' ').toUpperCase();
        }
        Object value = toValue();
        return value == null ? "" : value.toString();
    }

    private static boolean isText(byte[] bytes) {
        for (byte b : bytes) {
            if (b >= 0 && b < 0x20 && b != '\t' && b != '\r' && b != '\n') {
                return false;
            }
        }
        try {
            StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(bytes));
            return true;
        } catch (CharacterCodingException e) {
            return false;
        }
    }
}

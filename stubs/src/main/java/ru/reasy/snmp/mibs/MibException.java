// Заглушка: замена SNMP-библиотеки ru.reasy.snmp, которой нет в доступных репозиториях (работает поверх SNMP4J).
package ru.reasy.snmp.mibs;

/**
 * Замена исключения SNMP-библиотеки ru.reasy.snmp (её нет в доступных репозиториях): MIB-файлы не загружены.
 */
public class MibException extends Exception {

    public MibException(String message, Throwable cause) {
        super(message, cause);
    }
}

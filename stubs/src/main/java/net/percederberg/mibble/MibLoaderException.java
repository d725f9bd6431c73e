// Заглушка: замена Mibble (net.percederberg.mibble), разборщика MIB, которого нет в доступных репозиториях.
package net.percederberg.mibble;

/**
 * Замена исключения разборщика MIB Mibble (net.percederberg.mibble), которого нет в доступных репозиториях:
 * файл MIB не прочитан или не разобран.
 */
public class MibLoaderException extends Exception {

    public MibLoaderException(String message) {
        super(message);
    }
}

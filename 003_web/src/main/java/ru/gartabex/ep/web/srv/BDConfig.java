package ru.gartabex.ep.web.srv;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Настройки для классов, которые создаются через new (DevInfoGet):
 * путь к MIB задаётся Spring-ом при старте (mib.path) и общий для всех экземпляров.
 */
@Component
public class BDConfig {

    private static String mibPath;

    @Value("${mib.path}")
    public void setMibPath(String path) {
        mibPath = path;
    }

    public String getMibPath() {
        return mibPath;
    }
}

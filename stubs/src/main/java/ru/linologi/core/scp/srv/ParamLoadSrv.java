// Замена ru.linologi.core.scp.srv.ParamLoadSrv (библиотека ru.linologi, которой здесь нет):
// настройки программы из таблицы properties (parameter, prop_value).
package ru.linologi.core.scp.srv;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class ParamLoadSrv {

    private final JdbcTemplate jdbcTemplate;

    public ParamLoadSrv(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /** Значение параметра или null, если его нет */
    public String getStringParam(String name) {
        List<String> values = jdbcTemplate.queryForList(
                "SELECT prop_value FROM properties WHERE parameter = ?", String.class, name);
        return values.isEmpty() ? null : values.get(0);
    }

    public String getStringParam(String name, String defaultValue) {
        String value = getStringParam(name);
        return value == null ? defaultValue : value;
    }

    public Integer getIntParam(String name) {
        String value = getStringParam(name);
        return value == null ? null : Integer.valueOf(value.trim());
    }

    public Double getDoubleParam(String name) {
        String value = getStringParam(name);
        return value == null ? null : Double.valueOf(value.trim().replace(',', '.'));
    }
}

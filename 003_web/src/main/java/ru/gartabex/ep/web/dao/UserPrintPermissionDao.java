/*
 * Reads and writes the print, color-print and duplex flags stored on rows of the usr table through
 * the injected JdbcTemplate. The read method maps every row to a PrintPermissionDto. The two
 * update methods change a single row found by id: one sets all three flags, the other sets one
 * column chosen by name.
 */
package ru.gartabex.ep.web.dao;

import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.PrintPermissionDto;

@Component
public class UserPrintPermissionDao {

    private final JdbcTemplate jdbcTemplate;

    public UserPrintPermissionDao(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Returns one DTO per usr row, in the order the database returns them; an empty table yields
     * an empty list, not null.
     */
    public List<PrintPermissionDto> getAllUserPermission() {
        List<PrintPermissionDto> permissions = new ArrayList<>();

        String sql = "SELECT id, username, print_permission, color_print_permission, duplex_permission FROM usr";

        // Because the lambda returns a value it acts as a ResultSetExtractor, so it must step
        // through the rows itself; rows are added to the outer list.
        jdbcTemplate.query(sql, rs -> {
            while (rs.next()) {
                permissions.add(
                        PrintPermissionDto.builder()
                                .id(rs.getInt("id"))
                                .username(rs.getString("username"))
                                .printPermission(rs.getBoolean("print_permission"))
                                .colorPrintPermission(rs.getBoolean("color_print_permission"))
                                .duplexPermission(rs.getBoolean("duplex_permission"))
                                .build()
                );
            }
            return null;
        });

        return permissions;
    }

    /**
     * Returns the number of rows changed, so 0 means no row has that id.
     */
    public Integer updatePermission(PrintPermissionDto permission) {
        String sql = "UPDATE usr SET print_permission = ?, color_print_permission = ?, duplex_permission = ? " +
                "WHERE id = ?";
        return jdbcTemplate.update(sql,
                permission.isPrintPermission(),
                permission.isColorPrintPermission(),
                permission.isDuplexPermission(),
                permission.getId());
    }

    public Integer updatePermissionByName(PrintPermissionDto permission) {
        String permissionName = permission.getPermissionName();
        // A column name cannot be bound as a parameter, so only plain identifiers are accepted
        if (permissionName == null || !permissionName.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException("Invalid permission name: " + permissionName);
        }

        // Only the column name is joined into the SQL: name duplex_permission with id 7 gives
        // UPDATE usr SET duplex_permission = ? WHERE id = ?, and isUniversalResolution() is bound
        // as the new value.
        String sql = "UPDATE usr SET " + permissionName + " = ? " + "WHERE id = ?";

        return jdbcTemplate.update(sql, permission.isUniversalResolution(), permission.getId());
    }
}

/*
 * Manages links between users and device groups in the user_device_group table and lists the users
 * linked to one group by joining to usr.
 */
package ru.gartabex.ep.web.dao;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.web.dto.UserDeviceGroupBind;
import ru.linologi.auth.dto.User;

@Component
public class UserDeviceGroupDao {
    private final JdbcTemplate jdbcTemplate;

    public UserDeviceGroupDao(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }


    public void createBinding(UserDeviceGroupBind udg) {
        // Each call inserts one row for the given user and device group pair.
        jdbcTemplate.update("insert into user_device_group (user_id,device_group_id) values (?,?) ",
                udg.getUserId(),udg.getDeviceGroupId());
    }

    public void unbind(UserDeviceGroupBind userDeviceGroupBind) {
        // Only the link matching both ids is removed, so the user's links to other groups remain.
        jdbcTemplate.update("delete from user_device_group where user_id=? and device_group_id=?",userDeviceGroupBind.getUserId(),userDeviceGroupBind.getDeviceGroupId());
    }

    public List<User> getUsersInDeviceGroup(long device_group_id) {
            // The inner join leaves out links whose user_id has no usr row. The mapper reads the
            // aliases id, fn and ln, so renaming an alias in the query also requires changing the
            // matching getter call.
            return jdbcTemplate.query("select usr.id as id,first_name as fn,last_name as ln, " +
                    " active,username from user_device_group as udg " +
                    "inner join usr on usr.id=udg.user_id" +
                    " where udg.device_group_id = ?", (rs, rowNum) -> {
                        User resultUser=new User();
                        resultUser.setId(rs.getLong("id"));
                        resultUser.setFirstName(rs.getString("fn"));
                        resultUser.setLastName(rs.getString("ln"));
                        resultUser.setActive(rs.getBoolean("active"));
                        resultUser.setUsername(rs.getString("username"));
                        return resultUser;
            },device_group_id);
    }
}

/*
 * Stores user groups and user-to-group links in SQL tables through JdbcTemplate, and joins them
 * with users loaded from a UserRepository. Read methods collect rows inside query callbacks into
 * local lists or a prebuilt DTO. The combined reads nest queries: getUserGroupsById runs
 * getGroupById for every relation row, getGroupUsersById looks up every user in the repository,
 * and the two "all" methods call those once per group or per user, so query count grows with the
 * data. Update, delete and relation methods return affected-row counts.
 */
package ru.gartabex.ep.web.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.web.dto.UserGroupDto;
import ru.linologi.auth.dao.repos.UserRepository;
import ru.linologi.auth.dto.User;

@Component
public class UserGroupDao {

    private final JdbcTemplate jdbcTemplate;
    private final UserRepository repository;

    private static final Logger log = LoggerFactory.getLogger(UserGroupDao.class);

    public UserGroupDao(JdbcTemplate jdbcTemplate, UserRepository repository) {
        this.jdbcTemplate = jdbcTemplate;
        this.repository = repository;
    }

    public UserGroupDto addNewGroup(UserGroupDto ugd) {
        String sql = "Insert INTO user_group(group_name, description) VALUES (?, ?) RETURNING id";

        // RETURNING id makes the insert yield the generated key as one row, read as an Integer;
        // the result is a new DTO with that id and the input's name and description.
        Integer newGroupId = jdbcTemplate.queryForObject(sql, Integer.class, ugd.getGroupName(), ugd.getDescription());

        return UserGroupDto.builder()
                .id(newGroupId)
                .groupName(ugd.getGroupName())
                .description(ugd.getDescription())
                .build();
    }

    public List<UserGroupDto> getAllGroups() {
        List<UserGroupDto> userGroups = new ArrayList<>();

        String sql = "SELECT * FROM user_group";

        // Because the lambda returns a value it acts as a ResultSetExtractor, so it must advance
        // the cursor itself; the null it returns is discarded and rows go into the captured list.
        jdbcTemplate.query(sql, rs -> {
            while (rs.next()) {
                userGroups.add(
                        UserGroupDto
                                .builder()
                                .id(rs.getInt("id"))
                                .groupName(rs.getString("group_name"))
                                .description(rs.getString("description"))
                                .build()
                );
            }
            return null;
        });

        return userGroups;
    }

    public UserGroupDto getGroupById(Integer id) {
        // The id is preset so a found row overwrites it; with no match it becomes -1 and name and
        // description stay null, e.g. getGroupById(7) without row 7 gives id -1.
        UserGroupDto userGroup = UserGroupDto.builder().id(id).build();

        String sql = "SELECT * FROM user_group WHERE id =?";

        jdbcTemplate.query(sql, rs -> {

            // Only the first matching row is read.
            if (rs.next()) {
                userGroup.setId(rs.getInt("id"));
                userGroup.setGroupName(rs.getString("group_name"));
                userGroup.setDescription(rs.getString("description"));
            } else
                userGroup.setId(-1);

            return null;
        }, id);

        return userGroup;
    }

    public Integer updateGroup(UserGroupDto ugd) {
        String sql = "UPDATE user_group SET group_name = ?, description = ? " +
                "WHERE id = ?";
        // Returns the number of rows changed, 0 when no group has the DTO's id.
        return jdbcTemplate.update(sql, ugd.getGroupName(), ugd.getDescription(), ugd.getId());
    }

    public Integer deleteGroupById(Integer id) {
        String sql = "DELETE FROM user_group WHERE id = ?";
        return jdbcTemplate.update(sql, id);
    }

    public Integer addUserGroupRelation(Integer userId, Integer groupId) {
        String sql = "INSERT INTO users_group_relation(user_id, group_id) VALUES (?, ?)";
        return jdbcTemplate.update(sql, userId, groupId);
    }

    public Integer deleteUserGroupRelation(Integer userId, Integer groupId) {
        String sql = "DELETE FROM users_group_relation WHERE user_id = ? AND group_id = ?;";
        return jdbcTemplate.update(sql, userId, groupId);
    }

    public Integer checkUserGroupRelation(Integer userId, Integer groupId) {
        String sql = "SELECT count(*) FROM  users_group_relation WHERE user_id = ? AND group_id = ?;";

        // 0 means the user and group are not linked.
        return jdbcTemplate.queryForObject(sql, Integer.class, userId, groupId);
    }

    public List<UserGroupDto> getUserGroupsById(Long id) {
        List<UserGroupDto> groups = new ArrayList<>();

        String sql = "SELECT * FROM users_group_relation WHERE user_id = ?";

        jdbcTemplate.query(sql, rs -> {
            while (rs.next()) {
                // One extra query per relation row; a group_id without a group row adds a DTO with
                // id -1.
                UserGroupDto group = getGroupById(rs.getInt("group_id"));
                groups.add(group);
            }
            return null;
        }, id);

        return groups;
    }

    public List<User> getGroupUsersById(Integer groupId) {
        List<User> users = new ArrayList<>();

        String sql = "SELECT * FROM users_group_relation WHERE group_id = ?";

        jdbcTemplate.query(sql, rs -> {
            while (rs.next()) {
                // The int user_id is widened to long for the repository lookup; an unknown user
                // adds null, so the list can hold nulls.
                User user = repository.findById((long) rs.getInt("user_id")).orElse(null);
                users.add(user);
            }

            return null;
        }, groupId);

        return users;
    }

    public List<UserGroupDto> getAllGroupsWithUsers() {
        List<UserGroupDto> groups = getAllGroups();

        for (UserGroupDto ugd : groups) {
            // Runs one relation query plus one repository lookup per member for each group.
            ugd.setUsers(getGroupUsersById(ugd.getId()));
        }

        return groups;
    }

    public Map<Long, List<UserGroupDto>> getAllUsersWithGroup() {
        List<User> users = repository.findAll();

        Map<Long, List<UserGroupDto>> usersWithGroups = new HashMap<>();

        for (User user : users) {
            Long userId = user.getId();
            // Keyed by user id; a user with no relations maps to an empty list.
            usersWithGroups.put(userId, getUserGroupsById(userId));
        }

        return usersWithGroups;
    }
}

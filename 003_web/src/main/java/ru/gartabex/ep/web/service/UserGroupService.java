/*
 * Turns user-group DAO calls into HTTP responses: each public method passes its arguments to the
 * injected UserGroupDao and maps the result to a status code and body. Empty, zero or -1 results
 * become 400 or 404 instead of 200. Some methods catch DAO exceptions and report them as 400,
 * while others let them reach the caller. No state is kept besides the DAO reference.
 */
package ru.gartabex.ep.web.service;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

import ru.gartabex.ep.web.dao.UserGroupDao;
import ru.gartabex.ep.web.dto.UserGroupDto;
import ru.linologi.auth.dto.User;

@Service
public class UserGroupService {
    /**
     * DAO given through the constructor; every method here delegates to it.
     */
    private final UserGroupDao userGroup;

    public UserGroupService( UserGroupDao userGroup ){
        this.userGroup = userGroup;
    }

    /**
     * StringUtils.isEmpty is true for both null and "", so either case gets "no data". This
     * changes the caller's DTO before the insert. Any exception from the insert is printed and
     * answered with 400 and a null body.
     */
    public ResponseEntity<UserGroupDto> addNewGroup( UserGroupDto ugd ){
        if( StringUtils.isEmpty( ugd.getDescription() )){
            ugd.setDescription( "no data" );
        }

        try {
            UserGroupDto newGroup = userGroup.addNewGroup( ugd );
            return ResponseEntity.status( HttpStatus.OK ).body( newGroup );
        } catch ( Exception e ){
            e.printStackTrace();
            return ResponseEntity.status( HttpStatus.BAD_REQUEST ).body( null );
        }
    }

    public  ResponseEntity<List<UserGroupDto>> getAllGroups(){
        return ResponseEntity.status( HttpStatus.OK ).body( userGroup.getAllGroups() );
    }

    /**
     * The DAO marks a missing group with id -1 rather than null, so -1 yields 404. The returned
     * placeholder object is still sent as the body.
     */
    public  ResponseEntity<UserGroupDto> getGroupById( Integer id ){
        UserGroupDto group = userGroup.getGroupById( id );

        return ( group.getId() != -1 )
                ? ResponseEntity.status( HttpStatus.OK ).body( group )
                : ResponseEntity.status( HttpStatus.NOT_FOUND ).body( group );
    }

    /**
     * A zero return from the DAO update is read as no matching group and answered with 400, not
     * 404. Any exception gives 400 with its message as the body.
     */
    public ResponseEntity<String> updateGroup( UserGroupDto ugd ) {

        try {
            return ( userGroup.updateGroup( ugd ) != 0 )
                    ? ResponseEntity.status( HttpStatus.OK ).body( "Group updated" )
                    : ResponseEntity.status( HttpStatus.BAD_REQUEST ).body( "Group with id " + ugd.getId() + " not found" );
        } catch ( Exception e ) {
            return ResponseEntity.status( HttpStatus.BAD_REQUEST ).body( e.getMessage() );
        }
    }

    /**
     * Uses the same zero-means-not-found rule as updateGroup, but DAO exceptions are not caught
     * here and reach the caller.
     */
    public ResponseEntity<String> deleteGroupById( Integer id ) {
        return ( userGroup.deleteGroupById( id ) != 0 )
                ? ResponseEntity.status( HttpStatus.OK ).body( "Group deleted" )
                : ResponseEntity.status( HttpStatus.BAD_REQUEST ).body( "Group with id " + id + " not found" );
    }

    public ResponseEntity<String> addUserGroupRelation( Integer userId, Integer groupId ) {

        try {
            userGroup.addUserGroupRelation( userId, groupId );

            return ResponseEntity.status( HttpStatus.OK ).body( "Create relation: user id = " + userId + " and group id = " + groupId );
        } catch ( Exception e ){
            return ResponseEntity.status( HttpStatus.BAD_REQUEST ).body( e.getMessage() );
        }
    }

    /**
     * Checks that the relation exists first, so a missing user/group pair gets 400 "Relation not
     * found" and the delete is not attempted.
     */
    public ResponseEntity<String> deleteUserGroupRelation( Integer userId, Integer groupId ) {
        if( userGroup.checkUserGroupRelation( userId, groupId ) != 0 ) {
            userGroup.deleteUserGroupRelation( userId, groupId );

            return ResponseEntity.status( HttpStatus.OK ).body( "Delete relation: user id = " + userId + " and group id = " + groupId );
        }

        return ResponseEntity.status( HttpStatus.BAD_REQUEST ).body( "Relation not found" );
    }

    public ResponseEntity<List<UserGroupDto>> getUserGroupsById( Integer id ) {
        // The DAO takes a long id, so the Integer is unboxed and widened.
        List<UserGroupDto> groups = userGroup.getUserGroupsById( (long)id );

        return ResponseEntity.status( HttpStatus.OK ).body( groups );
    }

    /**
     * An empty user list is treated as an error: the answer is 400, with the empty list still sent
     * as the body.
     */
    public ResponseEntity<List<User>> getGroupUsersById( Integer groupId )
    {
        List<User> users = userGroup.getGroupUsersById( groupId );

        return ( users.isEmpty() )
                ? ResponseEntity.status( HttpStatus.BAD_REQUEST ).body( users )
                : ResponseEntity.status( HttpStatus.OK ).body( users );
    }

    /**
     * An empty result here produces 400 with no body at all, unlike getGroupUsersById, which still
     * sends the empty list.
     */
    public ResponseEntity<List<UserGroupDto>> getAllGroupsWithUsers(){
        List<UserGroupDto> groupWithUsers = userGroup.getAllGroupsWithUsers();

        return ( groupWithUsers.isEmpty())
                ? ResponseEntity.status( HttpStatus.BAD_REQUEST ).build()
                : ResponseEntity.status( HttpStatus.OK).body( groupWithUsers );
    }

    /**
     * Follows the same empty-means-400 rule. Otherwise the Long-keyed map from the DAO is returned
     * as the body.
     */
    public ResponseEntity<Map<Long, List<UserGroupDto>>> getAllUsersWithGroup(){
        Map<Long, List<UserGroupDto>> usersWithGroups = userGroup.getAllUsersWithGroup();

        return ( usersWithGroups.isEmpty())
                ? ResponseEntity.status( HttpStatus.BAD_REQUEST ).build()
                : ResponseEntity.status( HttpStatus.OK).body( usersWithGroups );
    }
}

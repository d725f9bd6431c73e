/*
 * Manages links between users and device groups. Binding and unbinding take a UserDeviceGroupBind
 * that describes the pair, and a group's id lists its users. Each call is passed directly to
 * UserDeviceGroupDao.
 */
package ru.gartabex.ep.web.service;

import java.util.List;

import org.springframework.stereotype.Service;

import ru.gartabex.ep.web.dao.UserDeviceGroupDao;
import ru.gartabex.ep.web.dto.UserDeviceGroupBind;
import ru.linologi.auth.dto.User;

@Service
public class UserDeviceGroupService {

    UserDeviceGroupDao udgDao;

    public UserDeviceGroupService(UserDeviceGroupDao udgDao) {
        this.udgDao = udgDao;
    }

    public void createBinding(UserDeviceGroupBind udg){
        udgDao.createBinding(udg);
    }

    public void unbind(UserDeviceGroupBind udg){
        udgDao.unbind(udg);
    }

    public List<User> getUsersInDeviceGroup(long id){
        return udgDao.getUsersInDeviceGroup(id);
    }
}

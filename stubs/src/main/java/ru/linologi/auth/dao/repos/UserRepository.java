// Замена ru.linologi.auth.dao.repos.UserRepository (библиотека ru.linologi, которой здесь нет).
package ru.linologi.auth.dao.repos;

import org.springframework.data.jpa.repository.JpaRepository;

import ru.linologi.auth.dto.User;

public interface UserRepository extends JpaRepository<User, Long> {
}

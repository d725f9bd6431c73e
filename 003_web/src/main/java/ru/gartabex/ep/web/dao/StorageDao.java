package ru.gartabex.ep.web.dao;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.StorageDto;

@Component
public class StorageDao {

    private static final String SELECT_STORAGE = "SELECT s.id, s.storage_name, s.address, s.responsible_person, " +
            "u.username AS responsible_person_name " +
            "FROM storage s LEFT JOIN usr u ON u.id = s.responsible_person";

    private final JdbcTemplate template;

    public StorageDao(JdbcTemplate template) {
        this.template = template;
    }

    public void addStorage(StorageDto storage) {
        this.template.update("INSERT INTO storage(storage_name, address, responsible_person) VALUES (?, ?, ?)",
                storage.getStorageName(),
                storage.getAddress(),
                storage.getResponsiblePerson()
        );
    }

    public StorageDto getStorage(Integer id) {
        return this.template.query(SELECT_STORAGE + " WHERE s.id = ?", rs -> {
            if (rs.next()) {
                return mapRow().mapRow(rs, 0);
            }
            return null;
        }, id);
    }

    public List<StorageDto> getStorages() {
        return this.template.query(SELECT_STORAGE + " ORDER BY s.id", mapRow());
    }

    public void updateStorage(StorageDto storage) {
        this.template.update("UPDATE storage SET storage_name = ?, address = ?, responsible_person = ? WHERE id = ?",
                storage.getStorageName(),
                storage.getAddress(),
                storage.getResponsiblePerson(),
                storage.getId()
        );
    }

    /**
     * Удаляет склад. Если на нём числятся позиции в {@code stock}, бросает {@link IllegalStateException}.
     */
    public void deleteStorage(Integer id) {
        Integer used = this.template.queryForObject(
                "SELECT COUNT(*) FROM stock WHERE storage_id = ?", Integer.class, id);
        if (used != null && used > 0) {
            throw new IllegalStateException("Нельзя удалить склад: на нём есть позиции");
        }
        this.template.update("DELETE FROM storage WHERE id = ?", id);
    }

    private RowMapper<StorageDto> mapRow() {
        return (rs, rowNum) -> StorageDto.builder()
                .id(rs.getInt("id"))
                .storageName(rs.getString("storage_name"))
                .address(rs.getString("address"))
                .responsiblePerson(rs.getObject("responsible_person") == null
                        ? null : rs.getLong("responsible_person"))
                .responsiblePersonName(rs.getString("responsible_person_name"))
                .build();
    }
}

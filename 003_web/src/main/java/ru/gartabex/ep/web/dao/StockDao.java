/*
 * Reads and writes rows of the stock table through the injected JdbcTemplate, mapping them to and
 * from StockDto. Adding, looking up and updating go by item_id, while decreaseStockItem picks a
 * row by its own id. The listing query joins nomenclature and storage to fill display fields that
 * the single-row lookup leaves unset, and it in turn leaves modifyDate unset. Each method runs one
 * SQL statement, and the class keeps no state besides the template.
 */
package ru.gartabex.ep.web.dao;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.StockDto;

@Component
public class StockDao {

    private final JdbcTemplate template;

    public StockDao(JdbcTemplate template) {
        this.template = template;
    }

    /**
     * Only item, count and storage are bound; id and modify_date are not passed in this insert.
     */
    public void addNewStockItem(StockDto stockDto) {
        this.template.update("INSERT INTO stock(item_id, item_count, storage_id) VALUES (?, ?, ?)",
                stockDto.getItemId(),
                stockDto.getItemCount(),
                stockDto.getStorageId()
        );
    }

    public StockDto getStockItem(Integer itemId) {
        // The extractor reads at most the first matching row, so extra rows with the same item_id
        // are ignored, and with no match the method returns null.
        return this.template.query("SELECT * FROM stock WHERE item_id = ?", rs -> {
            StockDto stockDto = null;
            if (rs.next()) {
                stockDto = StockDto.builder()
                        .id(rs.getInt("id"))
                        .itemId(rs.getInt("item_id"))
                        .itemCount(rs.getLong("item_count"))
                        .modifyDate(rs.getTimestamp("modify_date").toLocalDateTime())
                        .storageId(rs.getInt("storage_id"))
                        .build();
            }
            return stockDto;
        }, itemId);
    }

    public void updateItem(StockDto stockDto) {
        // Matching on item_id means every stock row for that item gets the same count and storage;
        // modify_date comes from the database's now(), not from the DTO.
        this.template.update("UPDATE stock SET item_count = ?, modify_date = now(), storage_id = ? WHERE item_id = ?",
                stockDto.getItemCount(),
                stockDto.getStorageId(),
                stockDto.getItemId()
        );
    }

    public List<StockDto> getStockItems() {
        // Inner joins leave out stock rows lacking a matching nomenclature or storage row;
        // custom_description is mapped into requestDescription and bar_code into article.
        return this.template.query("SELECT stock.id as id, stock.item_id, n.item_name, stock.item_count, stock.storage_id," +
                        "  n.custom_description, st.storage_name, n.vendor, n.bar_code  " +
                        "FROM stock join nomenclature n on n.id = stock.item_id  " +
                        "join storage st on stock.storage_id = st.id",
                (rs, num) -> StockDto.builder()
                        .id(rs.getInt("id"))
                        .itemId(rs.getInt("item_id"))
                        .itemCount(rs.getLong("item_count"))
                        .storageId(rs.getInt("storage_id"))
                        .storageName(rs.getString("storage_name"))
                        .vendorName(rs.getString("vendor"))
                        .article(rs.getString("bar_code"))
                        .requestDescription(rs.getString("custom_description"))
                        .build());
    }

    public void decreaseStockItem(long id, long countDec) {
        // The subtraction happens in SQL against the stored value, so count 10 with countDec 3
        // leaves 7; the row is chosen by id, not item_id.
        this.template.update("update stock set item_count = item_count - ? where id = ?",
                countDec, id);
    }
}

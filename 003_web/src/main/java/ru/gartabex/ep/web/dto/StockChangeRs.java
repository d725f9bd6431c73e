/*
 * Result of a stock change, built by the success() and error() factories and serialized with null
 * fields left out.
 */
package ru.gartabex.ep.web.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Ответ на запрос изменения количества товаров
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class StockChangeRs {

    private boolean success;

    /**
     * Stays null on success, so NON_NULL drops it from the JSON; error(null) leaves it out too.
     */
    private String errorMessage;

    public static StockChangeRs success() {
        StockChangeRs rs = new StockChangeRs();
        rs.success = true;
        return rs;
    }

    public static StockChangeRs error(String message) {
        StockChangeRs rs = new StockChangeRs();
        rs.success = false;
        rs.errorMessage = message;
        return rs;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

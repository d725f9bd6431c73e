/*
 * Serves the one LicenseObj given at construction as the response body of GET /api/v2/license/get.
 */
package ru.gartabex.ep.web.controller;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.gartabex.ep.license.LicenseObj;

@RestController
@RequestMapping("/api/v2/license")
public class LicenseController {

    private final LicenseObj license;

    public LicenseController(LicenseObj license) {
        this.license = license;
    }

    @GetMapping(value = "/get")
    public LicenseObj getLicense() {

        // @RestController writes the same stored instance into each response, so a change to that
        // object shows up in later responses.
        return license;
    }
}

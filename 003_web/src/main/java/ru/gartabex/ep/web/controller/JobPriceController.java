/*
 * Manages job prices under /api/v2/price by delegating to JobPriceService and turning its results
 * into HTTP statuses with short text messages. Delete succeeds when deleteById returns a number
 * above zero, and add and update succeed when the service returns true; other results become error
 * statuses rather than exceptions.
 */
package ru.gartabex.ep.web.controller;

import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.gartabex.ep.dto.JobPriceDto;
import ru.gartabex.ep.web.service.JobPriceService;

@RestController
@RequestMapping("/api/v2/price")
public class JobPriceController {

    private final JobPriceService jobPriceService;

    public JobPriceController(JobPriceService jobPriceService) {
        this.jobPriceService = jobPriceService;
    }

    @GetMapping("/all") //  Получить весь список доступных цен по заданиям
    public List<JobPriceDto> getAll() {
        return jobPriceService.getAllPrice();
    }

    @PostMapping("/delete-by-id/{id}")
    public ResponseEntity<String> deleteById(@PathVariable Integer id) {
        // Any result of zero or below maps to 404; for example, id 5 with a result of 1 gives 200
        // and the body "Delete price with id 5".
        return (jobPriceService.deleteById(id) > 0) ?
                ResponseEntity.ok().body("Delete price with id " + id) :
                ResponseEntity.status(HttpStatus.NOT_FOUND).body("Not found id " + id + " or incorrect parameter");
    }

    @PostMapping("/add")
    public ResponseEntity<String> addNewPrice(@RequestBody JobPriceDto price) {
        // A false result from the service maps to 400 with a fixed message; exceptions thrown by
        // the service are not caught here.
        return jobPriceService.addNewPrice(price) ?
                ResponseEntity.ok().body("Add new price success") :
                ResponseEntity.status(HttpStatus.BAD_REQUEST).body("Not add new price");
    }

    @PostMapping("/update")
    public ResponseEntity<String> updatePrice(@RequestBody JobPriceDto price) {
        // The id in both messages is read from the request body DTO, since this endpoint has no
        // path id.
        return jobPriceService.updatePrice(price) ?
                ResponseEntity.ok().body("Update price with id: " + price.getId()) :
                ResponseEntity.status(HttpStatus.BAD_REQUEST).body("Not update price with id: " + price.getId());
    }


}

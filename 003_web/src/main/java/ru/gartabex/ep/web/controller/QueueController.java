/*
 * Provides REST endpoints to list, create and delete saved queues through QueueDao. When listing,
 * each queue that has a printer also gets its device looked up through PrinterDao. Create and
 * delete turn the DAO's int result into a status. A positive result gives 200 with a JSON body
 * {"result": ...}. Otherwise create answers 400 and delete answers 404, both with no body.
 */
package ru.gartabex.ep.web.controller;

import java.util.List;

import org.json.JSONObject;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import ru.gartabex.ep.dao.PrinterDao;
import ru.gartabex.ep.dao.QueueDao;
import ru.gartabex.ep.dto.SavedQueue;

@RestController
@RequestMapping("/api/v2/queues")
public class QueueController {

    private final QueueDao queueDao;
    private final PrinterDao printerDao;

    @GetMapping("/get-queues")
    public List<SavedQueue> getAllQueue() {
        List<SavedQueue> queues = queueDao.getAllQueue();
        // The list returned by the DAO is changed in place. Queues whose printer is null keep
        // whatever device the DAO gave them. Each queue with a printer costs one extra getDevice
        // call, so N such queues make N lookups.
        queues.forEach(queue -> {
            if (queue.getPrinter() != null) {
                queue.setDevice(printerDao.getDevice(queue.getPrinter()));
            }
        });
        return queues;
    }

    @PostMapping("/create-queues")
    public ResponseEntity<JSONObject> createQueue(@RequestBody SavedQueue queue) {
        int result = queueDao.saveQueue(queue);
        // Any positive result counts as success; zero or a negative value leads to the empty 400
        // below.
        if (result > 0) {
            JSONObject body = new JSONObject();
            body.put("result", "Queue created");
            return ResponseEntity
                    .status(HttpStatus.OK)
                    .body(body);
        }

        return ResponseEntity
                .status(HttpStatus.BAD_REQUEST)
                .build();
    }

    @DeleteMapping("/delete")
    public ResponseEntity<JSONObject> deleteQueue(@RequestParam("id") Integer idQueue) {
        int result = queueDao.deleteQueue(idQueue);
        // Any positive result gives 200; zero or a negative value gives the empty 404 below.
        if (result > 0) {
            JSONObject body = new JSONObject();
            body.put("result", "Queue deleted");
            return ResponseEntity
                    .status(HttpStatus.OK)
                    .body(body);
        }

        return ResponseEntity
                .status(HttpStatus.NOT_FOUND)
                .build();
    }

    public QueueController(QueueDao queueDao, PrinterDao printerDao) {
        this.queueDao = queueDao;
        this.printerDao = printerDao;
    }
}

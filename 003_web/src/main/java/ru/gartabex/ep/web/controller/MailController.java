/*
 * Sends a fixed welcome message to the address given in the query string. It reports the outcome
 * as a plain-text response with a matching HTTP status.
 */
package ru.gartabex.ep.web.controller;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.mail.MailException;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import ru.gartabex.ep.service.CommonEmailServiceImpl;

@RestController
@RequestMapping("/api/v2/email")
public class MailController {

    private final CommonEmailServiceImpl emailService;

    public MailController(CommonEmailServiceImpl emailService) {
        this.emailService = emailService;
    }

    @GetMapping(value = "/send")
    @ResponseBody
    public ResponseEntity sendSimpleEmail(@RequestParam String email) {
        try {
            // Subject and body are fixed, and only the recipient comes from the request. A
            // MailException becomes a 500 response after its stack trace is printed. Any other
            // exception propagates to Spring.
            emailService.sendSimpleMessage(email, "Welcome", "Test message!");
        } catch (MailException mailException) {
            mailException.printStackTrace();
            return new ResponseEntity("Unable send email", HttpStatus.INTERNAL_SERVER_ERROR);
        }
        return new ResponseEntity("Check Inbox", HttpStatus.OK);
    }

}

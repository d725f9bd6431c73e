/*
 * Both public methods pass their arguments to send, which builds one SimpleMailMessage and hands
 * it to JavaMailSender. The two methods take their arguments in different orders, so callers must
 * follow each signature.
 */
package ru.gartabex.ep.service;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.stereotype.Service;

/**
 * Отправка почты через JavaMailSender (сервер - настройки spring.mail.*).
 * Ошибки отправки выходят наружу как MailException.
 */
@Service
public class CommonEmailServiceImpl {

    private final JavaMailSender mailSender;
    private final String from;

    /**
     * The property defaults to an empty string, so from is never null.
     */
    public CommonEmailServiceImpl(JavaMailSender mailSender, @Value("${spring.mail.username:}") String from) {
        this.mailSender = mailSender;
        this.from = from;
    }

    public void sendSimpleMessage(String to, String subject, String text) {
        send(new String[] {to}, subject, text);
    }

    public void newsletterInfoMessage(String text, String subject, String[] to) {
        send(to, subject, text);
    }

    private void send(String[] to, String subject, String text) {
        SimpleMailMessage message = new SimpleMailMessage();
        // When no sender is configured, the From header is left unset.
        if (!from.isEmpty()) {
            message.setFrom(from);
        }
        message.setTo(to);
        message.setSubject(subject);
        message.setText(text);
        mailSender.send(message);
    }
}
